/*
 * Holds one process-wide Volley request queue and image loader, and turns failed API responses
 * into a NetworkTimeTask run, access-key renewal with a replay, or an error dialog. getInstance
 * builds the queue, a disk-backed image cache and the ImageLoader on its first call. Callers then
 * add requests, optionally tagged, and can later cancel them by tag. BitmapLruCache is a separate
 * in-memory bitmap cache sized in kilobytes that also looks up size-qualified keys.
 * handleVolleyError reads a map of error details and parses the server's JSON error body to pick a
 * branch.
 */
package com.syvotec.linxgames.rest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.rest.api.VolleyApiError;
import com.syvotec.linxgames.rest.ssl.SslHttpStack;
import com.syvotec.linxgames.services.NetworkTimeTask;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.ui.activities.IntroScreenActivity1;
import com.syvotec.linxgames.utilities.AsyncTaskExecutionHelper;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.Logger;

import java.util.ArrayList;
import java.util.Map;

public class VolleySingleton {

	private RequestQueue mRequestQueue;
	BitmapLruCache imageCache;
	private ImageLoader mImageLoader;

	private static VolleySingleton mInstance = null;

	/* Disk Cache */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	public static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	public static int DISK_IMAGECACHE_QUALITY = 70;
	private DiskLruImageCache diskLruImageCache;

	/**
	 * Runs only once, from getInstance, so the queue, disk cache and loader are created together.
	 */
	private VolleySingleton(Context context) {
		mRequestQueue = Volley.newRequestQueue(context, new SslHttpStack(false));

		if (CoreApplication.DEBUGGABLE) {
			/* To enable Volley logs */
			VolleyLog.DEBUG = true;
		}

		if (getDiskLruImageCache() == null) {
			// The disk cache is named after the application package and given a size of 1024 *
			// 1024 * 10 = 10,485,760, with JPEG compression at quality 70.
			setDiskLruImageCache(new DiskLruImageCache(context,
					context.getApplicationContext().getPackageName(), DISK_IMAGECACHE_SIZE,
					DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY));
		}
		// The disk cache, not BitmapLruCache, backs the ImageLoader, so images fetched through
		// getImageLoader are stored there.
		mImageLoader = new ImageLoader(mRequestQueue, getDiskLruImageCache());
	}

	/**
	 * Method returns the BitmapLruCache reference
	 *
	 * @return
	 */
	public BitmapLruCache getImageCache() {
		return imageCache;
	}

	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static VolleySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Adds new request to queue
	 *
	 * @param req
	 * @param tag Identifier which can be used to cancel a request
	 * @param <T>
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// This tag is what cancelRequests later matches against.
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	/**
	 * Adds new request to queue, tag can be null
	 *
	 * @param req
	 * @param <T>
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		// The URL and tag are only logged; the request is queued with whatever tag it already
		// carries, possibly none.
		if (req != null)
			Logger.f("LINX", "<URL> " + req.getUrl() + " <TAG> " + req.getTag());
		getRequestQueue().add(req);
	}

	/**
	 * Cancel requests which are tagged with <tag>
	 *
	 * @param tag
	 */
	public void cancelRequests(String tag) {
		if (mRequestQueue != null) {
			Logger.d("Cancelling tasks with TAG: " + tag);
			// Volley compares tags by reference, so this cancels only requests tagged with this
			// same String object, not merely an equal one.
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * Cancel requests which are tagged with <tags>
	 *
	 * @param tags
	 */
	public void cancelRequests(String[] tags) {
		// Each tag is cancelled separately, and an empty array cancels nothing.
		for (int i = 0; i < tags.length; i++) {
			cancelRequests(tags[i]);
		}
	}

	public DiskLruImageCache getDiskLruImageCache() {
		return diskLruImageCache;
	}

	public void setDiskLruImageCache(DiskLruImageCache diskLruImageCache) {
		this.diskLruImageCache = diskLruImageCache;
	}

	/**
	 * In-memory bitmap cache whose capacity and entry sizes are both counted in kilobytes.
	 */
	public static class BitmapLruCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		public BitmapLruCache() {
			this(getDefaultLruCacheSize());
		}

		public BitmapLruCache(int sizeInKiloBytes) {
			super(sizeInKiloBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Kilobytes of pixel data; for example 400 row bytes times a height of 100 gives 40000
			// / 1024 = 39. Integer division makes bitmaps under 1024 bytes count as 0.
			return (value.getRowBytes() * value.getHeight()) / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			Logger.f("preview", "getBitmap " + url);
			return get(url);
		}

		/**
		 * Tries the size-specific key first; for example w=200, h=100 and url "a.png" give
		 * "#W200#H100a.png". On a miss it takes the first cached key containing the url, of any
		 * size, in snapshot order. Reading from the snapshot copy leaves the cache's recency order
		 * unchanged.
		 */
		public Bitmap getBitmapWithSize(String url, int w, int h) {
			String cachedUrl = "#W" + w + "#H" + h + url;
			Bitmap b = null;
			Logger.f("preview", "getBitmap " + cachedUrl);
			b = get(cachedUrl);
			if (b == null) {
				Map<String, Bitmap> snapshots = snapshot();
				Object[] keys = snapshots.keySet().toArray();
				for (Object keyObj : keys) {
					String key = keyObj.toString();
					if (key.contains(url)) {
						b = snapshots.get(key);
						break;
					}
				}
			}
			return b;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			Logger.f("preview", "putBitmap " + url + " bitmap " + (bitmap != null));
			// LruCache rejects null values, so null bitmaps are simply not stored.
			if (bitmap != null)
				put(url, bitmap);
		}

		// Returns a cache size of one eighth of the maximum heap, in kilobytes.
		public static int getDefaultLruCacheSize() {
			// For example, a 64 MB heap gives 65536 KB, and one eighth of that is 8192 KB.
			final int maxMemory = (int) (Runtime
					.getRuntime().maxMemory() / 1024);

			final int cacheSize = maxMemory / 8;
			return cacheSize;
		}

	}

	public enum METHODS {
		GET, POST, PUT
	};

	/**
	 * Expects the tag, method name, message, VolleyError, show-dialog flag, dialog actions and
	 * original request under the Constants keys, and does nothing if the activity or map is null.
	 * The flag is unboxed, so if it is absent the outer catch logs the exception and no dialog
	 * appears.
	 */
	public static void handleVolleyError(final Activity activity, Map<String, Object> data) {
		String TAG = "linxgames", method = "handleVolleyError";
		if (data != null && activity != null) {
			try {
				TAG = (String) data.get(Constants.KEY_TAG);
				method = (String) data.get(Constants.KEY_METHOD);
				String errorMsg = (String) data.get(Constants.KEY_ERRMSG);
				VolleyError error = (VolleyError) data.get(Constants.KEY_VOLLEYERR);
				boolean showDialogWhenNoErrorMsg =
						(boolean) data.get(Constants.KEY_SHOWDIALOG);
				ArrayList<DialogUtil.DialogAction> action =
						(ArrayList<DialogUtil.DialogAction>) data.get(Constants.KEY_ACTION);
				final Map<String, Object> request = (Map<String, Object>) data.get(Constants.KEY_REQUEST);

				// The server's error body is expected as JSON in the returned error's localized
				// message. If parsing fails, the inner catch logs it and the message handling
				// below still runs.
				VolleyError volleyError = Logger.logVolleyError(TAG, method, error);
				String errorCode = null;
				if (volleyError != null && !TextUtils.isEmpty(volleyError.getLocalizedMessage())) {
					try {
						// TAG is reassigned above, so it is copied into a final local that the
						// anonymous listeners can capture.
						final String tag = TAG;
						Logger.f(TAG, "<volleyError> " + volleyError.getLocalizedMessage());
						VolleyApiError errorObj = new Gson().fromJson(volleyError.getLocalizedMessage(),
								VolleyApiError.class);
						if (errorObj != null)
							errorCode = errorObj.getError();
						Logger.f(TAG, "<error> " + errorObj + " <errorMsg> " + errorMsg);
						if (errorCode != null) {
							// Codes not listed here fall through to the generic message and dialog
							// below.
							switch (errorCode) {
								case "stale":
									// NetworkTimeTask gets the original request, and the dialog is
									// suppressed while the method carries on to the message
									// handling below.
									AsyncTaskExecutionHelper.executeParallel(new NetworkTimeTask(activity, request), null);
									showDialogWhenNoErrorMsg = false;
									break;
								// Each of these codes triggers key renewal instead of the dialog,
								// and the return skips the rest of the method.
								case "no-auth-header":
								case "invalid-access-key":
								case "invalid-date-format":
								case "unrecognized-method":
								case "missing-data-header":
								case "unmatched-signature":
								case "undefined":
								case "invalid-auth":
									showDialogWhenNoErrorMsg = false;
									Response.Listener<String> responseListener = new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											Logger.f(tag, "renewAccessKey: response received");
											RestUtil.saveAccountAuthResponse(response);
											// The game-server socket is closed and reopened after
											// the new credentials are saved and before the
											// original request is replayed.
											GameConnectionManager.getInstance(activity).closeConnection(GameConnectionManager.ConnectionModes.GAME_SERVER);
											GameConnectionManager.getInstance(activity).createNewConnection(GameConnectionManager.GAME_SERVER_ADDRESS, GameConnectionManager.GAME_SERVER_PORT, GameConnectionManager.ConnectionModes.GAME_SERVER);
											RestUtil.processRequest(request, tag, activity);
										}
									};
									Response.ErrorListener errorListener = new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											Logger.logVolleyError(tag,
													"renewAccessKey", error);

											// If renewal fails, a session-expired dialog is shown;
											// its OK logs out, clears preferences, closes the
											// socket and returns to the intro screen.
											try {
												ArrayList<DialogUtil.DialogAction> action = new ArrayList<DialogUtil.DialogAction>();
												action
														.add(new DialogUtil.DialogAction(
																DialogUtil.DialogActions.NEUTRAL,
																activity.getString(R.string.btn_ok),
																new Runnable() {
																	@Override
																	public void run() {
																		LoginManager.getInstance().logOut();
																		FileUtils.clearSharedPref(activity);
																		GameConnectionManager.getInstance(activity).closeConnection(GameConnectionManager.ConnectionModes.GAME_SERVER);
																		Intent intent = new Intent(
																				activity,
																				IntroScreenActivity1.class);
																		
																		// NEW_TASK with CLEAR_TASK makes the intro screen
																		// the root of a fresh task, so Back cannot return to
																		// the signed-out screens.
																		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
																		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
																		activity.startActivity(intent);
																		activity
																				.finish();
																	}
																}));
												DialogUtil.showErrorDialog(
														activity,
														activity.getString(R.string.app_name),
														activity.getString(R.string.err_session_expd),
														action);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									RestUtil.checkSessionExpiration(activity, responseListener, errorListener);
									return;

							}
						} else if (!TextUtils.isEmpty(errorObj.getErrorMsg()) &&
								errorObj.getErrorMsg().equals("email")) {
							// Reached only when the body has no error code and its error_msg is
							// "email".
							errorMsg = activity.getString(R.string.err_no_email);
						}
					} catch (Exception e) {
						Logger.e(TAG, method + "-Exception: ", e);
					}
				}
				// Without a message from the caller, the relogin text is used; debug builds append
				// the error code, which reads "null" when none was parsed.
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = activity
							.getString(R.string.err_game_generic_relogin);
					if (CoreApplication.DEBUGGABLE) {
						errorMsg += errorCode;
					}
				}
				Logger.f(TAG, "<errorMsg> " + errorMsg);
				// The dialog shows only if the caller asked for it and neither the stale branch
				// nor the auth branch cleared the flag.
				if (showDialogWhenNoErrorMsg) {
					DialogUtil.showSimpleDialogWithOptions(activity,
							activity.getString(R.string.app_name), errorMsg, action);
				}
			} catch (Exception e) {
				Logger.e(TAG, method + "-Exception: ", e);
			}
		}
	}

}
