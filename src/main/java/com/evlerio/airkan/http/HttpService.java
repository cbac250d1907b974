/*
 * Runs a bound Android service that lets clients share one HTTP session and rewrite urls through
 * UrlHelper. onBind hands each client an HttpServiceImpl binder stub. openSession counts the
 * client in the static refCount and starts UrlHelper and HttpSession once, guarded by running.
 * releaseSession and closeSession post their work to handler, so it runs on that handler's thread
 * after the binder call has already returned 0. The session is stopped when the count reaches zero
 * or when the service is unbound.
 */
package com.evlerio.airkan.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpService extends Service {
	private static final String TAG = "HttpService";
	
	/**
	 * Guards startSession and stopSession, so repeated opens or stops do nothing beyond tracing.
	 */
	boolean running;
	/**
	 * Set by startSession; stopSession leaves it as is, while reset and onCreate clear it.
	 */
	HttpSession session;
	
	// Number of clients that currently hold an open session
	private static int refCount = 0;
	
	/**
	 * Rewrites one url through UrlHelper with this service as the context. Unlike formatUrlList,
	 * it does not check isSupported and does not update the session's url map; the session serves
	 * the url's file as shared.
	 */
	private String rewriteUrl(String url) {
		HttpSession.share(url);
		return UrlHelper.formatUrl(this, url);
	}
	
	private static HttpSession getSession(HttpService instance) {
		return instance.session;
	}
	
	private void reset() {
		running = false;
		session = null;
	}
	
	/**
	 * Starts UrlHelper before creating and starting HttpSession, then marks the service running;
	 * it returns 0 whether or not it did any work.
	 */
	private int startSession() {
		
		if (running) {
			Logger.trace();
			return 0;
		}
		
		UrlHelper.start(this);

		Logger.trace();
		session = new HttpSession();
		HttpSession.start();
		running = true;
		return 0;
	}
	
	/**
	 * Built when the service object is built, so runnables posted here run on the looper of that
	 * thread rather than on the binder thread that made the call.
	 */
	private Handler handler = new Handler();
	
	private int logCloseState() {
		if (!running) {
			Logger.trace();
			return 0;
		}
		
		Logger.debug("HttpService", "to close http session");
		return 0;		
	}
	
	/**
	 * Stops HttpSession and then UrlHelper, the reverse of the order startSession starts them;
	 * when not running it only traces.
	 */
	final int stopSession() {

		if (!running) {
			Logger.trace();
			return 0;
		}
		
		Logger.trace();
		HttpSession.stop();		
		UrlHelper.stop();
		running = false;
		Logger.trace();
		return 0;
	}

	public class HttpServiceImpl extends IHttpService.Stub {

		@Override
		public final String formatUrl(final String url) throws RemoteException {
			return rewriteUrl(url);
		}
		
		@Override
		public final int closeSession() throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					logCloseState();
				}
			});
			return 0;
		}

		/**
		 * Example: [a, b, c] with a and c supported becomes [a, c]; renamed to [a', c'] and mapped
		 * a'→a, c'→c; formatted to [fa, fc]; the result is [fa, b, fc].
		 */
		@Override
		public final List<String> formatUrlList(final List<String> urlList) {
					
			ArrayList<String> list = new ArrayList<String> ();
			for (String url : urlList) {
				if (UrlHelper.isSupported(url)) {
					list.add(url);
				} 
			}
			
			// Relies on renameUrls returning one name per input, in the same order, since
			// list.get(i) pairs each name with its original.
			ArrayList<String> renameedList = UrlHelper.renameUrls(list);
						
			Map<String, String> map = new HashMap<String, String>();
			
			Logger.trace();
			// Map each renamed url back to its original url
			for (int i = 0; i < renameedList.size(); ++i) {
				map.put(renameedList.get(i), list.get(i));
			}
			
			HttpSession.setUrlMap(map);
			
			List<String> formatedUrlList = UrlHelper.formatUrls(HttpService.this, renameedList);
			List<String> resultUrlList = new ArrayList<String>();
			// Replace supported urls in their original order, keep the others unchanged
			for (String url : urlList) {
				if (UrlHelper.isSupported(url)) {
					// Takes formatted urls from the front, so formatUrls must return at least one
					// entry per supported url, and isSupported must answer the same as in the
					// first loop.
					resultUrlList.add(formatedUrlList.remove(0));
				} else {
					resultUrlList.add(url);
				}
			}
			
			Logger.trace();
			
			return resultUrlList;
		}
		
		@Override
		public final int openSession() throws RemoteException {
			refCount += 1;
			return HttpService.this.startSession();
		}

		@Override
		public final int releaseSession() throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Stop the session once the last client has released it
					if (1 <= refCount)
						refCount -= 1;
					if (refCount == 0) HttpService.this.stopSession();			
				}			
			});
			return 0;
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onBind");
		return new HttpServiceImpl();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onUnbind");
		
		// Stops the session whatever refCount holds; returning false means later binds call onBind
		// again rather than onRebind.
		stopSession();
		
		return false;
	}
	
	@Override
	public void onCreate() {
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onCreate");
		
		running = false;
		session = null;
		
		super.onCreate();
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onCreate done");
	}
	
	@Override
	public void onDestroy() {
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onDestroy");
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onStart");
		super.onStart(intent, startId);
		Logger.debug(TAG, " ==  ==  ==  ==  ==  == > onStart done.");
	}
}
