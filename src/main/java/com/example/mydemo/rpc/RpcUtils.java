/*
 * Posts form parameters to a configured URL on a worker thread and hands the reply to a listener
 * as a JSONObject, a JSONArray or an error message. getJson checks its inputs, builds the thread
 * and pushes it to ConnectionManager, and cancel interrupts a thread and reports it completed
 * there. The listener's callbacks run on that worker thread, not on the UI thread.
 */
package com.example.mydemo.rpc;

import android.annotation.SuppressLint;
import android.util.Log;

import com.example.mydemo.app.AppContext;
import com.example.mydemo.utils.UrlConfigUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RpcUtils{
	/**
	 * Exactly one of the three methods is called for a request that reaches the parsing stage;
	 * callers must switch threads themselves before touching views.
	 */
	public interface OnHttpResultListener{
		void onDataLoaded(JSONObject jsonObject);
		void onDataLoaded(JSONArray jsonArray);
        void onDataError(String errorMessage);
	}
	
	private OnHttpResultListener httpResultListener;
	public RpcUtils(OnHttpResultListener httpResultListener){
		this.httpResultListener = httpResultListener;
	}
	
	/**
	 * Throws before building a thread when params or appContext is null; the thread is returned
	 * but not started here.
	 */
	public Thread getJson(final AppContext appContext, final List params, 
                          final String url, final String sessionID)  throws Exception{
		if(params == null){
			throw new Exception("lineURLParam对象不能是空的！");
        }
		if(appContext == null){
			throw new Exception("appContext对象不能是空的！");
        }

		Thread newThread = new Thread(){
			@SuppressLint("NewApi")
            @Override
			public void run(){
				ResultInfo resultInfo = new ResultInfo();

				// url is a key mapped through UrlConfigUtil; a null result goes to the else branch
				// and reports "state_json_err".
				String uriAPI = UrlConfigUtil.getUrl(url);
				HttpResponse httpResponse = null;
				String result = "";
				Log.i(getName(), "请求的路径是-------" + uriAPI);

				if(uriAPI != null){
					HttpPost httpRequest = new HttpPost(uriAPI);

                    // The cookie is added only for a non-null, non-empty session id.
                    if (sessionID != null && !sessionID.equals("")){
                        httpRequest.setHeader("Cookie", "jsessionid=" + sessionID);
                    }

                    try{
                        // If encoding fails the request is still sent, without a body.
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    } catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }

                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        // Both connect and read waits are limited to 20000 ms, so a stalled server
                        // fails into the IOException branch after 20 seconds.
                        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
                        // set timeout 请求服务器等待20000毫秒
                        httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
                        httpResponse = httpClient.execute(httpRequest);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        resultInfo.setState("网络连接错误，请检查网络");
                        httpResultListener.onDataError("网络连接错误，请检查网络");
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultInfo.setState("网络连接错误，请检查网络");
                        httpResultListener.onDataError("网络连接错误，请检查网络");
                    }

                    // Only a 200 reply is parsed; a network failure leaves httpResponse null and
                    // skips this block.
                    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        try {
                            result = EntityUtils.toString(httpResponse.getEntity());
                            // A literal "null" body is accepted as an empty array and not parsed.
                            if (result.equalsIgnoreCase("null\n")){
                                resultInfo.setState("state_ok");
                                resultInfo.setJsonArray(null);
                            } else {
                                // The body is tried as an object first; a JSONException falls
                                // through to parsing it as an array.
                                JSONObject jsonObject = new JSONObject(result);
                                resultInfo.setState("state_ok");
                                resultInfo.setJsonObject(jsonObject);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            resultInfo.setState("state_json_err");
                            httpResultListener.onDataError("网络连接错误，请检查网络");
                        } catch (IOException e) {
                            e.printStackTrace();
                            resultInfo.setState("state_json_err");
                            httpResultListener.onDataError("网络连接错误，请检查网络");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                resultInfo.setState("state_ok");
                                resultInfo.setJsonArray(jsonArray);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                resultInfo.setState("state_json_err");
                                httpResultListener.onDataError("网络连接错误，请检查网络");
                            }
                        }
                    }

                    // A successful object takes precedence; otherwise the array is delivered,
                    // which is null for the "null" body.
                    if (resultInfo.getState() == "state_ok"){
                        if(resultInfo.getJsonObject() != null){
                            httpResultListener.onDataLoaded(resultInfo.getJsonObject());
                        } else{
                            httpResultListener.onDataLoaded(resultInfo.getJsonArray());
                        }
                    } else if (resultInfo.getState() == null){
                        // The catches above have reported their own errors; only a reply that is
                        // not 200 is reported here.
                        httpResultListener.onDataError(resultInfo.getState());
                    }
                    ConnectionManager.getInstance().didComplete(this);
                } else {
                    resultInfo.setState("state_json_err");
                    httpResultListener.onDataError(resultInfo.getState());
                }
            }
		};
		ConnectionManager.getInstance().push(newThread);
		return newThread;
	}
	
	/**
	 * A thread that is already interrupted or null is left alone, so repeated cancels do nothing
	 * more.
	 */
	public void cancel(Thread t){
		if(t != null && !t.isInterrupted()){
			t.interrupt();
			ConnectionManager.getInstance().didComplete(t);
		}
	}
}
