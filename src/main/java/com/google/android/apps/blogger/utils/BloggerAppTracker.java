/*
 * Sends Google Analytics events through EasyTracker for Blogger app actions, marking each as a
 * success or a failure and labelling it with a numeric code. Callers share one lazily created
 * instance from getInstance. startTracker binds EasyTracker to the activity's application context
 * before reporting the activity start, and stopTracker reports its stop. Most event methods pass
 * an exception and a code to trackEvent, which takes the category from whether an exception is
 * present and the label from the code.
 */
package com.google.android.apps.blogger.utils;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.blogger.service.methods.ErrorCode;
import com.google.api.client.http.HttpResponseException;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;

/**
 *  Universal Google analytics tracking
 */
public class BloggerAppTracker {

	private static BloggerAppTracker sBloggerAppTracker;

	private static final String CATEGORY_FAIL = "Android failed action";
	private static final String CATEGORY_BLOGGER = "Blogger android action";

	private static final String ACTION_FETCH_BLOGS = "Fetch blogs";
	private static final String ACTION_VIEW_BLOG = "View blog";
	private static final String ACTION_SHARE_POST = "Share post";
	private static final String ACTION_ATTACH_PHOTO = "Attach photo";
	private static final String ACTION_SAVE_POST = "Save post";
	private static final String ACTION_PUBLISH_POST= "Publish post";
	private static final String ACTION_DELETE_POST = "Delete post";
	private static final String ACTION_ATTACH_LOCATION = "Attach location";
	private static final String ACTION_AUTO_WEB_LOGIN = "Auto web log in";

	public static final String LOCATION_FETCHING_FAILED = "Location fetching failed";

	public static BloggerAppTracker getInstance() {
		if (sBloggerAppTracker == null) {
			sBloggerAppTracker = new BloggerAppTracker();
		}
		return sBloggerAppTracker;
	}

	public void startTracker(Activity activity){
		EasyTracker.getInstance().setContext(activity.getApplicationContext());
		EasyTracker.getInstance().activityStart(activity);
	}

	public void stopTracker(Activity activity){
		EasyTracker.getInstance().activityStop(activity);
	}

	public void trackEventFetchBlogs(Exception ex, int statusCode){
		trackEvent(ex, ACTION_FETCH_BLOGS, statusCode);
	}

	public void trackEventViewBlog(Exception ex, int numberPosts){
		trackEvent(ex, ACTION_VIEW_BLOG, numberPosts);
	}

	/**
	 * Only ErrorCode.EMPTY counts as a failure. Any other value, including error-like ones, is
	 * sent under the success category. The label is the value as text, and the event value is 0.
	 */
	public void trackEventShare(int value){
		String category = CATEGORY_BLOGGER;
		String message = Integer.toString(value);
		if(value == ErrorCode.EMPTY)
			category = CATEGORY_FAIL;
		if(category != null && message != null)
			EasyTracker.getTracker().sendEvent(category, ACTION_SHARE_POST, message, 0L);
	}

	/**
	 * The code comes from the exception rather than from a parameter, so a null exception gives
	 * the label "200". The photo count is sent as the event value instead of 0.
	 */
	public void trackEventAttachPhoto(Exception ex, long numberOfPhotos){
		int value = getErrorStatusCode(ex);
		String category = getCategory(ex);
		String message = getMessage(ex, value);
		if(category != null && message != null)
			EasyTracker.getTracker().sendEvent(category, ACTION_ATTACH_PHOTO, message, numberOfPhotos);
	}

	public void trackEventSavePost(Exception ex, int statusCode){
		trackEvent(ex, ACTION_SAVE_POST, statusCode);
	}

	public void trackEventPublishPost(Exception ex, int statusCode){
		trackEvent(ex, ACTION_PUBLISH_POST, statusCode);
	}

	public void trackEventDeletePost(Exception ex, int statusCode){
		trackEvent(ex, ACTION_DELETE_POST, statusCode);
	}
	
	/**
	 * Unlike the other post actions, the status code is derived from the exception here. A null
	 * exception therefore reports "200" under the success category.
	 */
	public void trackEventAttachLocation(Exception ex){
		int statusCode = getErrorStatusCode(ex);
		trackEvent(ex, ACTION_ATTACH_LOCATION, statusCode);
	}
	
	/**
	 * The category depends on the code, not on the exception. An exception passed with code 200 is
	 * still filed as a success, and any code other than 200 is filed as a failure even when ex is
	 * null.
	 */
	public void trackEventAutoWebLogIn(Exception ex, int code){
		String category = CATEGORY_BLOGGER;
		if(code != HttpStatus.SC_OK)
			category = CATEGORY_FAIL;
		String message = getMessage(ex, code);
		if(category != null && message != null)
			EasyTracker.getTracker().sendEvent(category, ACTION_AUTO_WEB_LOGIN, message, 0L);
	}
	
	private void trackEvent (Exception ex, String action, int code){
		String category = getCategory(ex);
		String message = getMessage(ex, code);
		if(category != null && action != null && message != null)
			EasyTracker.getTracker().sendEvent(category, action, message, 0L);
	}

	// for the unknown error code 1001 append the error message, else - only the code
	private String getMessage(Exception ex, int code) {
		// For example, code 404 gives "404". ErrorCode.UNKNOWN with an exception whose message is
		// "timeout" gives the code, a space, then "timeout". ErrorCode.UNKNOWN without an
		// exception gives only the code.
		String message;
		if(code == ErrorCode.UNKNOWN && ex != null)
			message = code + " " + ex.getMessage();
		else message = Integer.toString(code);
		return message;
	}

	// if ex==null, category CATEGORY_BLOGGER, else CATEGORY_FAIL
	private String getCategory(Exception ex) {
		String category;
		if (ex != null)
			category = CATEGORY_FAIL;
		else
			category = CATEGORY_BLOGGER;
		return category;
	}

	// if ex!=null, determine HTTP_Response status Code
	private int getErrorStatusCode(Exception ex) {
		int statusCode;
		// HttpResponseException is checked first so that server errors keep their real HTTP
		// status. UnknownHostException and SocketException both map to NO_CONNECTIVITY. Any
		// exception type not listed becomes UNKNOWN, which later makes getMessage add the
		// exception text.
		if (ex == null)
			statusCode = HttpStatus.SC_OK;
		else if (ex instanceof HttpResponseException)
			statusCode = ((HttpResponseException) ex).getStatusCode();
		else if (ex instanceof UnknownHostException
				|| ex instanceof SocketException) {
			statusCode = ErrorCode.NO_CONNECTIVITY;
		} else if (ex instanceof NoHttpResponseException)
			statusCode = ErrorCode.EMPTY;
		else
			statusCode = ErrorCode.UNKNOWN;
		return statusCode;
	}
}
