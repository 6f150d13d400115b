/*
 * Base for the proxy singletons. It holds a Context and declares the callback interfaces the
 * proxies use to report results.
 */
package com.zalneno.smw.proxy;

import android.content.Context;

public abstract class BaseProxy {
	
	private static final String TAG = "BaseProxy";
	
	public static final String INTENT_INVALID_TOKEN= "com.zalneno.cityapi.intent.action.INVALID_TOKEN";
	
	protected Context mContext;
	
	/**
	 * Keeps the application context of the argument; a null context leaves mContext null.
	 */
	protected BaseProxy(Context context){
		if(context != null)
		this.mContext = context.getApplicationContext();
	}
	
	public static interface ProxyCallback {
		public void onInitialized();
		public void onError(int errorCode);
	}
	
	/**
	 * Both helpers skip the call when the callback is null.
	 */
	protected void callOnError(ProxyCallback cb, int errorCode){
		if(cb != null)
		cb.onError(errorCode);
	}
	
	protected void callOnInitialized(ProxyCallback cb){
		if(cb != null)
		cb.onInitialized();
	}

	
	protected abstract void initialize();
	
	public static interface DefaultGenericRequestCallback<T>{
		public void onSuccess(T data);
		public void onFail(String errorCode, String errorMsg);
	}
	public static interface DefaultRequestCallback{
		public void onSuccess(String data);
		public void onFail(String errorCode, String errorMsg);
	}
}
