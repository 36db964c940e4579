/*
 * Sends SOAP 1.1 requests with the ksoap2 library, either blocking the caller or running on a
 * background thread and handing the result to a callback. callWebService does the actual work: it
 * turns a parameter map into request properties, adds a session cookie when one is set, and
 * returns the response, or null when anything fails. The three asynchronous entry points each wrap
 * the call in a WSHelper Runnable. callWS starts a new tracked thread, callWSSingleThread queues
 * the task on one shared executor, and checkNetAndCallWS first checks the network. All of them
 * share static state: the session id, the thread list and the executor.
 */
package com.brirolor.ws;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.util.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * WebServices 帮助类 提供：1).带返回值的静态调用方法，callWebService
 * 2).异步访问WebService的方法，callWS
 */
public class WSHelper implements Runnable {

	private final static String TAG = "WSHelper";

	/**
	 * 网络访问超时时长，单位：毫秒
	 */
	private static final int ACCESS_TIMEOUT = 15 * 1000;

	/**
	 * Shared by every request made through this class. Once set, it is sent with each call as the
	 * ASP.NET_SessionId cookie, and setting it to null stops the cookie from being sent.
	 */
	private static String sessionId;
	// 单线程
	private static ExecutorService pool = Executors.newSingleThreadExecutor();

	/**
	 * Only callWS adds threads here. A thread stays in the list after it finishes, until
	 * stopAllThread clears the list.
	 */
	private static List<Thread> list = new ArrayList<Thread>();

	public static void setSessionId(String sessionId) {
		WSHelper.sessionId = sessionId;
	}

	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * callWebService
	 * 
	 * @param namespace
	 *            命名空间 http://www.IP地址或域名/
	 * @param methodName
	 *            WebServices方法名
	 * @param url
	 *            WebServices访问地址 http://www.IP地址或域名/dir/Service.asmx
	 * @param params
	 *            WebServices参数 Map对象
	 * @return WebService返回结果，Object类型，需异常捕获
	 */
	public static Object callWebService(String namespace, String methodName,
			String url, Map<String, Object> params) {

		// 封装请求Action
		String soapAction = namespace + methodName;

		// Logs at error level on every call, parameters included.
		Log.e(TAG, "#开始调用WebServices → nameSpace= " + namespace
				+ "; methodName= " + methodName + " url= " + url
				+ "; params= " + params);

		// 1.创建设置请求参数
		SoapObject request = new SoapObject(namespace, methodName);

		// 2.创建SoapSerializationEnvelope 对象，同时指定soap版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		// Setting dotNet to true puts the property elements in the style .NET .asmx services
		// expect. Without it the server may not bind the parameters.
		envelope.dotNet = true;
		envelope.bodyOut = request;

		// 4.设置需调用WebServices的参数
		if (params != null && !params.isEmpty()) {
			// Properties are added in the map's iteration order, so the order of the request
			// elements follows the kind of Map the caller passes in.
			Iterator<Map.Entry<String, Object>> iterto = params.entrySet()
					.iterator();
			while (iterto.hasNext()) {
				Map.Entry<String, Object> entry = iterto.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}

		// Uses a 15000 ms timeout; a call that exceeds it throws and is caught below.
		HttpTransportSE transSE = new HttpTransportSE(url, ACCESS_TIMEOUT);
		transSE.debug = true;

		Object object = null;
		List<HeaderProperty> headerList = null;
		try {
			// Without a session id, headerList stays null and the request carries no extra
			// headers.
			if (sessionId != null) {
				headerList = new ArrayList<HeaderProperty>();
				headerList.add(new HeaderProperty("Cookie", "ASP.NET_SessionId="
						+ sessionId));
			}
			// Any exception from the transport or from reading the response is printed and
			// swallowed. The method then returns null, so callers cannot tell a failure apart from
			// an empty response.
			transSE.call(soapAction, envelope, headerList);
			object = envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e(TAG, "###WebServices → result = " + object);
		return object;
	}

	/**
	 * 参数类
	 */
	public static class WSParams {
		/**
		 * These fields are public and mutable, and run reads them only when the task executes. A
		 * change made after submission but before execution is therefore what gets sent.
		 */
		public String nameSpace;
		public String methodName;
		public String url;
		public Map<String, Object> params;

		/**
		 * 参数类
		 * 
		 * @param nameSpace
		 * @param methodName
		 * @param url
		 * @param params
		 */
		public WSParams(String nameSpace, String methodName, String url,
				Map<String, Object> params) {
			this.nameSpace = nameSpace;
			this.methodName = methodName;
			this.url = url;
			this.params = params;
		}
	}

	/**
	 * 回调接口
	 */
	public interface WSCallBack {
		/**
		 * Called on the worker thread, not the Android UI thread, and result may be null.
		 */
		public void callBack(Object result);
	}

	/**
	 * 访问WebService
	 * 
	 * @param ps
	 *            WSParams 参数类
	 * @param callback
	 *            WSCallBack WebService回调接口
	 */
	public static void callWS(WSParams ps, WSCallBack callback) {

		// Each call starts a fresh thread with no limit on how many run at once.
		Thread thread = new Thread(new WSHelper(ps, callback));
		list.add(thread);
		thread.start();
	}

	/**
	 * Only threads started by callWS are interrupted. Tasks queued through callWSSingleThread and
	 * threads from checkNetAndCallWS are not tracked.
	 */
	public static void stopAllThread() {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).interrupt();
			}
		}
		list.clear();
	}

	/**
	 * 访问WebService
	 * 
	 * @param ps
	 *            WSParams 参数类
	 * @param callback
	 *            WSCallBack WebService回调接口
	 */
	public static void callWSSingleThread(WSParams ps, WSCallBack callback) {
		// The single worker thread runs queued tasks one at a time in submission order, so a slow
		// call delays every call behind it.
		pool.execute(new WSHelper(ps, callback));
	}

	/**
	 * 检查网络和访问WebService
	 * 
	 * @param context
	 *            Context 上下文
	 * @param ps
	 *            WSParams 参数类
	 * @param callback
	 *            WSCallBack WebService回调接口
	 * @return true or false
	 */
	public static boolean checkNetAndCallWS(Context context, WSParams ps,
			WSCallBack callback) {
		boolean b = false;
		// When there is no network, it shows a toast and returns false without contacting the
		// service or invoking the callback.
		if (NetUtil.checkNetwork(context)) {
			// This thread is not added to list.
			new Thread(new WSHelper(ps, callback)).start();
			b = true;
		} else {
			Toast.makeText(context, R.string.wang_luo_bu_ke_yong,
					Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	private WSParams mPs;
	private WSCallBack mCallback;

	private WSHelper(WSParams ps, WSCallBack callback) {
		mPs = ps;
		mCallback = callback;
	}

	@Override
	public void run() {

		try {

			// Blocks this worker thread until the response arrives or the timeout passes.
			Object obj = callWebService(mPs.nameSpace, mPs.methodName, mPs.url,
					mPs.params);

			// An exception thrown by the callback is caught and logged by the catch below.
			if (mCallback != null) {
				mCallback.callBack(obj);
			}

		} catch (Exception e) {
			Log.e(TAG, "WebService callback failed", e);
		}
	}

	/**
	 * 过滤webservice响应值
	 * 
	 * @param value
	 * @return
	 */
	public static String filterValue(Object value) {
		// Normalizes an empty result to null. For example, null stays null, "" and "anyType{}"
		// (the text of an empty ksoap2 value) become null, and "42" is returned as "42".
		String _value = null;
		if (value != null) {
			_value = value.toString();
			if ("".equals(_value) || "anyType{}".equals(_value)) {
				_value = null;
			}
		}
		return _value;
	}

}
