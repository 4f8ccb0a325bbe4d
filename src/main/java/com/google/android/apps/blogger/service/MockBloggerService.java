/*
 * Answers request intents with canned data instead of network calls. The "req_type" extra picks an
 * operation that writes mock blogs or posts into the local store and reports the outcome to
 * AppSession. Types 1 and 2 sync blogs and posts, 4 and 5 publish or save a draft, and 6 deletes a
 * post. The service stops itself after handling each start, and binding is not supported.
 */
package com.google.android.apps.blogger.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.model.PostsSyncModel;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.service.methods.BlogsSyncModel;
import com.google.android.apps.blogger.service.methods.ErrorCode;
import com.google.android.apps.blogger.service.methods.Method;
import com.google.android.apps.blogger.service.methods.MethodListener;
import com.google.android.apps.blogger.service.methods.PostPublish;

import java.net.HttpURLConnection;
import java.util.List;

public class MockBloggerService extends Service implements MethodListener {

    private Context mContext;

    public static final String MOCK_FLAG = "MOCK";

    public static String[] mockAccounts;

    @Override
    public void onStart(Intent intent, int startId) {
        // The null check covers a restart delivered with no intent; stopSelf with this startId
        // stops the service only if no later start has arrived.
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        stopSelf();
    }

    public void handleIntent(Intent intent) {
        // A missing extra reads as 0, which, like any value other than 1, 2, 4, 5 or 6, does
        // nothing.
        int type = intent.getIntExtra("req_type", 0);
        switch (type) {
        case 1:
            String blogsAccount = intent.getStringExtra("account");
            // Blogs sync writes the mock blog list to the store for the account and hands that
            // list back to the session with HTTP 200.
            List<BlogEntity> blogs = MockDataProvider.getMockDataProvider().getBlogs();
            BlogsSyncModel.doSync(mContext, blogs, blogsAccount);
            AppSession.onServiceOperationComplete(mContext, intent, HttpURLConnection.HTTP_OK,
                    "", null, blogs, null);
            break;
        case 2:
            String account = intent.getStringExtra("account");
            boolean syncOlder = intent.getBooleanExtra("post_query", false);
            // Posts sync stores the mock posts, passing the "post_query" flag through as
            // syncOlder, and reports HTTP 200 with no payload.
            List<PostEntry> posts = MockDataProvider.getMockDataProvider().getPosts();

            PostsSyncModel.doSync(mContext, posts, account, syncOlder);
            AppSession.onServiceOperationComplete(mContext, intent, HttpURLConnection.HTTP_OK,
                    null, null, null, null);
            break;
        case 4:
        case 5: {
            String acct = intent.getStringExtra("account");
            String picasaAlbumId = intent.getStringExtra("default");
            String lat_long = intent.getStringExtra("post_location_lat_long");
            String featurename = intent.getStringExtra("post_location_featurename");
            Uri uri = Uri.parse(intent.getStringExtra("post_uri"));
            // Type 5 saves a draft with status "saving", and type 4 publishes with status
            // "publishing". Both then overwrite the post's row with the first mock post and report
            // that post with HTTP 200.
            boolean isDraft = (type == 5) ? true : false;
            PostPublish job = new PostPublish(intent, this, mContext, acct, uri, picasaAlbumId,
                    lat_long, featurename, isDraft);
            BlogPost post = BlogPost.readFromContentUri(mContext, uri);
            String status = isDraft ? "saving" : "publishing";
            PostDbHelper.updateStatus(mContext, post.getRowId(), status);
            PostDbHelper.updatePublishedOrSyncedPost(mContext, post.getRowId(),
                    MockDataProvider.getMockDataProvider().getPosts().get(0), isDraft);
            AppSession.onServiceOperationComplete(mContext, intent, HttpURLConnection.HTTP_OK, "",
                    null, MockDataProvider.getMockDataProvider().getPosts().get(0), null);
            break;
        }
        case 6: {
            Uri uri = Uri.parse(intent.getStringExtra("post_uri"));
            BlogPost post = BlogPost.readFromContentUri(mContext, uri);
            // The post is marked "deleting" before its row is removed. A count of 0 rows marks it
            // "delete failed" and reports ErrorCode.UNKNOWN with an err_unknown exception instead
            // of HTTP 200.
            PostDbHelper.updateStatus(mContext, post.getRowId(), "deleting");
            String editUri = post.getEditUrl();
            int count = PostDbHelper.deletePost(mContext, post.getRowId());
            Exception error = null;
            if (count == 0) {
                PostDbHelper.updateStatus(mContext, post.getRowId(), "delete failed");
                error = new Exception(mContext.getString(R.string.err_unknown));
            }
            AppSession.onServiceOperationComplete(mContext, intent, error == null
                    ? HttpURLConnection.HTTP_OK : ErrorCode.UNKNOWN, "", error, null, null);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onOperationComplete(Method method, int statusCode, String responseData,
            Exception error) { 
        Intent intent = method.getIntent();
        String reqId = intent.getStringExtra("req_id");
        int type = intent.getIntExtra("req_type", 0);
        // Only delete results (type 6) are forwarded to the session; other request types are
        // dropped.
        switch (type) {
        case 6:
            AppSession.onServiceOperationComplete(mContext, intent, statusCode, responseData, error,
                    null, null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onOperationProgress(Method method, long bytes, long totalSize) {
    }
}
