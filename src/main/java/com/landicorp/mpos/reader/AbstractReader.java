/*
 * Drives a card reader over a CommunicationManagerBase link using three threads: callers queue
 * commands, a worker HandlerThread runs open, close, cancel, download and data exchange, and
 * results are posted to the main thread. Commands wait in three parallel lists of packets,
 * timeouts and tags, and only the head packet is sent. Each receive or error pops the oldest tag
 * for the subclass hook and then advances the queue on the looper picked in initialize, unless the
 * cancelled flag is set. A device timeout or a cancelled trade sets that static flag, which drops
 * later receives and errors until the next command is queued. initialize must run before any call
 * that posts to a handler.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能为连接读卡器;断开连接;以及控制数据在主线程和子线程的流动。
 */
public abstract class AbstractReader {

	private Context context;
	private HandlerThread handlerThread = null;// 子线程
	private Handler workerHandler = null;// 子线程消息队列管理器
	private Handler callbackHandler = null;// 主线程消息队列管理器
	private Handler looperHandler = null;// 直接使用当前的looper
	private Boolean ownsLooper = false;// 是否拥有独立的looper
	private CommunicationManagerBase communicationManager;

	private static final String TAG = "AbstractReader";

	/**
	 * The three lists are parallel. Index 0 of pendingPackets and pendingTimeouts is the command
	 * now on the wire. pendingTags is popped by pollTag on the main thread, while sendNext pops
	 * the other two on the looper thread, and onTimeout clears all three from the link's callback
	 * thread.
	 */
	List<ApduRequest> pendingPackets = new ArrayList<ApduRequest>();// 发送指令队列
	List<Integer> pendingTimeouts = new ArrayList<Integer>();// 超时时间队列
	List<Long> pendingTags = new ArrayList<Long>();// 标志队列

	private static final String BUNDLE_TIMEOUT = "BUNDLE_TIMEOUT";
	private static final String BUNDLE_DEVICEID = "BUNDLE_DEVICEID";

	/**
	 * Used by sendCommand for each queued command and passed to exchangeData as the message's
	 * arg1.
	 */
	private static int DEFAULT_TIMEOUT = 20000;

	/**
	 * Copied into pendingTags each time a command is queued, so a later change does not affect
	 * commands already waiting. Example: with tag 5, queue A, then set tag 7 and queue B; A's
	 * reply reaches onReceive2 with 5 and B's reply with 7.
	 */
	protected long tag;// 读卡器当前的状态

	/**
	 * Static, so every AbstractReader instance shares it. While it is true, onReceive and onError
	 * drop their result without popping a tag or advancing the queue, but progress and send-ok
	 * notices still pass. Only sendCommandWithTimeout sets it back to false.
	 */
	private static boolean cancelled = false;

	/**
	 * Of these listeners, this class itself reads only openDeviceListener, closeDeviceListener and
	 * cancelTradeListener; the others are protected fields for subclasses.
	 */
	protected BasicReaderListeners.PrintListener printListener;// 打印
	protected BasicReaderListeners.WriteReversalListener writeReversalListener;// 写冲正
	protected BasicReaderListeners.ReadReversalListener readReversalListener;// 读冲正
	protected BasicReaderListeners.ClearReversalListener clearReversalListener;// 清除冲正
	protected BasicReaderListeners.AddAidListener addAidListener;// 添加AID
	protected BasicReaderListeners.ClearAidsListener clearAidsListener;// 删除所有AID
	protected BasicReaderListeners.DeleteAidListener deleteAidListener;
	protected BasicReaderListeners.RequestRSAPinListener rsaPinListener;// 请求公钥
	protected BasicReaderListeners.LoadX509CrtListener loadX509CrtListener;// 加载证书
	protected BasicReaderListeners.AddPubKeyListener addPubKeyListener;// 添加公钥
	protected BasicReaderListeners.ClearPubKeysListener clearPubKeysListener;// 清除所有公钥
	protected BasicReaderListeners.DeletePubKeyListener deletePubKeyListener;
	protected BasicReaderListeners.SetTLVListener setTlvListener;// 设置标签值
	protected BasicReaderListeners.ConfigDolListener configDolListener;// 配置DOL
	protected BasicReaderListeners.GetDolDataListener getDolDataListener;// 获取DOL
	protected BasicReaderListeners.StartEmvTradeListener startEmvTradeListener;// 选择卡片和开始交易
	protected BasicReaderListeners.FinalSelectListener finalSelectListener;// 再次选择卡片
	protected BasicReaderListeners.EMVProcessListener emvProcessListener;// EMV后面的处理
	protected BasicReaderListeners.EMVContinueTradeListener emvContinueTradeListener;
	protected BasicReaderListeners.EMVCompleteListener emvCompleteListener;// EMV交易完成
	protected BasicReaderListeners.EMVStopListener emvStopListener;// EMV停止
	protected BasicReaderListeners.LoadPinKeyListener loadPinKeyListener;// 装载PIN密钥
	protected BasicReaderListeners.LoadMacKeyListener loadMacKeyListener;// 装载MAC秘钥
	protected BasicReaderListeners.LoadTrackKeyListener loadTrackKeyListener;// 装载磁道密钥
	protected BasicReaderListeners.LoadKey13Listener loadKey13Listener;// 装载密钥
	protected BasicReaderListeners.LoadSessionDataListener loadSessionDataListener;
	protected BasicReaderListeners.WaitingCardExListener waitingCardEx;
	protected BasicReaderListeners.LoadSessionKeyListener loadSessionKeyListener;// 装载加密KEK密钥的工作秘钥
	protected BasicReaderListeners.CalcMacListener calcMacListener;
	protected BasicReaderListeners.getKey13EncListener getKey13Enc;
	protected BasicReaderListeners.InputPinListener inputPinListener;
	protected BasicReaderListeners.GetTrackDataCipherListener trackDataCipherListener;
	protected BasicReaderListeners.GetTrackDataPlainListener trackDataPlainListener;
	protected BasicReaderListeners.GetTrackCipherByPlainListener trackCipherByPlainListener;
	protected BasicReaderListeners.GetPANCipherListener panCipherListener;
	protected BasicReaderListeners.GetPANListener panListener;
	protected BasicReaderListeners.QuerryKeyInfoListener keyInfoListener;
	protected BasicReaderListeners.GetEncryptDataListener encryptDataListener;
	protected BasicReaderListeners.AcquireTerminalAuthenDataListener terminalAuthenDataListener;
	protected BasicReaderListeners.DispatchServerAuthenDataListener serverAuthenDataListener;
	protected BasicReaderListeners.AcquireKeyLoadRequestDataListener keyLoadRequestDataListener;
	protected BasicReaderListeners.UpdateMasterKeyListener masterKeyUpdateListener;
	protected BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener;
	protected BasicReaderListeners.GetDeviceKeyBoardListener keyBoardListener;
	protected BasicReaderListeners.SetUserDataListener setUserDataListener;
	protected BasicReaderListeners.GetUserDataListener getUserDataListener;
	protected BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener;
	protected BasicReaderListeners.CancleTradeListener cancelTradeListener;
	protected BasicReaderListeners.PFCreateListener pfCreateListener;
	protected BasicReaderListeners.PFWriteListener pfWriteListener;
	protected BasicReaderListeners.PFUpdateListener pfUpdateListener;
	protected BasicReaderListeners.PFReadRecListener pfReadRecListener;
	protected BasicReaderListeners.PFReadRecCountListener pfReadRecCountListener;
	protected BasicReaderListeners.OpenDeviceListener openDeviceListener;
	protected BasicReaderListeners.CloseDeviceListener closeDeviceListener;
	protected BasicReaderListeners.ResetDeviceListener resetDeviceListener;
	protected BasicReaderListeners.GetDeviceCapabilityListener deviceCapabilityListener;
	protected BasicReaderListeners.GetDateTimeListener dateTimeListener;
	protected BasicReaderListeners.SetDateTimeListener setDateTimeListener;
	protected BasicReaderListeners.GetDeviceInfoListener deviceInfoListener;
	protected BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener;
	protected BasicReaderListeners.TestCommunicationLinkListener communicationLinkListener;
	protected BasicReaderListeners.CheckICCardOnListener icCardOnListener;
	protected BasicReaderListeners.WaitingCardListener waitingCardListener;
	protected BasicReaderListeners.WaitingCardUnplugListener waitingCardUnplugListener;
	protected BasicReaderListeners.PowerUpICCardListener powerUpIcCardListener;
	protected BasicReaderListeners.PowerDownICCardListener powerDownIcCardListener;
	protected BasicReaderListeners.SendAPDUListener sendApduListener;
	protected BasicReaderListeners.ClearScreenAndBackLightOffListener clearScreenAndBacklightOffListener;
	protected BasicReaderListeners.SetBackLightLevelListener backLightLevelListener;
	protected BasicReaderListeners.BackLightOffListener backLightOffListener;
	protected BasicReaderListeners.BackLightOnListener backLightOnListener;
	protected BasicReaderListeners.ClearScreenListener clearScreenListener;
	protected BasicReaderListeners.DisplayLinesListener displayLinesListener;
	protected BasicReaderListeners.BeepListener beepListener;
	protected BasicReaderListeners.LightOnListener lightOnListener;
	protected BasicReaderListeners.LightOffListener lightOffListener;
	protected BasicReaderListeners.GetDeviceElectricityListener deviceElectricityListener;

	/**
	 * Gets events from the communication manager. Every subclass hook is posted to
	 * callbackHandler, so onReceive2, onError2, onProgress2, onSendOk and onTimeout2 run on the
	 * main thread.
	 */
	private class CommCallback implements CommunicationCallBack {

		@Override
		public void onError(final int error, final String msg) {
			if (cancelled)
				return;
			callbackHandler.post(new Runnable() {

				@Override
				public void run() {
					// pollTag runs inside the posted runnable on the main thread, so tags are
					// handed out in the order the results are delivered.
					AbstractReader.this.onError2(error, msg, pollTag());
				}
			});
			// The queue advances after an error too, so one failed command does not hold up the
			// ones behind it.
			dispatchNext();
		}

		@Override
		public void onProgress(final byte[] data) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					AbstractReader.this.onProgress2(data);
				}
			});
		}

		@Override
		public void onReceive(final byte[] data) {
			Log.d(TAG, "Recv Data from M35:" + data.length + " bytes");
			if (cancelled)
				return;
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					AbstractReader.this.onReceive2(data, pollTag());
				}
			});
			// When initialize ran on the main thread, this post and the result post share one
			// looper and run in this order. Otherwise the next command can be sent before
			// onReceive2 has run.
			dispatchNext();
		}

		@Override
		public void onSendOK() {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					AbstractReader.this.onSendOk();
				}
			});
		}

		@Override
		public void onTimeout() {
			// Unlike an error or a receive, a timeout empties all three lists and sets the
			// cancelled flag, so no command queued behind the timed-out one is sent.
			cancelled = true;
			pendingTags.clear();
			pendingPackets.clear();
			pendingTimeouts.clear();
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					AbstractReader.this.onTimeout2();
				}
			});
			dispatchNext();
		}

		/**
		 * Runs sendNext on looperHandler's thread. Any exception it throws is only printed, and
		 * the lists stay as they were.
		 */
		public void dispatchNext() {
			looperHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						sendNext();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Stays null until initialize. The worker passes it to exchangeData and to the
	 * open-with-timeout call.
	 */
	private CommCallback callback = null;

	public AbstractReader() {
	}

	/**
	 * Every call starts a new worker thread and replaces all three handlers. openDevice,
	 * closeDevice, cancelTrade, downLoad and every command send post to workerHandler, which is
	 * null until this method runs.
	 */
	public synchronized void initialize(Context context) {

		this.context = context;
		handlerThread = new HandlerThread("CommunicationWithDeviceThread");
		handlerThread.start();
		callback = new CommCallback();
		// Device I/O runs on the worker thread. Listener callbacks are posted to the main thread.
		// Queue advancement runs on the looper of the thread that called initialize.
		workerHandler = new MessageHandler(handlerThread.getLooper());
		callbackHandler = new Handler(Looper.getMainLooper());
		// Without a looper on the calling thread, a separate thread with its own looper is
		// started. release quits that looper only when ownsLooper is true.
		if (Looper.myLooper() == null) {
			ownsLooper = true;
			HandlerThread looperThread = new HandlerThread("ReaderQueueThread");
			looperThread.start();
			looperHandler = new Handler(looperThread.getLooper());
		} else {
			ownsLooper = false;
			looperHandler = new Handler(Looper.myLooper());
		}
	}

	/**
	 * Looper.quit discards messages still waiting on the worker, so queued opens or sends are
	 * lost. The handlers are set to null, so posting more work fails until initialize runs again.
	 */
	public synchronized void release() {
		// 关闭子线程
		handlerThread.getLooper().quit();
		workerHandler = null;
		callbackHandler = null;
		context = null;
		if (ownsLooper)
			looperHandler.getLooper().quit();
		ownsLooper = null;
	}

	public synchronized void searchDevices(CommunicationManagerBase.DeviceSearchListener listener, boolean searchLAN,
			boolean searchModem, long timeout) {
		// Passes the stored context, which is null before initialize and after release.
		CommunicationManagerBase.searchDevices(listener, searchLAN, searchModem, timeout, context);
	}

	public synchronized void stopSearch() {
		CommunicationManagerBase.stopSearchDevices();
	}

	/**
	 * The manager is picked from the device's channel on the calling thread. The open itself runs
	 * on the worker, and its result is posted to the main thread: openSucc when it returns 0,
	 * otherwise onError with code 17.
	 */
	public synchronized void openDevice(DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener listener) {
		this.openDeviceListener = listener;
		this.communicationManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), context);
		Message msg = Message.obtain();
		msg.what = MessageHandler.OPEN_DEVICE;
		msg.obj = deviceInfo.getIdentifier();
		workerHandler.sendMessage(msg);
	}

	/**
	 * The timeout is in milliseconds, as Timer.schedule uses it. The device id and timeout travel
	 * in a Bundle, and the mode travels in msg.obj.
	 */
	public synchronized void openDeviceWithTimeout(DeviceInfo deviceInfo, final int timeout,
			CommunicationManagerBase.CommunicationMode commMode, BasicReaderListeners.OpenDeviceListener listener) {
		this.openDeviceListener = listener;
		this.communicationManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), context);
		Message msg = Message.obtain();
		msg.what = MessageHandler.OPEN_DEVICE_WITH_TIMEOUT;
		msg.obj = commMode;
		Bundle data = new Bundle();
		data.putInt(BUNDLE_TIMEOUT, timeout);
		data.putString(BUNDLE_DEVICEID, deviceInfo.getIdentifier());
		msg.setData(data);
		workerHandler.sendMessage(msg);
	}

	/**
	 * Returns false until an open call has obtained a manager.
	 */
	public boolean isConnected() {
		if (null != this.communicationManager)
			return this.communicationManager.isConnected();
		else
			return false;
	}

	/**
	 * closeSucc is posted even when no manager was ever obtained, because nothing is checked
	 * before it.
	 */
	public synchronized void closeDevice(BasicReaderListeners.CloseDeviceListener listener) {

		this.closeDeviceListener = listener;
		Message msg = Message.obtain();
		msg.what = MessageHandler.CLOSE_DEVICE;
		workerHandler.sendMessage(msg);
	}

	/**
	 * The worker stops the exchange, and then the main thread notifies the listener and empties
	 * the queue.
	 */
	public synchronized void cancelTrade(BasicReaderListeners.CancleTradeListener listener) {
		this.cancelTradeListener = listener;
		Message msg = Message.obtain();
		msg.what = MessageHandler.CANCEL_TRADE;
		workerHandler.sendMessage(msg);
	}

	/**
	 * Not synchronized. The DOWNLOAD case calls the manager directly, so an open call must have
	 * set communicationManager first.
	 */
	public void downLoad(String filename, DownloadCallback callback) {
		Message msg = Message.obtain();
		msg.what = MessageHandler.DOWNLOAD;
		msg.obj = callback;
		Bundle data = new Bundle();
		data.putString("filepath", filename);
		msg.setData(data);
		workerHandler.sendMessage(msg);
	}

	protected void sendCommand(ApduRequest packet) {
		sendCommandWithTimeout(packet, DEFAULT_TIMEOUT);
	}

	/**
	 * Appends to all three lists and sends at once only when this packet is the only entry;
	 * otherwise it waits for sendNext. Example: with A on the wire, queuing B and C gives size 3,
	 * and B goes out after A's reply or error.
	 */
	protected void sendCommandWithTimeout(ApduRequest packet, int timeout) {
		this.pendingPackets.add(packet);
		this.pendingTimeouts.add(timeout);
		this.pendingTags.add(tag);
		// Clearing the flag also lets results through again for commands queued before this one.
		cancelled = false;
		if (this.pendingPackets.size() == 1) {
			this.sendBytes(this.pendingPackets.get(0).toBytes(), this.pendingTimeouts.get(0));
		}
	}

	/**
	 * Queues a frame given as its bytes, such as the firmware-mode frame.
	 */
	protected void sendCommandWithTimeout(final byte[] frame, int timeout) {
		// The anonymous request returns the caller's array itself, so any change made to it before
		// it is sent is sent too.
		sendCommandWithTimeout(new ApduRequest() {
			@Override
			public byte[] toBytes() {
				return frame;
			}
		}, timeout);
	}

	public synchronized long getSendTag() {
		// This is the tag the next queued command will carry, not the tag of the command in
		// flight.
		return this.tag;
	}

	/**
	 * Removes and returns the oldest tag, or -1 when the list is empty, as it is after onTimeout
	 * or clearQueue.
	 */
	private synchronized long pollTag() {
		long currentTag = -1;
		if (pendingTags != null && pendingTags.size() > 0) {
			currentTag = this.pendingTags.get(0);
			this.pendingTags.remove(0);
		}
		return currentTag;
	}

	/**
	 * Treats the head as the command just answered: it removes the head packet and timeout, then
	 * sends the new head if there is one. Tags are left alone here, because pollTag removes them.
	 */
	protected synchronized void sendNext() throws Exception {
		this.pendingPackets.remove(0);
		this.pendingTimeouts.remove(0);
		if ((this.pendingPackets.size() == 0) || (this.pendingTimeouts.size() == 0)) {
			return;
		}
		sendBytes(this.pendingPackets.get(0).toBytes(), this.pendingTimeouts.get(0));
	}

	/**
	 * Ends with all three lists empty. The exception is when pendingPackets is already empty: it
	 * returns early and any leftover tags stay. After a cancelled trade it runs on the main
	 * thread.
	 */
	public synchronized void clearQueue() {
		if (pendingPackets == null || pendingPackets.size() < 1) {
			return;
		}
		if (pendingTags.size() >= pendingPackets.size()) {
			pendingTags.subList(pendingTags.size() - pendingPackets.size() + 1, pendingTags.size()).clear();
		} else {
			pendingTags.clear();
		}
		pendingTags.clear();
		pendingPackets.clear();
		pendingTimeouts.clear();
	}

	protected void sendBytes(byte[] data, int timeout) {
		// Each byte is boxed into a List<Byte> because exchangeData takes a list. The worker
		// converts it back only to log the length.
		List<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < data.length; ++i)
			list.add(Byte.valueOf(data[i]));
		sendByteList(list, timeout);
	}

	/**
	 * Runs on handlerThread's looper, so opens and exchanges are handled one at a time in the
	 * order they were posted. Each case reports back through callbackHandler.
	 */
	private class MessageHandler extends Handler {

		public static final int OPEN_DEVICE = 0;
		public static final int CLOSE_DEVICE = 1;
		public static final int EXCHANGE_DATA = 2;
		public static final int DOWNLOAD = 3;
		public static final int CANCEL_TRADE = 4;
		public static final int OPEN_DEVICE_WITH_TIMEOUT = 5;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case OPEN_DEVICE:
				// A return value of 0 means success; any other value is reported as code 17.
				int errcode = communicationManager.openDevice((String) msg.obj);
				if (errcode == 0) {
					if (openDeviceListener != null) {
						callbackHandler.post(new Runnable() {

							@Override
							public void run() {
								openDeviceListener.openSucc();
							}
						});
					}
				} else {
					if (openDeviceListener != null) {
						callbackHandler.post(new Runnable() {

							@Override
							public void run() {
								openDeviceListener.onError(17, "打开设备失败");
							}
						});
					}
				}
				break;
			case CLOSE_DEVICE:
				if (communicationManager != null)
					communicationManager.closeDevice();
				if (closeDeviceListener != null) {
					callbackHandler.post(new Runnable() {

						@Override
						public void run() {
							closeDeviceListener.closeSucc();
						}
					});
				}
				break;
			case EXCHANGE_DATA:
				byte[] b = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List) msg.obj);
				Log.d(TAG, "Send Data 2 M35:" + b.length + " bytes");
				// msg.arg1 holds the timeout set by sendByteList. On a nonzero return, error 18 is
				// reported here and the queue is advanced, as CommCallback.onError does, but
				// without the cancelled check.
				int err = communicationManager.exchangeData((List) msg.obj, msg.arg1, callback);
				if (err != 0) {
					callbackHandler.post(new Runnable() {

						@Override
						public void run() {
							AbstractReader.this.onError2(18, MPosResultCode.getDescription(18), pollTag());
						}
					});
					callback.dispatchNext();
				}
				break;
			case DOWNLOAD:
				Bundle data = msg.getData();
				String filepath = data.getString("filepath");
				communicationManager.downLoad(filepath, (DownloadCallback) msg.obj);
				break;
			case CANCEL_TRADE:
				// The cancelled flag is set only when a manager exists, but the listener is
				// notified in either case.
				if (communicationManager != null) {
					AbstractReader.cancelled = true;
					communicationManager.cancelExchange();
				}
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						if (cancelTradeListener != null)
							cancelTradeListener.onCancleTradeSucc();
						// The queue is cleared on the main thread after the listener, if any.
						clearQueue();
					}
				});
				break;
			case OPEN_DEVICE_WITH_TIMEOUT:
				Bundle b1 = msg.getData();
				// The timer reports timeout code 3 and clears the listener if openDevice has not
				// finished by then. Whichever of the timeout and the result runs first on the main
				// thread is reported, and the other is skipped.
				final boolean[] settled = new boolean[1];
				// A non-daemon timer. It is cancelled by whichever outcome settles first, or by
				// its own task once that has fired.
				final Timer timer = new Timer(false);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (openDeviceListener != null) {
							callbackHandler.post(new Runnable() {

								@Override
								public void run() {
									if (settled[0])
										return;
									settled[0] = true;
									openDeviceListener.onError(3, "打开设备超时");
									// Once the listener is cleared, the worker's null checks skip
									// posting a result that finishes later.
									openDeviceListener = null;
								}
							});
						}
						timer.cancel();
					}
				}, b1.getInt(BUNDLE_TIMEOUT));
				// Unlike OPEN_DEVICE, this call also passes the CommCallback and the communication
				// mode to the manager.
				errcode = communicationManager.openDevice(b1.getString(BUNDLE_DEVICEID), callback,
						(CommunicationManagerBase.CommunicationMode) msg.obj);
				if (errcode == 0) {
					if (openDeviceListener != null) {
						callbackHandler.post(new Runnable() {

							@Override
							public void run() {
								if (settled[0])
									return;
								settled[0] = true;
								openDeviceListener.openSucc();
								timer.cancel();
							}
						});
					}
				} else {
					if (openDeviceListener != null) {
						callbackHandler.post(new Runnable() {

							@Override
							public void run() {
								if (settled[0])
									return;
								settled[0] = true;
								openDeviceListener.onError(17, "打开设备失败");
								timer.cancel();
							}
						});
					}
				}
				break;
			}

		}
	}

	/**
	 * 待实现.
	 * 
	 * @param data
	 *            从读卡器接收的数据。
	 */
	protected abstract void onReceive2(byte[] data, long tag);

	/**
	 * 待实现.
	 */
	protected abstract void onTimeout2();

	/**
	 * 待实现.
	 */
	protected abstract void onProgress2(byte[] data);

	/**
	 * 待实现
	 */
	protected abstract void onSendOk();

	protected abstract ApduCommandBuilder getReaderState();

	/**
	 * 待实现
	 */
	protected abstract void onError2(int error, String msg, long tag);

	protected CommunicationManagerBase getCommunicationManager() {
		return communicationManager;
	}

	protected void setCommunicationManager(CommunicationManagerBase communicationManager) {
		this.communicationManager = communicationManager;
	}

	protected CommCallback getCallback() {
		return callback;
	}

	/**
	 * The worker reads this field when it handles each message, so a replacement applies to later
	 * exchanges and open-with-timeout calls.
	 */
	protected void setCallback(CommCallback callback) {
		this.callback = callback;
	}

	protected Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected HandlerThread getHandlerThread() {
		return handlerThread;
	}

	protected void setHandlerThread(HandlerThread handlerThread) {
		this.handlerThread = handlerThread;
	}

	protected Handler getWorkerHandler() {
		return workerHandler;
	}

	/**
	 * Every device request and command send is posted to this handler. Replacing it redirects them
	 * but does not stop handlerThread.
	 */
	protected void setWorkerHandler(Handler workerHandler) {
		this.workerHandler = workerHandler;
	}

	protected Handler getCallbackHandler() {
		return callbackHandler;
	}

	protected void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	protected long getTag() {
		return tag;
	}

	/**
	 * Applies only to commands queued after this call.
	 */
	protected void setTag(long tag) {
		this.tag = tag;
	}

	/**
	 * Sends go through the worker's message queue, so they leave in the order sendBytes was
	 * called.
	 */
	private void sendByteList(List<Byte> data, int timeout) {
		Message msg = Message.obtain();
		msg.what = MessageHandler.EXCHANGE_DATA;
		msg.obj = data;
		msg.arg1 = timeout;
		workerHandler.sendMessage(msg);
	}
}
