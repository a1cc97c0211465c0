/*
 * Shows a sample photo and instructions for one of three photo kinds chosen by the "phototype"
 * extra. It opens the camera to write a picture to a timestamped file, then compresses the picture
 * and uploads it as a Base64 form field from a worker thread. Results and errors come back to the
 * UI thread as messages to mHandler, which closes the progress dialog and shows toasts. On a
 * "0000" reply the returned image path is stored in LightPhotoInfo and copied into static fields
 * of CardholderInfoActivity, and the activity finishes. The file name is kept in the saved
 * instance state, because the camera result can arrive after the activity has been recreated.
 */
package com.bratelio.merchantandroidclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.entity.ImgPath;
import com.bratelio.merchantandroidclient.entity.LightPhotoInfo;
import com.bratelio.merchantandroidclient.entity.QQRechargeResultInfo;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.ImageUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PhotoIntoActivity extends Activity {
	
	/** 上传照片的错误信息 */
	private static final int  UPLOAD_ERROR = 0x02;
	/** 关闭对话框 */
	private static final int  CLOSE_PROGRESS = 0x01;
	/** 消息的键 */
	private static final String ERROR_KEY = "error_key";
	/** 图片文件名的键 */
	private static final String FILE_NAME_KEY = "file_name_key";
	
	/** 网络异常 */
	private static final int  NET_ERROR = 0x03;

	private static final String TAG = PhotoIntoActivity.class.getSimpleName();
	private Context mContext;
     private FinalHttp mFinalHttp;
     Gson mGson;
	
	File file;
	/**图片文件名*/
	String fileName;
	/** 进度条对话框 */
	private ProgressDialog mProgressDig;
	/** 收款结果*/
	private QQRechargeResultInfo mQQRechargeResultInfoAll;
	
	/** 1身份证拍摄demo*2，银行卡拍摄demo*3，小票拍摄demo */
	public final static int CARDDEMO = 1;
	/**
	 * Values 1 to 3 match the "phototype" extra and are sent as IMGTYPE with a leading zero, e.g.
	 * BANKDEMO becomes "02"; any other value shows no sample and sets no flag in initView.
	 */
	public final static int  BANKDEMO = 2;
	public final static int  PICTUREDEMO = 3;
	/**
	 * 显示拍摄示例图片的控件
	 */
	ImageView photo_image;
	
	/** 拍摄示例的上半部分说明字 */
	TextView phone_demo_text;
	/** 拍摄示例的下半部分说明字 */
	TextView phone_demo_bottom_text;
	/** 拍照示例标题*/
	TextView phone_eg_tv;
	/**提示信息*/
	TextView phone_text_tv;
	
    /**拍摄得到的图片*/
	Bitmap photo;
	private int View = 0;
	
	/**
	 * Photo kind read from the "phototype" extra, 0 when absent; it picks the sample in initView,
	 * the flag cleared on back, the IMGTYPE field and which LightPhotoInfo path the reply fills.
	 */
	private int imgType;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and is
	 * where the worker thread's results reach the dialog and toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if (msg.what == CLOSE_PROGRESS) {
				/**关闭对话框*/
				close_ProgressDialog();
			}else if (msg.what == UPLOAD_ERROR) {
				/** 得到获取的错误信息 */
				close_ProgressDialog();
				// The text is put by uploadPic under ERROR_KEY: either a fixed message when
				// compression fails, or RETURNCON from the server reply.
				String error = msg.getData().getString(ERROR_KEY);
				DialogUtils.showToast(mContext, error);
			}else if (msg.what == NET_ERROR) {
				/**网络异常*/
				close_ProgressDialog();
				DialogUtils.showToast(mContext, "网络异常，请重试！");
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_into);
		mContext = this;
		// fileName is restored here because the camera may finish after the activity was destroyed
		// and recreated; without it onActivityResult would upload with a null path.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString(FILE_NAME_KEY);
		}
		initData();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(FILE_NAME_KEY, fileName);
	}

	/**关闭对话框*/
	protected void close_ProgressDialog() {
		if(mProgressDig!=null&&mProgressDig.isShowing()){
			mProgressDig.dismiss();
		}
	}
	
	/**
	 * Must run before initView, which switches on imgType.
	 */
	private void initData() {
		//得到拍摄类型1，2，3
		imgType = getIntent().getIntExtra("phototype", 0);
		mGson = new Gson();
		mFinalHttp= new FinalHttp();
	}

	private void initView() {
		photo_image = (ImageView) findViewById(R.id.photo_image);
		phone_eg_tv = (TextView) findViewById(R.id.eg);
		phone_demo_bottom_text = (TextView) findViewById(R.id.phone_demo_bottom_text);
		phone_text_tv = (TextView) findViewById(R.id.phone_text);
		//打开相机拍照片
		findViewById(R.id.phone_demo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new name is made on each tap and kept in fileName, because the camera writes
				// to this path and the result callback reads it back.
				fileName = getPicFileName();
				Log.d(TAG, "fileName======="+fileName);
				Toast.makeText(PhotoIntoActivity.this.getApplicationContext(), "打开相机..", Toast.LENGTH_SHORT).show();
    			// EXTRA_OUTPUT makes the camera save the full picture to the file instead of
    			// returning it in the result Intent; request code 0 is what onActivityResult
    			// checks.
    			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(fileName)));
                startActivityForResult(intent, 0);
			}
		});
		// Each case sets the sample image, the three texts and a static "photo taken" flag in
		// CardholderInfoActivity for that kind; assigning imgType again inside a case leaves it
		// unchanged.
		switch (imgType) {
		case CARDDEMO:
			imgType = CARDDEMO;
			photo_image.setBackgroundResource(R.drawable.light_hand_card);
			CardholderInfoActivity.is_id_card_photo = true;
			phone_eg_tv.setText("刷卡人手持身份证银行卡照片样例");
			phone_text_tv.setText("请拍摄消费者本人及其证件卡片，而不是商户证件！");
			phone_demo_bottom_text.setText("拍摄时请尽量让卡片靠近面部，以使完整记录面部及证件卡片信息，必须能看清证件号，手持证件人五官清除可见。");
			break;
		case BANKDEMO:
			imgType = BANKDEMO;
			photo_image.setBackgroundResource(R.drawable.light_id_card);
			CardholderInfoActivity.is_bank_id_photo = true;
			phone_eg_tv.setText("刷卡人身份证银行卡照片样例");
			phone_text_tv.setText("请拍摄消费者本人的身份证及当笔交易的银行卡，而不是商户的证件卡片！");
			phone_demo_bottom_text.setText("身份证、银行卡上传所有信息清晰可见，必须能看清证件号。");
			break;
		case PICTUREDEMO:
			imgType = PICTUREDEMO;
			photo_image.setBackgroundResource(R.drawable.light_ticket);
			CardholderInfoActivity.is_bill_picture_photo = true;
			phone_eg_tv.setText("刷卡小票照片样例");
			phone_text_tv.setText("刷卡人必须正楷签字，草签、无签名、艺术字都将导致审核拒绝！");
			phone_demo_bottom_text.setText("持卡人必须正楷签字，小票上所有信息清除可见，刷卡小卡票是成功交易的凭证，商户至少避光保存一年。");
			break;
		}

	}

	/**
	 * For the back button id it dismisses the dialog, writes fileName into this activity's own
	 * launch intent and clears the CardholderInfoActivity flag for the current kind before
	 * finishing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			if (mProgressDig != null) {
				mProgressDig.dismiss();
			}
			Intent intent = getIntent();
			intent.putExtra("filepath", fileName);
			switch (imgType) {
			case CARDDEMO:
				CardholderInfoActivity.id_card = false;
				break;
			case BANKDEMO:
				CardholderInfoActivity.bank_id = false;
				break;
			case PICTUREDEMO:
				CardholderInfoActivity.bill_picture = false;
				break;
			}
			finish();
			break;

		}

	}
	
	/**
     * Use the current time as the name for the photo.
     */
    private String getPicFileName() {
    	// Builds an absolute path in a fixed Camera folder on external storage, named
    	// yyyyMMdd_hhmmss.jpg; the folder is created first so the camera can write into it.
    	File file = new File(Environment.getExternalStorageDirectory(), "BrateLio/Camera/");
    	//文件夹不存在时创建
    	if(!file.exists()){
    		//只是创建文件夹
    		file.mkdirs();
    	}
        String timeStamp = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA)).toString();
        String photoname = timeStamp + ".jpg";
        String fileName = file.getPath()+File.separator+photoname;
        return fileName;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 照相操作完成
    	if (requestCode == 0 && resultCode == RESULT_OK) {
    		Log.d(TAG, "onActivityResult");
    		Log.d(TAG, "fileName======"+fileName);
    		Log.d(TAG, "imgType=======" + imgType);
    		// The dialog is shown on the UI thread before the worker starts, and mHandler closes
    		// it when the upload ends.
    		mProgressDig = DialogUtils.showProDialog(this);
    		mProgressDig.show();
    		//开启子线程	上传拍摄的照片
    		new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					uploadPic(fileName, imgType);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
    	}
    }
    
    
    /**
     * Runs on the worker thread. It compresses from the file with 800 and 600, compresses the
     * bitmap again, Base64-encodes the bytes without line breaks, then posts them to
     * AppConfig.API_HOST with the trade code, an order number taken from the current time, the
     * image type and the auth token.
     */
    private void uploadPic(String filePath, final int imgType){
		AjaxParams mAjaxParams = new AjaxParams();
		 Log.i(TAG, "图片上传----------");
		Bitmap bitmap =  null;
		//以小比例压缩图片，之后进行二次压缩
		try {
			bitmap = ImageUtils.compressImage(filePath, 800, 600);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception or failed decode leaves bitmap null, which ends the upload with an error
		// toast and sends no request.
		if (bitmap == null) {
			// getData creates a Bundle when the message has none, so the error text can be added
			// in place.
			Message msg = mHandler.obtainMessage(UPLOAD_ERROR);
			msg.getData().putCharSequence(ERROR_KEY, "照片处理失败，请重试！");
			mHandler.sendMessage(msg);
		}else {
			Bitmap finalBitmap = ImageUtils.compressImage(bitmap);
			byte[] buffer = ImageUtils.getBitmapByte(finalBitmap);
			Log.d(TAG, "压缩后 image size======="+buffer.length/1024+"K" );
			String imgFile = new String(Base64.encode(buffer, Base64.NO_WRAP));
			mAjaxParams.put("TRDE_CODE", "M131");
			Log.i(TAG, "TRDE_CODE=M131");
			mAjaxParams.put("OPTYPE", "01");
			Log.i(TAG, "OPTYPE=01");
			mAjaxParams.put("ORDERNO", System.currentTimeMillis() + "");
			Log.i(TAG, "ORDERNO=" + System.currentTimeMillis());
			mAjaxParams.put("IMGSTYLE", "png");
			Log.i(TAG, "IMGSTYLE=" + "png");
			// Prefixing "0" turns 1, 2 and 3 into "01", "02" and "03".
			mAjaxParams.put("IMGTYPE", "0"+imgType);
			Log.i(TAG, "IMGTYPE=" + imgType);
			mAjaxParams.put("IMGFILE", imgFile);
			Log.i(TAG, "IMGFILE=" + imgFile);
			mAjaxParams.put("inMno", HomeLightToAccount.mInMno);
			Log.i(TAG, "inMon=" + AuthInfo.getCurrentAuthInfo().getInMno());
			mAjaxParams.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			Log.i(TAG, "TOKEN_ID set");
			try {
				Log.d(TAG, "提交网络请求 !");
				mFinalHttp.post(AppConfig.API_HOST,mAjaxParams,new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mHandler.sendEmptyMessage(NET_ERROR);
					}
					
					@Override
					public void onSuccess(String t) {
						Log.i(TAG, "成功，图片上传的结果："+t);
						/**对返回的结果处理*/
						ImgPath imgPathInfo = null;
						try {
							imgPathInfo = mGson.fromJson(t, ImgPath.class);
						} catch (RuntimeException e) {
							Log.d(TAG, e.toString());
						}
						// A body that is empty or does not parse as ImgPath is treated as a
						// network error as well.
						if (imgPathInfo == null) {
							mHandler.sendEmptyMessage(NET_ERROR);
							return;
						}
						Log.i(TAG, "imgPathInfo="+imgPathInfo.getIMGPATH() );
						String returnCode = imgPathInfo.getRETURNCODE();
						// "0000" is the only code taken as success; any other code shows the
						// server's RETURNCON text.
						if("0000".equals(returnCode)){
							/**解析得到的返回的路径地址*/
							String IMGPATH = imgPathInfo.getIMGPATH();
							switch (imgType) {
							case CARDDEMO:
								LightPhotoInfo.setId_card_path(IMGPATH);
								Log.d(TAG, "手持卡身份证照片地址："+ IMGPATH);
								break;
							case BANKDEMO:
								LightPhotoInfo.setBank_card_path(IMGPATH);
								Log.d(TAG, "银行卡照片地址："+ IMGPATH);
								break;
							case PICTUREDEMO:
								LightPhotoInfo.setBill_card_path(IMGPATH);
								Log.d(TAG, "小票照片地址："+ IMGPATH);
								break;
							}
							/**把图片的地址通过CardholderInfoActivity直接传递*/
							CardholderInfoActivity.id_card_path = LightPhotoInfo.getId_card_path();
							CardholderInfoActivity.bank_card_path = LightPhotoInfo.getBank_card_path();
							CardholderInfoActivity.bill_card_path = LightPhotoInfo.getBill_card_path();
							Log.i(TAG, "存入SP的数据"+CardholderInfoActivity.id_card_path+"   "
						                           +CardholderInfoActivity.bank_card_path+"   "+ CardholderInfoActivity.bill_card_path);
							
							mHandler.sendEmptyMessage(CLOSE_PROGRESS);
							finish();
							
						}else{
							//上传图片失败，并显示错误信息！
							/**传递错误信息*/
							Bundle bundle = new Bundle();
							bundle.putCharSequence(ERROR_KEY, imgPathInfo.getRETURNCON());
							Message msg = new Message();
							msg.what = UPLOAD_ERROR;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, e.toString());
			}
		}
	}
    
    @Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive the activity window.
		if(mProgressDig!=null&&mProgressDig.isShowing()){
			mProgressDig.dismiss();
		}
	}
   
    /**
     * Recycles the photo bitmap at most once and clears the reference, so a repeated call does
     * nothing.
     */
    private void destroyBitmap() {
        if (photo != null && !photo.isRecycled()) {
        	photo.recycle();
        	photo = null;
        }
    }
   

}
