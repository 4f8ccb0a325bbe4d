/*
 * Runs Blogger network operations in a started background service, one at a time. Each start
 * intent is queued in mTaskQueue after markExecutionInProgress checks it and, for requests naming
 * a post, writes a publishing, saving or deleting status to that post's row. executePendingTasks
 * dequeues an intent only while mPendingOps is empty, and handleIntent turns its req_type into a
 * Method that is recorded by req_id and executed. When the Method calls back onOperationComplete,
 * the result goes to AppSession, event tracking and user notifications, the entry leaves
 * mPendingOps, and the next queued intent starts. With nothing left, the service turns off
 * automatic sync and stops itself unless the post list activity is running.
 */
package com.google.android.apps.blogger.service;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.apps.blogger.PostNavActivity;
import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.PlacesList;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.service.methods.BlogsGet;
import com.google.android.apps.blogger.service.methods.Method;
import com.google.android.apps.blogger.service.methods.MethodListener;
import com.google.android.apps.blogger.service.methods.PhotoUpload;
import com.google.android.apps.blogger.service.methods.PlacesGet;
import com.google.android.apps.blogger.service.methods.PostDelete;
import com.google.android.apps.blogger.service.methods.PostPublish;
import com.google.android.apps.blogger.service.methods.PostsGet;
import com.google.android.apps.blogger.utils.BloggerAppTracker;
import com.google.android.apps.blogger.utils.Preferences;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Service implementation for certain blogger tasks that need to run in the
 * background.
 */
public class BloggerService extends Service implements MethodListener {
    /**
     * Operations currently running, keyed by the intent's req_id; a non-empty map keeps
     * executePendingTasks from starting another. ConcurrentHashMap rejects null keys, so every
     * request intent needs a req_id.
     */
    private final Map<String, Method> mPendingOps = new ConcurrentHashMap<String, Method>();
    /**
     * Start intents waiting to run, in arrival order; executePendingTasks takes them from the
     * head.
     */
    private final Queue<Intent> mTaskQueue = new ConcurrentLinkedQueue<Intent>();
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Set once a photo upload has posted the ongoing upload notification, so a following publish
     * does not post it again; showNotification clears it.
     */
    boolean mUploadNotificationActive;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mNotificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // The ongoing upload notification uses its string resource id as notification id;
        // cancelling it here keeps it from outliving the service.
        mNotificationManager.cancel(R.string.notification_post_publishing);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startExec(intent, startId);
        // START_STICKY lets the system restart the service with a null intent; startExec queues
        // nothing for it and goes straight to the idle check.
        return START_STICKY;
    }

    /**
     * Builds the Method for the intent's req_type and starts it; types 1 to 7 are handled, and any
     * other value starts nothing and leaves mPendingOps unchanged.
     */
    public void handleIntent(Intent intent) {
        Method op = null;
        int apiType = intent.getIntExtra("req_type", 0);

        switch (apiType) {
            case 1: // blogs feed
                op = new BlogsGet(intent, this,
                    intent.getStringExtra("account"), mContext);
                break;

            case 2: // posts feed
                op = new PostsGet(intent, this,
                    intent.getStringExtra("account"),
                    Preferences.getBlogId(mContext), mContext,
                    intent.getBooleanExtra("post_query", false));
                break;

            case 3: // photo upload
                // The upload notification goes up before the upload begins; the flag is set even
                // when notifications are disabled in preferences.
                showUploadNotification();
                mUploadNotificationActive = true;
                op = new PhotoUpload(intent, this, mContext,
                    intent.getStringExtra("account"),
                    intent.getStringExtra("photo_uri"),
                    intent.getStringExtra("default"));
                break;

            case 4: // publish post
                // Skips re-posting when an earlier photo upload already put the notification up.
                if (!mUploadNotificationActive) {
                    showUploadNotification();
                }
                // fall through: publishing and saving share the same operation
            case 5: // save post
                // The last argument is true only for type 5, so one PostPublish class does both
                // saving (true) and publishing (false).
                op = new PostPublish(intent, this, mContext,
                    intent.getStringExtra("account"),
                    Uri.parse(intent.getStringExtra("post_uri")),
                    intent.getStringExtra("default"),
                    intent.getStringExtra("post_location_lat_long"),
                    intent.getStringExtra("post_location_featurename"),
                    apiType == 5);
                break;
            case 6: // delete post
                op = new PostDelete(intent, this, mContext,
                        intent.getStringExtra("account"),
                        Uri.parse(intent.getStringExtra("post_uri")));
                break;
            case 7: // places lookup
                op = new PlacesGet(intent, this,
                    intent.getStringExtra("latitude_longitude"));
                break;
        }

        if (op != null) {
            // Recorded under req_id before execution so the completion callback can find and
            // remove it.
            startOp(intent.getStringExtra("req_id"), op);
        }
    }

    /**
     * Callback from a finished Method. Routes the result by the original request's req_type to
     * AppSession, passing the type-specific payload on success, or only the code, reason and
     * exception through sendException on failure, then starts the next queued task.
     */
    @Override
    public void onOperationComplete(Method op, int responseCode, String reasonPhrase,
            Exception exception) {

        Intent requestIntent = op.getIntent();
        String requestId = requestIntent.getStringExtra("req_id");
        // Must happen before executePendingTasks at the end; otherwise isTaskRunning would still
        // see this operation and nothing further would start.
        mPendingOps.remove(requestId);

        int apiType = requestIntent.getIntExtra("req_type", 0);

        switch (apiType) {
            case 2:
                PostsGet sessionGet = (PostsGet) op;
                // Posts results are passed on whatever the response code, unlike the other types.
                AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                        reasonPhrase, exception, sessionGet.mPosts, null);

                break;

            case 1:
                BloggerAppTracker.getInstance().trackEventFetchBlogs(exception, responseCode);

                BlogsGet sessionBlog = (BlogsGet) op;

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                            reasonPhrase, exception, sessionBlog.blogs, null);
                } else {
                    sendException(requestIntent, responseCode, reasonPhrase, exception);
                }

                break;

            case 3: {
                PhotoUpload photoUpload = (PhotoUpload) op;

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                            reasonPhrase, exception, photoUpload.photo, null);
                } else {
                    String postTitle = requestIntent.getStringExtra("post_title");
                    sendException(requestIntent, responseCode, reasonPhrase, exception);
                    // Builds the failure text: title "Trip" with reason "Forbidden" gives "Trip :
                    // Forbidden"; a null or empty title gives just "Forbidden".
                    String separator = TextUtils.isEmpty(postTitle) ? "" : " : ";
                    postTitle = TextUtils.isEmpty(postTitle) ? "" : postTitle;
                    showNotification(getString(R.string.blog_post_publish_failed_title),
                        postTitle + separator + reasonPhrase);
                }
                break;
            }

            case 4:
            case 5:
                // Publish and save share their handling but are tracked as separate events.
                if (4 == apiType) {
                    BloggerAppTracker.getInstance().trackEventPublishPost(
                        exception, responseCode);
                } else {
                    BloggerAppTracker.getInstance().trackEventSavePost(
                        exception, responseCode);
                }

                PostPublish savePost = (PostPublish) op;
                String postTitle = requestIntent.getStringExtra("post_title");

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                            reasonPhrase, exception, savePost.publishedPost, null);

                    // Only publishing tells the user about success; a save completes silently.
                    if (4 == apiType) {
                        showNotification(getString(R.string.blog_post_published_title),
                            postTitle);
                    }
                } else {
                    sendException(requestIntent, responseCode, reasonPhrase, exception);
                    // Likewise only a failed publish raises a notification; a failed save is
                    // reported to AppSession alone.
                    if (4 == apiType) {
                        String separator = TextUtils.isEmpty(postTitle) ? ""
                                : " : ";
                        postTitle = TextUtils.isEmpty(postTitle) ? "" : postTitle;
                        showNotification(getString(R.string.blog_post_publish_failed_title),
                            postTitle + separator + reasonPhrase);
                    }
                }
                break;
            case 6:
                BloggerAppTracker.getInstance().trackEventDeletePost(exception, responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                            reasonPhrase, exception, null, null);
                } else {
                    sendException(requestIntent, responseCode, reasonPhrase, exception);
                }
                break;
            case 7:
                BloggerAppTracker.getInstance().trackEventAttachLocation(exception);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The places result is read statically from PlacesGet rather than from the op
                    // instance.
                    PlacesList places = PlacesGet.getPlaces();
                    AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                            reasonPhrase, exception, places, null);
                } else {
                    sendException(requestIntent, responseCode, reasonPhrase, exception);
                }
                break;
            default:
                sendException(requestIntent, responseCode, reasonPhrase, exception);
        }

        // Continues draining the queue, or stops the service if it is now idle.
        executePendingTasks();
    }

    @Override
    public void onOperationProgress(Method op, long bytesStreamed, long totalSize) {
        // Progress is not reported.
    }

    /**
     * Counts only intents still waiting in the queue; an operation already dequeued and running
     * does not make this true.
     */
    public boolean areTasksPending () {
        return mTaskQueue.size() > 0;
    }
    
    /**
     * Queues the intent, then checks it; a rejected intent is taken back out of the queue and the
     * service checks whether it can stop, so a bad request does not hold up the ones behind it.
     */
    private void startExec(Intent intent, int startId) {
        if (intent != null) {
            mTaskQueue.add(intent);
        }

        boolean wasTaskQueued = markExecutionInProgress(intent);

        if (wasTaskQueued) {
            executePendingTasks();
        } else {
            mTaskQueue.remove(intent);
            stopSyncAndTerminateIfIdle();
        }
    }

    /**
     * Does nothing when no account name is stored or the post list activity is running, so the
     * service stays alive then. Otherwise automatic sync for the account on the blog provider
     * authority is switched off, but only while global auto-sync is on, and the service stops
     * itself if no intents are waiting.
     */
    private void stopSyncAndTerminateIfIdle() {
        String accountName = Preferences.getAccountName(getApplicationContext());

        if (!TextUtils.isEmpty(accountName) && !isListActivityInForeground()) {
            Account account = new Account(accountName, "com.google");
            if (ContentResolver.getMasterSyncAutomatically()) {
                ContentResolver.setSyncAutomatically(account, BlogProvider.AUTHORITY, false);
            }

            if (mTaskQueue.isEmpty()) {
                stopSelf();
            }
        }
    }

    private boolean isListActivityInForeground() {
        return PostNavActivity.isRunning();
    }

    private void startOp(String requestId, Method operation) {
        mPendingOps.put(requestId, operation);
        operation.execute();
    }

    private boolean isTaskRunning() {
        return mPendingOps.size() != 0;
    }

    /**
     * Synchronized so two callers cannot both see an empty mPendingOps and each dequeue an intent.
     * While an operation runs this call does nothing, and the next intent waits for
     * onOperationComplete to call back in.
     */
    private synchronized void executePendingTasks() {
        if (!isTaskRunning()) {
            if (mTaskQueue.size() > 0) {
                Intent intent = mTaskQueue.remove();
                handleIntent(intent);
            } else {
                stopSyncAndTerminateIfIdle();
            }
        }
    }

    /**
     * Failure reporting uses the same AppSession call as success, with no payload.
     */
    private void sendException(Intent requestIntent, int responseCode, String reasonPhrase,
            Exception exception) {
        AppSession.onServiceOperationComplete(mContext, requestIntent, responseCode,
                reasonPhrase, exception, null, null);
    }

    /**
     * Posts a dismissable result notification, only when enabled in preferences. It first cancels
     * the ongoing upload notification and clears its flag, so when notifications are disabled both
     * stay as they were.
     */
    private void showNotification(String ticker, String text) {
        if (Preferences.isNotificationEnabled(mContext)) {
            mNotificationManager.cancel(R.string.notification_post_publishing);
            mUploadNotificationActive = false;

            // Id from the current time truncated to int, so results posted in different
            // milliseconds get distinct ids and do not replace each other.
            int notificationId = (int) System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.stat_notify_blogger, ticker,
                    System.currentTimeMillis());

            PendingIntent contentIntent = getDraftActivityIntent(PostNavActivity.class);

            setLatestEventInfo(notification, ticker,
                text, contentIntent);
            // FLAG_AUTO_CANCEL removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notificationId, notification);
        }
    }

    private void showUploadNotification() {
        if (Preferences.isNotificationEnabled(mContext)) {
            CharSequence text = getText(R.string.notification_post_publishing);
            Notification notification = new Notification(android.R.drawable.stat_sys_upload, text,
                    System.currentTimeMillis());

            PendingIntent contentIntent = getDraftActivityIntent(PostNavActivity.class);
            setLatestEventInfo(notification, text, text, contentIntent);
            // Posted under the string resource id, so repeat calls replace one notification and
            // the cancel calls in onDestroy and showNotification can find it.
            mNotificationManager.notify(R.string.notification_post_publishing, notification);
        }
    }
    
    // Notification.setLatestEventInfo is gone from the platform: it set these fields.
    private static void setLatestEventInfo(Notification notification, CharSequence title,
            CharSequence text, PendingIntent contentIntent) {
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        // Tapping the notification fires contentIntent.
        notification.contentIntent = contentIntent;
    }

    private PendingIntent getDraftActivityIntent(Class<?> activityClass) {
        Intent notificationIntent = new Intent(this, activityClass);
        // Request code 0 and no flags; a tap on the notification opens the given activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        return contentIntent;
    }

    // If the task cannot be executed, this method returns false so that subsequent tasks in the
    // queue can be quickly processed.
    private boolean markExecutionInProgress(Intent intent) {
        if (intent == null) {
            return false;
        }

        // 0 is also the default when the extra is absent, so intents without req_type are
        // rejected.
        int apiType = intent.getIntExtra("req_type", 0);
        if (apiType == 0) {
            return false;
        }

        String postUri = intent.getStringExtra("post_uri");
        // Requests without a post_uri need no row status and are accepted at once.
        if (TextUtils.isEmpty(postUri)) {
            return true;
        }

        long rowId = -1;
        // A post_uri whose post cannot be read is rejected, so a request for a post that is gone
        // is skipped.
        if ((rowId = getRowId(postUri)) < 0) {
            return false;
        }

        String statusValue = getStatusFromSessionType(apiType);
        // The row shows the in-flight state before the operation starts; types other than 4, 5 and
        // 6 write an empty status.
        PostDbHelper.updateStatus(mContext, rowId, statusValue);
        return true;
    }

    private long getRowId(String postUri) {
        Uri contentUri = Uri.parse(postUri);
        BlogPost post = BlogPost.readFromContentUri(mContext, contentUri);
        // -1 signals a missing post; the content URI is read a second time to get the row id.
        return post == null ? -1 : BlogPost.readFromContentUri(mContext, contentUri).getRowId();
    }

    /**
     * Maps 4, 5 and 6 to publishing, saving and deleting; every other type maps to an empty
     * string.
     */
    private String getStatusFromSessionType(int apiType) {
        String value = "";
        switch (apiType) {
            case 4:
                value = "publishing";
                break;
            case 5:
                value = "saving";
                break;
            case 6:
                value = "deleting";
                break;
        }
        return value;
    }
}
