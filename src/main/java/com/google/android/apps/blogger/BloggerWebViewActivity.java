/*
 * Shows a blog, a post or another page in an embedded web view, with edit, delete and share
 * actions when a post or blog is known. onCreate decides whether the screen is for a blog or post
 * and finds the blog, then signs in to the web view if an account is set before loading the URL.
 * Most URLs get a resource-defined parameter appended before loading, and page loads that still
 * contain it update the tracked page URL. For a post, loading also registers a session listener,
 * and delete requests complete through that listener, which closes the screen.
 */
package com.google.android.apps.blogger;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.apps.blogger.account.GoogleAccountWebLogin;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.service.methods.ErrorCode;
import com.google.android.apps.blogger.utils.BloggerAppTracker;
import com.google.android.apps.blogger.utils.Preferences;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * This is the activity for loading post bodies or
 * url's in a WebLayout.
 */
public class BloggerWebViewActivity extends BloggerActivity {
    /**
     * Parameter string appended to page URLs; static, so it is shared across instances and
     * reloaded from resources on every onCreate.
     */
    private static String sParamForceMobileTemplate;
    /**
     * Sentinel for "no post"; checks use "> INVALID_POST_ROW_ID", so any row id of zero or more
     * counts as a post.
     */
    private static final long INVALID_POST_ROW_ID = -1;
    public static final String EXTRA_BLOGGER_URL = "blogger_url";
    public static final String EXTRA_IS_BLOG = "is_blog";
    /**
     * True only when an account name is set and the intent asks for a blog; it controls whether a
     * blog is looked up and whether the share item is visible.
     */
    private boolean mIsBlogOrPost;
    private long mPostRowId = INVALID_POST_ROW_ID;
    /**
     * URL of the current page, first read from the intent and later replaced by the part before
     * the template parameter whenever a loaded URL contains it.
     */
    private String mPageUrl;
    private WebView mWebView;
    private ActionBarHelper mActionBarHelper;
    private ShareActionProvider mShareActionProvider;

    // AppSession listener related field
    private AppSession mAppSession;
    private AppSessionListener mAppSessionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sParamForceMobileTemplate = getString(R.string.param_mobile_template);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.blogger_webview);

        mAccount = Preferences.getAccountName(this);
        boolean hasValidAccountName = !TextUtils.isEmpty(mAccount);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An empty account forces false even if the extra is true, so a signed-out user gets
            // the plain viewer.
            mIsBlogOrPost = hasValidAccountName && extras.getBoolean(EXTRA_IS_BLOG, false);
        }

        if (mIsBlogOrPost) {
            mBlog = getBlog();
            // The screen cannot show the blog title or share without a stored blog, so it closes
            // instead of showing a half-built screen.
            if (mBlog == null) {
                // no blog found, finish
                finish();
                return;
            }

            String blogName = mBlog.getTitle();
            mActionBarHelper = new ActionBarHelper(getApplicationContext(), getSupportActionBar(),
                    null, true, !TextUtils.isEmpty(blogName), blogName);
            // Stays -1 if the extra is missing, which hides edit and delete and makes sharing use
            // the blog instead.
            mPostRowId = getIntent().getLongExtra("post_row_id", INVALID_POST_ROW_ID);
        } else {
            mActionBarHelper = new ActionBarHelper(getApplicationContext(), getSupportActionBar(),
                    null, true, false, null);
        }
        autoLoginAndLoadUrl();
    }

    /**
     * Defers loading to a Runnable so it can run after the web sign-in when an account exists, or
     * right away otherwise.
     */
    private void autoLoginAndLoadUrl() {
        Runnable authAndLoadUrlRunnable = new Runnable() {
            @Override
            public void run() {
                loadWebViewFromUrl();
            }
        };
        if (!TextUtils.isEmpty(mAccount)) {
            GoogleAccountWebLogin.startLoginIfNeeded(this, authAndLoadUrlRunnable,
                    mAccount);
        } else {
            authAndLoadUrlRunnable.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAppSession != null) {
            // back after onPause took it away (once: initSession may have just added it)
            mAppSession.removeListener(mAppSessionListener);
            mAppSession.addListener(mAppSessionListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAppSession != null) {
            // Listener is detached while paused and reattached in onResume.
            mAppSession.removeListener(mAppSessionListener);
        }
    }

    @Override
    public void titleBarComposeClickHandler(View v) {
        Intent postComposeIntent = new Intent(this, BlogPostActivity.class);
        startActivity(postComposeIntent);
    }

    public void titleBarShareClickHandler(View v) {
        Intent shareIntent = getShareIntent();
        if (shareIntent != null) {
            startActivity(shareIntent);
        }
    }

    /**
     * With a post row, title and URL come from the post table; otherwise the blog is fetched again
     * by account and the blog id in preferences, with the current mBlog as fallback. Returns null
     * only when no blog is available, so callers must handle null. The shared text is the name, a
     * space, then the URL.
     */
    private Intent getShareIntent() {
        String name;
        String url;
        if (mPostRowId > INVALID_POST_ROW_ID) {
            name = PostDbHelper.getPostTitle(getApplicationContext(), mPostRowId);
            url = PostDbHelper.getPostUrl(getApplicationContext(), mPostRowId);
        } else {
            if (!TextUtils.isEmpty(mAccount)) {
                mBlog = BlogDbHelper.queryBlogLite(this, mAccount, Preferences.getBlogId(this));
            }
            if (mBlog == null) {
                return null;
            }
            name = mBlog.getTitle();
            url = mBlog.getUrl();
        }

        // Records the share as SUCCESS when a URL exists and as EMPTY otherwise; the intent is
        // built in both cases.
        if (!TextUtils.isEmpty(url)) {
            BloggerAppTracker.getInstance().trackEventShare(ErrorCode.SUCCESS);
        } else {
            BloggerAppTracker.getInstance().trackEventShare(ErrorCode.EMPTY);
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(getString(R.string.content_type_text_plain));
        i.putExtra(Intent.EXTRA_TEXT, name + " " + url);
        return i;
    }

    public void editButtonClickHandler(View v) {
        // Back to edit the post
        Intent postEditIntent = new Intent(this, BlogPostActivity.class);
        if (mPostRowId > INVALID_POST_ROW_ID) {
            postEditIntent.putExtra("post_row_id", mPostRowId);
        }
        startActivity(postEditIntent);
    }

    /**
     * Does nothing without a post row; otherwise picks a stronger warning for a published post and
     * deletes only after the user confirms.
     */
    public void deleteButtonClickHandler(View v) {
        if (mPostRowId > INVALID_POST_ROW_ID) {
            Uri postUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, mPostRowId);

            String messageToShow;
            // check if post is already published or not
            BlogPost blogPost = BlogPost.readFromContentUri(getApplicationContext(), postUri);
            if (blogPost.isPublished()) {
                messageToShow = getString(R.string.are_you_sure_delete_published);
            } else {
                messageToShow = getString(R.string.are_you_sure);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(R.string.dialog_posts_delete_title)
                    .setMessage(messageToShow)
                    .setPositiveButton(R.string.button_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteBlogPost(mPostRowId);
                                }
                            })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web view history first and only leaves the activity when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_web_view, menu);

        // With share-action support, the menu share item gets a ShareActionProvider loaded with
        // the current share intent; without it, the plain menu_share item goes through
        // titleBarShareClickHandler.
        if (SUPPORTS_SHAREACTION && mActionBarHelper != null) {
            mShareActionProvider = mActionBarHelper.initializeShareActionProvider(menu);
            mShareActionProvider.setShareHistoryFileName(
                    ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
            updateShareIntent();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasPostRow = mPostRowId > INVALID_POST_ROW_ID;
        // Edit and delete need a post row id to act on, so they appear only for posts.
        menu.findItem(R.id.menu_edit).setVisible(hasPostRow);
        menu.findItem(R.id.menu_delete).setVisible(hasPostRow);

        int shareId = SUPPORTS_SHAREACTION ? R.id.action_share : R.id.menu_share;
        menu.findItem(shareId).setVisible(mIsBlogOrPost);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_edit) {
            editButtonClickHandler(null);
        } else if (item.getItemId() == R.id.menu_delete) {
            deleteButtonClickHandler(null);
        } else if (item.getItemId() == R.id.menu_share) {
            titleBarShareClickHandler(null);
        } else {
            // Unhandled items return false so other handlers may process them.
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // The tracked page URL is cleared here; loadWebViewFromUrl reads it again from the intent.
        mPageUrl = null;
        super.onStop();
    }

    /**
     * mAppSession is set only by initSession, which runs for a valid post row, the same condition
     * checked here. The progress dialog shown here is hidden by BlogPostListener when the delete
     * completes.
     */
    private void deleteBlogPost(long postRowId) {
        if (postRowId > INVALID_POST_ROW_ID) {
            Uri postUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postRowId);

            showProgress(getString(R.string.progress_post_delete), true);
            mAppSession.deletePost(getApplicationContext(),
                    Preferences.getAccountName(getApplicationContext()), postUri);
        }
    }

    /**
     * Linear scan that returns the first index whose value equals target, or -1 when none does or
     * the array is empty.
     */
    private int getIndexOf(long target, long[] list) {
        for (int i = 0; i < list.length; i++) {
            if (target == list[i]) {
                return i;
            }
        }
        return -1;
    }

    private void setWebViewPref() {
        mWebView.requestFocus(View.FOCUS_DOWN);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Plugin state is set only on Froyo and later.
        if (CURRENT_SDK_VERSION >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(PluginState.ON);
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultZoom(ZoomDensity.FAR);

        // Keeps links inside the web view and tracks page loading progress.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load each link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoadingProgress(true);
                // Removes the template parameter and everything after it from the loaded URL; if
                // the parameter starts at index 30, mPageUrl becomes the first 30 characters.
                if (!TextUtils.isEmpty(sParamForceMobileTemplate)) {
                    int indexMobileParam = url.indexOf(sParamForceMobileTemplate);
                    if (indexMobileParam != -1) {
                        mPageUrl = url.substring(0, indexMobileParam);
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showLoadingProgress(false);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Runs after sign-in, or directly with no account. With no URL in the intent there is nothing
     * to show, so the activity finishes. The session listener is registered only for posts, since
     * only posts can be deleted.
     */
    private void loadWebViewFromUrl() {
        // Get the url and display the mobile view
        mPageUrl = getIntent().getStringExtra(EXTRA_BLOGGER_URL);
        if (!TextUtils.isEmpty(mPageUrl)) {
            mWebView = (WebView) findViewById(R.id.blogger_webview_container);
            setWebViewPref();
            mWebView.loadUrl(getMobileUrl());
            if (mPostRowId > INVALID_POST_ROW_ID) {
                initSession();
            }
        } else {
            finish();
        }
    }

    /**
     * The feedback, license and help center pages load unchanged; any other URL u becomes u
     * followed by the template parameter. The feedback and help URLs are localized with the
     * default locale before the comparison.
     */
    private String getMobileUrl() {
        if (getString(R.string.feedback_url, Locale.getDefault()).equals(mPageUrl) ||
                getString(R.string.license_path).equals(mPageUrl) ||
                getString(R.string.help_center_url, Locale.getDefault()).equals(mPageUrl)) {
            return mPageUrl;
        }

        return mPageUrl + sParamForceMobileTemplate;
    }

    //=================================
    // AppSession listener methods and class

    private void initSession() {
        // Uses the shared active session and adds a listener that handles the delete result.
        mAppSession = AppSession.getActiveSession();
        mAppSessionListener = new BlogPostListener();
        mAppSession.addListener(mAppSessionListener);
    }

    /**
     * Handles delete completion by hiding the progress dialog, showing a success toast on HTTP 200
     * or the error's message otherwise, and closing the screen in both cases.
     */
    public class BlogPostListener extends AppSessionListener {
        @Override
        public void onPostDeleteComplete(AppSession session, String reqId, int responseCode,
                String responseMessage, Exception error) {
            showProgress(null, false);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                Toast.makeText(getApplicationContext(), R.string.notification_post_delete_success,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }
            finish();
        }
    }

    // End of AppSession listener class and method override
    //=================================

    private Blog getBlog() {
        // Looks up the blog for the current account and the blog id saved in preferences.
        return BlogDbHelper.queryBlogLite(this, mAccount, Preferences.getBlogId(this));
    }

    /**
     * The intent passed to the provider may be null when no blog is found.
     */
    private void updateShareIntent() {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(getShareIntent());
        }
    }
}
