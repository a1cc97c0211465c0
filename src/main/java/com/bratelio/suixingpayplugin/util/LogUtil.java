/*
 * Debug logging that, only while LOG_SWITCH is true, sends each message to Android logcat and also
 * appends it to a text file through one shared GZLog instance. The d, i and e methods turn their
 * varargs into one string and pass it to both outputs, while b sends raw bytes only to the file.
 * GZLog is built when the class loads and decides once whether file output works. It needs the log
 * directory on external storage to exist already, and then creates the log file if it is missing.
 * Each later file write opens the file, appends to it and closes it again.
 */
package com.bratelio.suixingpayplugin.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志功能实现工具
 */
public class LogUtil
{
    public static final int LOG_LEVEL = 2;

    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();

    public static final String LOG_PATH = SDPATH + "//gzlog//";

    public static final String LOG_NAME = "gzlog.txt";

    /**<pre>
     * 日志接口
     * e(Object...) 错误信息
     * e(String, Object...) 指定tag输出错误信息
     * d(Object...) 调试信息
     * d(String, Object...) 指定tag输出调试信息
     * i(String, Object...) 指定tag输出信息
     * b(String, byte[]) 指定tag输出byte[]数据
     */
    // 调试是否开启， 控制调试信息输出的方法
    public static boolean LOG_SWITCH = false;

    /**
     * Created when LogUtil is first loaded, so the file setup in initLog has already run before
     * any logging method is called; every level writes through this one instance.
     */
    public static GZLog log = new GZLog();

    // /////////////////////////////////////
    public static void d(Object... msgs)
    {
        // Calls without a tag log under the fixed tag "log".
        LogUtil.d("log", msgs);
    }

    public static void d(String tag, Object... msgs)
    {
        // With the switch off (its default) the call returns at once and neither logcat nor the
        // file sees anything.
        if (LOG_SWITCH)
        {
            // A null or empty varargs array logs nothing.
            if (msgs == null || msgs.length < 1)
            {
                return;
            }

            String str;
            // Several arguments are joined with no separator, each by its string form, so d("t",
            // "a", 1, null) gives "a1null".
            if (msgs.length != 1)
            {
                StringBuffer strBuff = new StringBuffer();
                for (Object msg : msgs)
                {
                    strBuff = strBuff.append(msg);
                }
                str = strBuff.toString();
            }
            else
            {
                // A lone argument is converted with its own toString(), unlike i(), which accepts
                // a single null.
                str = msgs[0].toString();
            }

            Log.d(tag, str);
            // The same text goes to the log file, which only writes it if GZLog enabled file
            // output.
            log.trace(tag, str);
        }
    }

    public static void i(String tag, Object... msgs)
    {
        if (LOG_SWITCH)
        {
            if (msgs == null || msgs.length < 1)
            {
                return;
            }

            String str = null;
            if (msgs.length != 1)
            {
                StringBuffer strBuff = new StringBuffer();
                for (Object msg : msgs)
                {
                    strBuff = strBuff.append(msg);
                }
                str = strBuff.toString();
            }
            else
            	if (msgs[0] == null)
            	{
            		// A single null argument stays null; Log.i gets it as the text "null".
            		str = null;
            	}
            	else
            	{
					str = msgs[0].toString();
				}

            Log.i(tag, String.valueOf(str));
            // For a null message the file line ends in the word null, because Writer.append writes
            // "null" for a null sequence.
            log.trace(tag, str);
        }
    }

    public static void e(Object... msgs)
    {
        LogUtil.e("log", msgs);
    }

    public static void e(String tag, Object... msgs)
    {
        if (LOG_SWITCH)
        {
            if (msgs == null || msgs.length < 1)
            {
                return;
            }

            String str;
            // Same joining as d(): multiple arguments are concatenated and a single one uses
            // toString().
            if (msgs.length != 1)
            {
                StringBuffer strBuff = new StringBuffer();
                for (Object msg : msgs)
                {
                    strBuff = strBuff.append(msg);
                }
                str = strBuff.toString();
            }
            else
            {
                str = msgs[0].toString();
            }

            Log.e(tag, str);
            log.trace(tag, str);
        }
    }


    /**
     * Bytes go only to the file, never to logcat, and are written raw with no time stamp or line
     * break.
     */
    public static void b(String tag, byte[] msg)
    {
        if (LOG_SWITCH)
        {
            log.tracebyte(tag, msg);
        }
    }


    /**
     * Owns the log file handle and the flag that says whether file writes may happen; initLog sets
     * both.
     */
    static class GZLog
    {

        // 是否允许调试输出
        private boolean debugEnabled = false;

        // 日志文件
        private File fd;

        // 日志文件位置
        private String strdir; // 主目录
        private String strfname; // 文件名称

        GZLog()
        {
            // Always asks for file output; whether it is really enabled depends on the checks in
            // initLog.
            this.initLog(LOG_PATH, LOG_NAME, true);
        }

        // 初始化
        public void initLog(String fileDir, String fileName, boolean enable)
        {
            this.strdir = fileDir;
            this.strfname = fileName;

            // 是否允许调试
            if (enable)
            {
                // 文件路径和文件名称
                File dir = new File(strdir);

                // 文件路径是否存在
                if (!dir.exists())
                {
                    // The directory is never created here, so with no gzlog folder on external
                    // storage, file logging stays off for the life of this instance.
                    this.debugEnabled = false;

                }
                else
                {
                    // 文件路径存在，则指向该日志文件
                    this.fd = new File(dir, this.strfname);

                    // 文件不存在，则创建
                    if (!this.fd.exists())
                    {
                        // 构建日志文件
                        try
                        {
                            // If creating the file throws, file output is disabled and the method
                            // returns before the flag can be set true.
                            this.fd.createNewFile();
                        }
                        catch (IOException e)
                        {
                            this.debugEnabled = false;
                            return;
                        }
                    }
                    // Reached both when the file already existed and when it was just created.
                    this.debugEnabled = true;
                }

            }
            else
            {
                // 否则，则禁止调试
                this.debugEnabled = false;
            }
        }

        // 判断当前是否已经处于调试状态
        public boolean isDebugEnabled()
        {
            return this.debugEnabled;
        }

        // 删除日志文件
        public void dump()
        {
            // Removes the file but leaves debugEnabled unchanged, so the next trace call creates
            // it again through the appending FileWriter.
            if (fd.exists())
            {
                fd.delete();
            }
        }

        // 向文件写数据
        public void tracebyte(String tagName, byte[] buff)
        {
            // 如果不处于调试状态，则不执行写文件操作
            if (!this.debugEnabled || buff == null)
                return;

            try
            {
                // Opened in append mode and closed at the end of each call, so earlier content is
                // kept and nothing stays open between calls.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(this.fd, true));

                // Written one byte at a time into the buffer, which passes them to the file
                // together on flush.
                for (byte i : buff)
                {
                    bos.write(i);
                }

                bos.flush();
                bos.close();
            }
            catch (IOException e)
            {
                // Write failures are only printed; file logging stays enabled and later calls try
                // again.
                e.printStackTrace();
            }

        }

        // 向文件写数据
        public void trace(String tagName, String msg)
        {
            // 如果不处于调试状态，则不执行写文件操作
            if (!this.debugEnabled)
                return;

            try
            {
                // 可追加
                BufferedWriter outBuf = new BufferedWriter(new FileWriter(this.fd, true));

                // 消息发送日期 | 消息类型：消息内容
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A new formatter is made on each call, so no SimpleDateFormat instance is shared
                // between calls.
                Date date = new Date();
                String time = fmt.format(date);

                outBuf.append(time);
                outBuf.append("\t\t");
                outBuf.append(tagName);
                outBuf.append(": \t");
                outBuf.append(msg);
                // Produces one line per call: the time, two tabs, the tag, a colon and a tab, then
                // the message, ended by the platform line separator.
                outBuf.newLine();
                // close() flushes the buffered line to the file; without it the text would stay in
                // the buffer.
                outBuf.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }
}
