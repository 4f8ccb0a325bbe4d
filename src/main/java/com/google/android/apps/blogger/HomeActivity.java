/*
 * Shows the signed-in account's current blog and lets the user switch blogs, open the post list,
 * open the blog's web page or open settings. After authentication it asks the shared AppSession to
 * fetch the account's blogs and at once shows what the local database already holds. BlogsListener
 * is registered while the screen is resumed. It receives the fetch result, retries failures, shows
 * error dialogs and then reloads the list. The chosen blog id is kept in preferences; it selects
 * the blog on the next load and decides whether the action buttons are clickable.
 */
package com.google.android.apps.blogger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.utils.Preconditions;
import com.google.android.apps.blogger.utils.Preferences;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends SignInActivity {

    /**
     * Starts empty and is replaced by the database query in updateBlogs; handleActionBar and the
     * switch dialog treat an empty list as no blogs.
     */
    private List<Blog> mBlogs = new ArrayList<Blog>();
    private ActionBarHelper mActionBarHelper;
    private AppSession  mAppSession;
    private AppSessionListener  mAppSessionListener;

    /**
     * Key read from the launch intent or the saved state; when true, onCreate shows a
     * non-cancelable progress dialog while account data loads.
     */
    static final String EXTRA_SHOW_LOADING_ACCOUNT_INFO = "loading_progress";

    public List<Blog> getBlogs() {
        return mBlogs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.home_screen, null);

        // Set requested features before setting the content view.
        if (!isActionBarSupported()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        setContentView(layout);

        // a recreated screen has the flag cleared in its saved state
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // The dialog stays up until BlogsListener cancels it when the blogs fetch completes.
        if (extras != null && extras.getBoolean(EXTRA_SHOW_LOADING_ACCOUNT_INFO, false)) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.progress_prepare));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        // With an action bar, the custom title row is hidden and ActionBarHelper shows the app
        // name; handleActionBar gives it the blog list later. Without one, the back button is
        // swapped for a spacer.
        if (isActionBarSupported()) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            mActionBarHelper = new ActionBarHelper(this, mBlog, false, true,
                    getString(R.string.app_name));
        } else {
            findViewById(R.id.nav_back).setVisibility(View.GONE);
            findViewById(R.id.nav_spacer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clear the loading flag in the saved state.
        outState.putBoolean(EXTRA_SHOW_LOADING_ACCOUNT_INFO, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration here pairs with removeListener in onPause; a new listener object is made on
        // each resume.
        mAppSession = AppSession.getActiveSession();
        mAppSessionListener = new BlogsListener();
        mAppSession.addListener(mAppSessionListener);

        // Buttons stay unclickable until preferences hold a blog id.
        toggleButtonsClickable();
    }

    @Override
    protected void onAuthenticated() {
        // The account name comes from preferences; null means none is chosen, so the account
        // picker is shown instead of starting a fetch.
        mAccount = Preferences.getAccountName(getApplicationContext());

        if (!isAccountSet()) {
            showAccountsDialogOrAdd(mAccounts, true);
        } else {
            toggleButtonsClickable();
            // Starts the network fetch and shows the cached blogs straight away; BlogsListener
            // calls updateBlogs again when the fetch finishes.
            mAppSession.getBlogs(getApplicationContext(), mAccount);
            updateBlogs();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAppSession.removeListener(mAppSessionListener);
    }

    /**
     * Hands the list and the selected blog to the action bar only once at least one blog is
     * loaded.
     */
    private void handleActionBar() {
        if (mActionBarHelper != null && !mBlogs.isEmpty()) {
            mActionBarHelper.setBlogs(mBlogs, mBlog);
        }
    }

    /**
     * When mBlog is already set, for example by the switch dialog, the list is not re-read and
     * only updateBlog runs. Otherwise the cached list is loaded and a blog is picked from it.
     */
    private void updateBlogs() {
        if (!isAccountSet()) {
            showAccountsDialogOrAdd(mAccounts, true);
        } else {
            if (mBlog == null) {
                mBlogs = BlogDbHelper.queryBlogs(getApplicationContext(), mAccount);
                if (mBlogs == null || mBlogs.isEmpty()) {
                    // An empty cache is reported only when no fetch is pending for the account;
                    // while one is pending this just returns and waits for BlogsListener.
                    if (!mAppSession.isBlogsGetPending(mAccount)) {
                        if (Preconditions.isNetworkAvailable(getApplicationContext())) {
                            showNoBlogsDialog();
                        } else {
                            showNoConnectivityDialog();
                        }
                    }
                    return;
                }
                mBlog = null;

                // Example: if the stored id matches the third blog, that blog is chosen; an empty
                // or unmatched id falls through to the first blog below.
                String blogIdPref = Preferences.getBlogId(getApplicationContext());
                if (!TextUtils.isEmpty(blogIdPref)) {
                    for (Blog blog : mBlogs) {
                        if (blogIdPref.equals(blog.getId())) {
                            mBlog = blog;
                            break;
                        }
                    }
                }
                // If mBlog is still null, the previously used blog wasn't found, so just select
                // the first one in the list.
                if (mBlog == null) {
                    mBlog = mBlogs.get(0);
                }
            }
            updateBlog();
        }
    }

    private void updateBlog() {
        // Refreshes the chosen blog from the database, keeping the in-memory object if no row is
        // found. It then stores a non-empty id so later loads and the switch dialog preselect it.
        Blog blog = BlogDbHelper.queryBlog(getApplicationContext(), mAccount, mBlog.getId());
        if (blog != null) {
            mBlog = blog;
        }
        if (!TextUtils.isEmpty(mBlog.getId())) {
            Preferences.setBlogId(getApplicationContext(), mBlog.getId());
        }

        if (isActionBarSupported()) {
            handleActionBar();
        } else {
            String blogTitle = mBlog.getTitle();
            TextView title = (TextView) findViewById(R.id.title_current_blog);
            if (!TextUtils.isEmpty(blogTitle) && title != null) {
                title.setText(blogTitle);
            }
        }
        toggleButtonsClickable();
    }

    public void goToPostList(View v) {
        Intent intent = new Intent(this, PostNavActivity.class);
        startActivity(intent);
    }

    public void goToBlogger(View v) {
        if (mBlog != null) {
            final String blogUrl = mBlog.getUrl();
            goToWebIntent(blogUrl, true);
        }
    }

    public void settingsButtonClickHandler(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void titleBarBlogsClickHandler(View view) {
        if (!isAccountSet()) {
            showAccountsDialogOrAdd(mAccounts, true);
        } else if (mBlogs.isEmpty()) {
            showNoBlogsDialog();
        } else {
            // Ends as the index of the last blog whose id equals the stored id, or 0 if none
            // match; e.g. a stored id of the second blog gives 1.
            int selected = 0;
            String[] array = new String[mBlogs.size()];
            String id = Preferences.getBlogId(getApplicationContext());
            int i = 0;
            for (Blog blog : mBlogs) {
                array[i] = blog.getTitle();
                selected = blog.getId().equals(id) ? i : selected;
                i++;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_switch_blog);
            builder.setSingleChoiceItems(array, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which can be past the end if mBlogs was replaced while the dialog was open;
                    // in that case an invalid-blog message is shown instead.
                    if (mBlogs.size() > which) {
                        // Setting mBlog first makes updateBlogs skip the list query and go
                        // straight to updateBlog, which saves the new id to preferences.
                        mBlog = mBlogs.get(which);
                        updateBlogs();
                    } else {
                        showMessageDialog(R.string.dialog_invalid_blog_title,
                                          R.string.dialog_invalid_blog_message,
                                          R.string.button_ok,
                                          HomeActivity.this,
                                          false, true);
                    }
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    protected boolean isAccountSet() {
        return (mAccount != null);
    }

    private void toggleButtonsClickable() {
        // All five action views become clickable only when preferences hold a non-empty blog id,
        // so composing or viewing needs a chosen blog.
        boolean blogSet = !TextUtils.isEmpty(Preferences.getBlogId(this));
        findViewById(R.id.header_compose_button).setClickable(blogSet);
        findViewById(R.id.header_camera_button).setClickable(blogSet);
        findViewById(R.id.home_screen_posts).setClickable(blogSet);
        findViewById(R.id.home_screen_view_blog).setClickable(blogSet);
        findViewById(R.id.home_screen_compose).setClickable(blogSet);
    }

    private class BlogsListener extends AppSessionListener {
        @Override
        public void onBlogsGetComplete(AppSession session,
                                       String account,
                                       int statusCode,
                                       String responseData,
                                       Exception error,
                                       List<BlogEntity> blogs) {
            // Results that arrive after the activity began finishing are ignored.
            if (isFinishing()) return;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Log.d("Blogger", "Blogs fetch failed with: " + statusCode
                      + ", try: " + mBlogsFetchRetries);
                // While the retry counter is below 3, a failure just re-requests the blogs. After
                // that, status 1 with a SocketException, or any UnknownHostException, shows the
                // no-connectivity dialog, but only when no blog with an id is selected. A 401
                // shows an auth-failure dialog.
                if (mBlogsFetchRetries < 3) {
                    mBlogsFetchRetries++;
                    mAppSession.getBlogs(getApplicationContext(), mAccount);
                    return;
                } else if (((statusCode == 1 && error instanceof SocketException)
                        || error instanceof UnknownHostException)
                        && (mBlog == null || TextUtils.isEmpty(mBlog.getId()))) {
                    // Tell the user that the network is not connected. Only
                    // show it here if we don't have a blog id.
                    showNoConnectivityDialog();
                    return;
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    showMessageDialog(R.string.message_auth_failed_title,
                                      R.string.message_auth_failed,
                                      R.string.button_ok,
                                      HomeActivity.this,
                                      true, false);
                    showBlogsProgress(false);
                    return;
                }
            }
            // Reached on success and on any other failure once retries are used up; the posts
            // button is enabled and the list is reloaded from the database.
            findViewById(R.id.home_screen_posts).setClickable(true);
            showBlogsProgress(false);
            updateBlogs();
        }
    }
}
