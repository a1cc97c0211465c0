/*
 * Exception holding a display message and an error code, convertible to and from an object with
 * RETURNCON and RETURNCODE keys, the form MCHttpClient returns as a failure body.
 */
package com.bratelio.merchantandroidclient.core;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 表示一个用户可以理解的文本描述的错误消息异常
 */
public class UserFriendlyException extends Exception {
	private static final long serialVersionUID = -3387516993128229949L;
	
	private String error;
	private String error_code;
	public String getErrorCode() {
		return error_code;
	}
	public void setErrorCode(String error_code) {
		this.error_code = error_code;
	}
	public String getErrorInfo() {
		return error;
	}
	public void setErrorInfo(String error) {
		this.error = error;
	}
	
	/**
	 * Writes single-quoted values and unquoted keys, which readFromJson's lenient Gson parser
	 * accepts; an unset field appears as null.
	 */
	public String toJson(){
		
		StringBuilder sb = new StringBuilder();
		sb
		.append("{")
		.append("RETURNCON:'").append(getErrorInfo()).append("'")
		.append(",")
		.append("RETURNCODE:'").append(getErrorCode()).append("'")
		.append("}");
		return sb.toString();
	}
	

	public UserFriendlyException() {
		super();
	}

	public UserFriendlyException(Throwable throwable) {
		super(throwable);
	}

	public UserFriendlyException(String detailMessage) {
		super(detailMessage);
		setErrorInfo(detailMessage);
	}

	public UserFriendlyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		setErrorInfo(detailMessage);
	}
	
	public void readFromJson(String jsonStr){
		try{
			JsonParser jp = new JsonParser();
			JsonObject	jobj = jp.parse(jsonStr).getAsJsonObject(); 
			setErrorCode(jobj.get("RETURNCODE").getAsString());
			setErrorInfo(jobj.get("RETURNCON").getAsString());
		}catch(Exception e){
			Log.e("无法读取异常信息", e.getMessage());
		}

	}
}
