package com.google.android.apps.blogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.Place;
import com.google.android.apps.blogger.model.PlacesList;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.LocationHelper;
import com.google.android.apps.blogger.provider.LocationHelperImpl;
import com.google.android.apps.blogger.provider.LocationProvider;
import com.google.android.apps.blogger.provider.PhotosProvider;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.service.methods.ErrorCode;
import com.google.android.apps.blogger.service.methods.PhotoSyncModel;
import com.google.android.apps.blogger.utils.GoogleLocationSettingHelper;
import com.google.android.apps.blogger.utils.Preconditions;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.android.apps.blogger.utils.StringUtil;
import com.google.android.apps.blogger.utils.UiUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NoHttpResponseException;

/**
 * Fragment containing the blog post editing functionality. 
 * The post is saved in the database when the fragment is stopped or its
 * instance state is saved.
 */
public class BlogPostFragment extends SherlockFragment implements
    LocationProvider.Listener {

  public final static String EXTRA_EDITED_POST_BODY = "edited_post_body";
  public final static String EXTRA_POST_PREVIEW_MODE = "post_preview_id";
  public final static String EXTRA_POST_ROW_ID = "post_row_id";
  static final String EXTRA_SELECTED_LOCATION = "SELECTED_LOCATION";
  
  /**
   * Key for the current post when saving/restoring activity instance state.
   */
  private static final String KEY_POST_ROW_ID = "post_row_id";

  /**
   * Key for the saved post when saving/restoring activity instance state.
   */
  private static final String KEY_PREVIOUS_POST_STATE = "post_state";

  /**
   * Key for the photo URI when saving/restoring activity instance state.
   */
  private static final String KEY_PHOTO_URI = "photo_uri";

  /**
   * Valid row ids are greater than this value. Checks use <= and > so any negative id counts as
   * unsaved.
   */
  public static final int INVALID_POST_ROWID = -1; //default post row id
  private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
  private static final int SELECT_PICTURE_REQUEST_CODE = 2;
  public static final int SELECT_LOCATION_REQUEST_CODE = 3;
  private static final int POST_BODY_EDITOR_ACTIVITY_REQUEST_CODE = 4;

  private static final HashSet<Character> INVALID_CHARS =
      new HashSet<Character>();
  private static final int CURRENT_SDK_VERSION = Build.VERSION.SDK_INT;

  // Google Location Setting(s)
  private static final boolean SUPPORTS_GOOGLE_LOCATION_DISABLE =
      CURRENT_SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

  /**
   * List of labels separated by a comma.
   */
  private static final CharSequence COMMA_TOKENIZER = ", ";

  private static final int SDK_VERSION_JB = 15;

  protected static final boolean SUPPORTS_CONTENTEDITABLE =
      CURRENT_SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB;

  /**
   * Passed to setUpdate only on the silent photo restore in discardChanges.
   */
  private static final long IGNORE_UPDATE_TIME = -1;

  /** Maximum movement in pixels for a touch to still count as a click. */
  private static final int DRAG_TOLERANCE = 3;

  /** Row id of the currently selected post. */
  private long mSelectedRowId = INVALID_POST_ROWID;

  /** Adapter for labels auto-complete. */
  private ArrayAdapter<String> mLabelsAdapter;

  // user's account name
  private String mAccount;

  //post being displayed
  BlogPost mBlogPost;
  private String mPostBody;

  //preview of post currently displayed
  //This is captured during post activity creation for comparison on exit
  BlogPost mBlogPostPreviousState;

  /*
   * Adapter providing a view for each photo in the photos gallery for this post
   */
  private BlogPostPhotoAdapter mPhotoAdapter;

  //blog being displayed
  private Blog mBlog;

  private BloggerActivity mContext;

  //the URI for a photo taken by the user using their camera
  //this variable is local because it is not part of a post's attributes
  private Uri mPhotoUri;

  /** Place suggestions for the current location */
  private PlacesList mSnapToPlaceResponse;

  /**
   *  Place selected from the place suggestions
   *  */
  public Place mSnappedPlace;

  /** Calculated location */
  private Location mLocation;

  /** Calculated address */
  private Address mAddress;

  /** Current screen orientation */
  private int mOrientation;

  // If true, the post is not saved automatically when the fragment is stopped.
  boolean mBackButtonUsedToGoBack = false;

  //flags indicating state of this post
  private boolean mPublishButtonPressed = false;
  private boolean mSaveButtonPressed = false;
  private boolean mIsSavingInProgress = false;

  // Whether the Location display is enabled or not
  private boolean mIsLocationEnabled = true;

  // Save references to objects used for updating post lists so they can be
  // stopped and removed after this activity is done.
  private AppSession mAppSession;

  private AppSessionListener mAppSessionListener;

  // Click Position of the Screen Events
  private float mClickPosX;
  private float mClickPosY;

  // Helper Class for Location Display & SnapToPlace
  private LocationHelper mLocationDisplay;

  // Location Provider for Geocoding
  private LocationProvider mLocationProvider;

  // Editor instance
  private EditText mContentView;
  private WebView mContentWebView;
  private View mEditorBottomBar;
  private JavaScriptInterface mJsInterface;

  // UI binding
  private MultiAutoCompleteTextView mLabelsView;
  private List<String> mLabelsList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Stored once here. Every other method assumes the host activity is a BloggerActivity and that
    // the layout has already been inflated into it.
    mContext = (BloggerActivity) getActivity();
    mOrientation = getResources().getConfiguration().orientation;
    return inflater.inflate(R.layout.blog_post_screen, container, false);
  }

  public void onStart() {
    super.onStart();

    // check whether this is a new or existing post and act accordingly
    if (mSelectedRowId <= INVALID_POST_ROWID) {
      // onActivityCreated runs before onStart and restores mSelectedRowId from saved state. The
      // intent extra is consulted only when nothing valid was restored.
      mSelectedRowId = mContext.getIntent().getLongExtra(EXTRA_POST_ROW_ID, INVALID_POST_ROWID);
    }

    mAppSession = AppSession.getActiveSession();
    mAppSessionListener = new BlogPostListener();
    mAppSession.addListener(mAppSessionListener);

    mAccount = Preferences.getAccountName(mContext.getApplicationContext());

    //setup location
    updateLocationPreference();

    mLabelsView = (MultiAutoCompleteTextView) mContext.findViewById(R.id.blog_post_labels);

    fetchCurrentPost();

    renderPost();

    startFetchingLocation();

    // Add Label Clear Button if the text is not empty
    addLabelsWatcher();

    // Clear all flags and start fresh.
    mIsSavingInProgress = false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    //for tablets, check for orientation changes
    if (UiUtils.isTabletDevice(mContext) && newConfig.orientation != mOrientation) {
      // System Orientation Changed, Update Layout to acknowledge the same
      mOrientation = newConfig.orientation;
      //match the layout width with the screen width
      final int newWidth = (int) getResources().getDimension(
          R.dimen.post_compose_width);
      android.widget.FrameLayout.LayoutParams params =
          new android.widget.FrameLayout.LayoutParams(newWidth,
              FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
      mContext.findViewById(R.id.post_compose_layout).setLayoutParams(params);
    }
  }

  private void updateLocationPreference() {
    int visibility = View.VISIBLE;
    mIsLocationEnabled = true;
    if (SUPPORTS_GOOGLE_LOCATION_DISABLE 
        && GoogleLocationSettingHelper.isEnforceable(mContext)) {
      //only disable location if the rules require it
      int inUse = GoogleLocationSettingHelper
          .getUseLocationForServices(mContext);
      // 0: use of location for services is turned off
      if (inUse == 0) {
        mIsLocationEnabled = false;
        visibility = View.GONE;
      }
    }
    mContext.findViewById(R.id.blogger_location_bar).setVisibility(visibility);
    mContext.findViewById(R.id.location_select_title).setVisibility(visibility);
  }

  private void fetchCurrentPost() {
    if (mSelectedRowId > INVALID_POST_ROWID) {
      Uri contentUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, mSelectedRowId);
      mBlogPost = BlogPost.readFromContentUri(mContext.getApplicationContext(), contentUri);
      if (mBlogPost != null) {
        mPhotoAdapter = new BlogPostPhotoAdapter(mContext,
            PhotosProvider.PHOTO_URI, mBlogPost.getRowId());
        Gallery gallery = (Gallery) mContext.findViewById(R.id.blog_post_gallery);
        gallery.setAdapter(mPhotoAdapter);
      }

      //hide the keyboard by default for existing posts
      mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Also covers an existing row id whose post could not be read, which is then treated as a new
    // post.
    if (mBlogPost == null) {
      // only new posts come here
      mBlogPost = new BlogPost(mAccount);
    }
    setCurrentBlog();
  }

  /*
   * Render the Fetched Post, including the content if present
   */
  protected void renderPost() {
    mContentWebView = (WebView) mContext.findViewById(R.id.web_editor);
    mEditorBottomBar = mContext.findViewById(R.id.editor_bottom_bar);

    // Web Editor click handler
    mContentWebView.setWebViewClient(new NonClickableWebClient());
    mContentWebView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Only a press and release within DRAG_TOLERANCE pixels on both axes opens the editor. For
        // example, down at (10,10) and up at (12,13) is a click, while up at (10,14) is not.
        // Returning false for everything else leaves scrolling to the WebView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          mClickPosX = event.getX();
          mClickPosY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          if ((Math.abs(event.getX() - mClickPosX) <= DRAG_TOLERANCE)
              && (Math.abs(event.getY() - mClickPosY) <= DRAG_TOLERANCE)) {
            // Open WYSYWIG Editor if "The Motion" was a click!
            onBodyClicked();
            result = true;
          }
        }
        return result;
      }
    });

    // HTML Editor click handler
    mContentView = (EditText) mContext.findViewById(R.id.blog_post_content);
    mContentView.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        onBodyClicked();
      } // onClick
    });

    // JavaScript Interface fetch post content
    if (mJsInterface == null) {
      mJsInterface = new JavaScriptInterface();
    }

    //set JavaScript interface
    mContentWebView.addJavascriptInterface(mJsInterface, "Android");
    mContentWebView.getSettings().setJavaScriptEnabled(true);

    // load the editor template
    mContentWebView.loadUrl(getString(R.string.wysiwyg_editor_path));

    // make the photos gallery be initially not-visible if there are no photos yet
    if (mPhotoAdapter == null || mPhotoAdapter.isEmpty()) {
      mContext.findViewById(R.id.blog_post_gallery).setVisibility(View.GONE);
    }

    updateUiFromBlogPost(); // show the content of the post
    updateBlogPostFromUi(); // blog post sync. with UI

    //if there is no previously saved state, capture the current blog post state as the original
    if (mBlogPostPreviousState == null) {
      // The snapshot is taken after the UI and post are synchronised, so an unedited post compares
      // equal to it in persistChangesIfRequired.
      mBlogPostPreviousState = (BlogPost) mBlogPost.clone();
    }

    handleIncomingIntent();
  } // renderPost

  /**
   * Opens the editor for the actual body content of the post.
   */
  private void onBodyClicked() {
    Intent intent = new Intent(mContext, PostBodyEditorActivity.class);
    intent.putExtra("extras_post_body", mBlogPost.getBody());
    startActivityForResult(intent, POST_BODY_EDITOR_ACTIVITY_REQUEST_CODE);
  }

  /**
   * Used by callers to extract BlogPost state 
   * @return either a newly-created or previously accessed (fetched from database) BlogPost
   */
  BlogPost getBlogPost() {
    return mBlogPost;
  }

  @Override
  public void onPause() {
    clearContentViewFocus();

    //stop collecting location data
    if (mLocationProvider != null) {
      mLocationProvider.stop();
    }

    super.onPause();
  }

  @Override
  public void onStop() {
    // Save pending changes and stop listening to the session
    persistChangesIfRequired();
    if (mAppSession != null) {
      mAppSession.removeListener(mAppSessionListener);
    }

    // cleanup the editor
    mContentWebView.setVisibility(View.GONE);
    mEditorBottomBar.setVisibility(View.GONE);
    mContentView.setVisibility(View.GONE);
    // Cleared after the save above, which still needed it, so the next start shows the body from
    // the post.
    mPostBody = null;
    super.onStop();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (resultCode) {
      //the launched activity returned a result
      case Activity.RESULT_OK:
        switch (requestCode) {
          case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
            attachPhoto(mPhotoUri);
            break;
          case SELECT_PICTURE_REQUEST_CODE:
            Uri selectedImageUri = data.getData();
            if (isUriValid(selectedImageUri)) {
              attachPhoto(selectedImageUri);
            } else {
              Toast.makeText(mContext,
                  R.string.no_photo_found, Toast.LENGTH_LONG).show();
              // This return skips super.onActivityResult for a rejected pick.
              return;
            }
            break;
          case SELECT_LOCATION_REQUEST_CODE:
            int selection = data.getIntExtra(EXTRA_SELECTED_LOCATION, 0);
            mLocationDisplay.setLocation(selection);
            break;
          case POST_BODY_EDITOR_ACTIVITY_REQUEST_CODE:
            // Kept only in memory until updateBlogPostFromUi copies it into the post on the next
            // save.
            mPostBody = data.getStringExtra(EXTRA_EDITED_POST_BODY);
            break;
        }
        break;
      case Activity.RESULT_CANCELED:
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Attach a photo to the current blog post
   * @param photoUri (Intent containing the photo reference).
   */
  private void attachPhoto(Uri photoUri) {
    Preconditions.checkNotNull(mBlogPost);

    // make sure recently added photos are visible
    mContext.findViewById(R.id.blog_post_gallery).setVisibility(View.VISIBLE);

    // parse all photos from post
    Map<String, String> photos = mBlogPost.getPhotos();
    if (photos == null) {
      // container for edited images
      photos = new LinkedHashMap<String, String>();
    }

    // add photo from mPhotoUri
    if (!photos.containsKey(photoUri.toString())) {
      photos.put(photoUri.toString(), null);
    }

    updatePhotos(photos, false);
  }

  /**
   * Marks the post as published by the user and publishes it.
   * @see #publishPost()
   */
  protected void publishBlogPost() {
    mPublishButtonPressed = true;
    publishPost();
  }

  /**
   * Saves the blog post and requests its publishing to the blog, including the
   * selected place if the user chose one. Shows a dialog instead if no blog is
   * set or the labels contain invalid characters.
   */
  void publishPost() {
    Preconditions.checkNotNull(mBlogPost);
    // Passing true forces even a blank post to be stored, so it has a row id for the publish URI
    // below.
    saveBlogPost(true);
    if (TextUtils.isEmpty(mBlogPost.getBlogId())) {
      // If this account hasn't been set up to be associated with a blog
      // yet, show the error dialog.
      mContext.showNoBlogsDialog();
    } else {
      if (!areLabelsValid()) {
        mContext.showMessageDialog(R.string.dialog_invalid_input_title,
            R.string.dialog_invalid_input_body, R.string.button_ok, mContext, false, true);
      } else {
        // The extra place details are sent only when the user has a snapped place. The coordinates
        // are joined with a single space.
        if (hasUserChosenLocationDetails()) {
          String latlng = mSnappedPlace.getLatitude() + " " + mSnappedPlace.getLongitude();
          String title = mSnappedPlace.name + ", " + mSnappedPlace.vicinity;
          mAppSession.publishPost(mContext.getApplicationContext(), mAccount,
              ContentUris.withAppendedId(BlogProvider.POSTS_URI, mBlogPost.getRowId()),
              mBlogPost.getTitle(), mBlog.getPicasaAlbumId(), latlng, title);
        } else {
          mAppSession.publishPost(mContext.getApplicationContext(), mAccount,
              ContentUris.withAppendedId(BlogProvider.POSTS_URI, mBlogPost.getRowId()),
              mBlogPost.getTitle(), mBlog.getPicasaAlbumId());
        }
        Toast.makeText(mContext.getApplicationContext(),
            R.string.toast_publising_post, Toast.LENGTH_LONG).show();
        // Only the standalone post activity is closed. Other hosts keep running after publishing.
        if (getActivity() instanceof BlogPostActivity) {
          mContext.finish();
        }
      }
    }
  }

  /**
   * Save the post and return to the posts list screen.
   * @param view
   */
  public void saveButtonClickHandler(View view) {
    clearContentViewFocus();
    // Set before saving so the automatic save in onStop does not write the post a second time.
    mSaveButtonPressed = true;
    saveBlogPost(true);
    // Post to the Blog as a Draft!
    uploadDraft();
    mContext.finish();
  } // saveButtonClickHandler

  /**
   * Discards the current blog post and goes to the previous screen
   */
  public void discardChanges() {
    // update to mBlogPost previous state captured after the last save
    mBlogPost = mBlogPostPreviousState;
    clearContentViewFocus();
    // Set so that onStop does not save the discarded edits back over the restored post.
    mSaveButtonPressed = true;
    if (mBlogPost == null || mBlogPost.getRowId() == INVALID_POST_ROWID) {
      //the post was not saved before editing started, so delete it
      if (mSelectedRowId > INVALID_POST_ROWID) {
        // deleting existing post -> delete accordingly
        Uri existingPostUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, mSelectedRowId);
        mAppSession.deletePost(mContext.getApplicationContext(), mAccount, existingPostUri);
      }
    } else {
      if (mBlogPost.getPhotos() == null) {
        mBlogPost.setPhotos(new LinkedHashMap<String, String>());
      }
      // Writes the snapshot's photo list back silently. An empty map is used when the snapshot had
      // none, so every photo added during editing is removed.
      updatePhotos(mBlogPost.getPhotos(), true);
      // canceling editing of an existing post, replace with an original post copy
      insertOrUpdatePost(true);
    }
    mContext.finish();
  }

  /**
   * Asks the user to confirm the deletion of the blog post.
   * @param view
   */
  public void deleteButtonClickHandler(View view) {
    Preconditions.checkNotNull(mBlogPost);
    String msg;
    if (mBlogPost.isPublished()) {
      msg = getString(R.string.are_you_sure_delete_published);
    } else {
      //nothing was published yet, you just have a draft with no info on a remote blog
      msg = getString(R.string.are_you_sure);
    }
    mContext.showDeleteConfirmationDialog(
        getString(R.string.dialog_posts_delete_title), msg);
  } // deleteButtonClickHandler

  /**
   * Use the device camera app to capture a photo and add it to this post.
   */
  public void capturePhotoFromCamera() {

    clearContentViewFocus();

    // create Intent to take a picture and return control to the calling
    // application
    String imagFileIdentifier = String.valueOf(new Random().nextInt()) + ".jpg";
    String photoTitle = "blogger-image-" + imagFileIdentifier;

    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, photoTitle);
    values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // determine whether the SD card is available
    String dirState = Environment.getExternalStorageState();
    if (dirState.equals(Environment.MEDIA_MOUNTED)) {
      try {
        // create content that fails if an image file can't be allocated to receive a photo
        mPhotoUri = mContext.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // sets the location of the photo to be captured.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
      } catch (Exception e) {
        // image file allocation failed, ensure that a recently allocated
        // reference to the image is no longer used
        mPhotoUri = null;
        // Without EXTRA_OUTPUT the camera still launches, but mPhotoUri is null for the result.
        intent.removeExtra(MediaStore.EXTRA_OUTPUT);
        Toast.makeText(mContext, getString(R.string.sd_card_full),
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(mContext, getString(R.string.no_sd_card_found),
          Toast.LENGTH_LONG).show();
    }

    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
  }

  /**
   * Let the user pick an image and add it to this blog post.
   */
  public void selectPhotoFromGallery() {

    clearContentViewFocus();

    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);

    startActivityForResult(
        Intent.createChooser(intent,
            getString(R.string.post_select_picture)),
            SELECT_PICTURE_REQUEST_CODE);
  }

  /**
   * Callback for Unknown Location
   */
  public void onLocationUnknown() {
    if (mLocationProvider != null) {
      mLocationProvider.stop();
    }

    // A place the user already picked is kept. Only automatically shown locations are reset to
    // unknown.
    if (!hasUserChosenLocationDetails()) {
      // Set SnappedPlace to null again to ensure we reset the location display
      mSnappedPlace = null;
      mLocation = null;
      mLocationDisplay.displayLocationUnknown();
    }
  }

  /**
   * Button handler for the Location UI Control(s) (Location header bar)
   * 
   * @param view
   */
  public void onLocationButtonClick(View view) {
    mContext.findViewById(R.id.location_remove_button).setVisibility(View.VISIBLE);
    // If the snapToPlace has not been calculated yet, display the fetching location state
    if (mSnapToPlaceResponse == null) {
      mLocationDisplay.displayFetchingLocation();
      startFetchingLocation();
    } else {
      if (mSnappedPlace != null) {
        mLocationDisplay.displayPlaceSuggestions(mSnapToPlaceResponse, mSnappedPlace, mAddress);
      } else {
        // Snap To Place Results available, Display the 1st Place Suggestion
        if (mSnapToPlaceResponse.getPlaceSuggestionCount() > 0) {
          mLocationDisplay.snapToPlace(mSnapToPlaceResponse.getPlaceSuggestion(0), mSnapToPlaceResponse);
          mSnappedPlace = mSnapToPlaceResponse.getPlaceSuggestion(0);
        }
      }
    }
  } // onLocationButtonClick

  /**
   * Delete a photo from this blog post.
   * @param view - the view showing the photo that should be deleted
   */
  public void deletePhotoButtonClickHandler(View view) {
    // The view's tag must hold the gallery position as decimal text. Anything else throws
    // NumberFormatException.
    final int position = Integer.parseInt(view.getTag().toString());
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
    .setTitle(R.string.dialog_remove_photo_title)
    .setMessage(R.string.are_you_sure).setCancelable(false)
    .setPositiveButton(R.string.dialog_remove_photo,
    new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
          // remove the photo and save the changed photo list
          Map<String, String> photos = mBlogPost.getPhotos();
          // Map keys are photo URI strings, so removal depends on the adapter returning the same
          // string used as the key.
          photos.remove(mPhotoAdapter.getItem(position));
          BlogPostFragment.this.updatePhotos(photos, false);
          mPhotoAdapter.notifyDataSetChanged();
        }
    }
    ).setNegativeButton(R.string.editor_button_cancel,
    new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
    }
    );
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Listener for Place Suggestions
   */
  @Override
  public void onLocationChanged(PlacesList snapToPlaceResponse) {
    mSnapToPlaceResponse = snapToPlaceResponse;

    // The new suggestions are always stored, but the display is refreshed only when the user has
    // not chosen a place.
    if (mLocationDisplay != null && !hasUserChosenLocationDetails()) {
      mLocationDisplay.displayLocationDisabled(snapToPlaceResponse);
    }
  }

  /**
   * Button handler for Labels - Clear Button
   * 
   * @param view
   */
  public void labelsClearButtonClicked(View view) {
    mLabelsView.setText("");
  }

  public void startFetchingLocation() {

    if (!mIsLocationEnabled) {
      return;
    }

    // Skip updates if we already have suggestions.
    if (mSnapToPlaceResponse != null) {
      return;
    }

    // the provider started before is replaced
    if (mLocationProvider != null) {
      mLocationProvider.stop();
    }
    getGeoLocation();

    // A new display helper is created on every fetch, replacing the previous one.
    mLocationDisplay =  new LocationHelperImpl(this);

    if (mLocationProvider != null && mLocationDisplay != null) {
      if (mLocation == null && !hasUserChosenLocationDetails()) {
        mLocationDisplay.displayFetchingLocation();
      }
      mLocationProvider.start();
    }
  } // startFetchingLocation

  /**
   * On click listener for remove location button.
   * 
   * @param view Remove Location button
   */
  public void removeLocationButtonClicked(View view) {
    mLocationDisplay.hideLocation();
    mLocationProvider.stop();
    mContext.findViewById(R.id.location_remove_button).setVisibility(View.GONE);
  }

  /**
   * Callback from the Location Provider to set the Calculated Address and Location

   * @param location Calculated Geolocation
   * @param address Calculated Address
   */
  public void setLocation(Location location, Address address) {
    mLocation = location;
    mAddress = address;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // need to put the current post to savedInstanceState in case that the activity is destroyed by 
    // low memory, by screen rotation etc.
    persistChangesIfRequired();
    outState.putParcelable(KEY_PHOTO_URI, mPhotoUri);
    outState.putParcelable(KEY_PREVIOUS_POST_STATE, mBlogPostPreviousState);
    // persistChangesIfRequired above may have just inserted a new post. Reading the row id after
    // it stores the new id instead of -1, so a recreated fragment reloads the same row.
    if (mBlogPost != null) {
      outState.putLong(KEY_POST_ROW_ID, mBlogPost.getRowId());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      mPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
      mBlogPostPreviousState = savedInstanceState
          .getParcelable(KEY_PREVIOUS_POST_STATE);
      mSelectedRowId = savedInstanceState.getLong(KEY_POST_ROW_ID,
          INVALID_POST_ROWID);
    }
  }

  /**
   * Callback method for showDeleteConfirmationDialog()
   */
  protected void deleteBlogPost() {
    Preconditions.checkNotNull(mBlogPost);

    final long postDeleteRowId = mBlogPost.getRowId();
    // A post with a row is deleted asynchronously, and BlogPostListener finishes the activity when
    // that completes. An unsaved post is just reset.
    if (postDeleteRowId > INVALID_POST_ROWID) {
      // deleting existing post -> delete accordingly
      Uri existingPostUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postDeleteRowId);
      mContext.showProgress(getString(R.string.progress_post_delete), true);
      mAppSession.deletePost(mContext.getApplicationContext(), mAccount, existingPostUri);
    } else {
      clearBlogPost();
      // no changes are pending, leave the activity
      mContext.finish();
    }
  }

  /**
   *  Handler for an incoming intent when the activity is created.
   *   Pre-populates title and body with intent values if available
   *   Pre-populates attached photos if available (either for single-photo intents or multi-photo bulk shares)
   */
  private void handleIncomingIntent() {
    // check account has been set so that the intent is really for this app
    if (mAccount != null) {
      Intent intent = mContext.getIntent();
      if (intent != null) {
        if (BloggerActivity.isComposingFromCamera() && mBlog != null) {
          // directly launch camera -> user pressed on camera icon
          // in the blog list screen
          capturePhotoFromCamera();
          // Reset so the camera opens only on the first render, not on every later onStart.
          BloggerActivity.setComposeFromCamera(false);
        } else {
          //check for intent from external source
          String action = intent.getAction();
          final boolean singleShare = Intent.ACTION_SEND.equals(action);
          final boolean multiShare = Intent.ACTION_SEND_MULTIPLE.equals(action);
          if (singleShare || multiShare) {
            // clear the action so the shared content is handled only once
            intent.setAction(null);
            handleSharedIntent(intent, multiShare);
          }
        }
      }
    }
  }

  /** 
   * Handles shared intent - pre-populating post body, and attaching one or more photos
   * @param intent containing the shared data
   */
  private void handleSharedIntent(Intent intent, boolean multiShare) {
    // pre-populate the body if provided and not a url to a photo             
    if (intent.hasExtra(Intent.EXTRA_TEXT)) {
      final String titleExtra = intent.getStringExtra(Intent.EXTRA_SUBJECT);
      final String textExtra = intent.getStringExtra(Intent.EXTRA_TEXT);
      final String[] splitContent = textExtra.split("[ \t\r\n]+");
      // BUT: check if the text extra value is just a valid photo url -> add as photo attachment
      // and leave the body empty
      if (TextUtils.isEmpty(titleExtra) && StringUtil.isValidImageUrl(textExtra)) {
        for (String extra : splitContent) {
          // add the attachment as a photo
          attachPhoto(Uri.parse(extra));
        }
        return;
      } else { //otherwise pre-populate as regular body content
        mPostBody = textExtra;
        mBlogPost.setBody(textExtra);
        mContentView.setText(textExtra); // Show the content of the post
      }
    }
    if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
      //no images were included
      Toast.makeText(mContext, R.string.no_photo_specified, Toast.LENGTH_LONG).show();
    } else if (multiShare) {
      //multi-photo bulk share intent
      ArrayList<Uri> imageUris = intent
          .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      for (Uri uri : imageUris) {
        // An empty Uri stops processing. Photos attached earlier in the list stay attached and the
        // rest are dropped.
        if (Uri.EMPTY.equals(uri)) {
          Toast.makeText(mContext, R.string.no_photos_found, Toast.LENGTH_LONG).show();
          return;
        }
        attachPhoto(uri);
      }
    } else { //single photo share intent
      final Uri intentPhotoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      // File URIs are refused for single shares and only a toast is shown.
      if (Uri.EMPTY.equals(intentPhotoUri)
          || StringUtil.isFileUri(intentPhotoUri)) {
        Toast.makeText(mContext, R.string.no_photo_found,
            Toast.LENGTH_LONG).show();
      } else {
        attachPhoto(intent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
      }
    }
  }

  private void clearBlogPost() {
    mBlogPost = new BlogPost(mAccount);
    updateUiFromBlogPost();
  }

  /**
   * Checks screen to see if current blog post has changed and persists to the apprpriate data store if there have been changes.
   */
  private void persistChangesIfRequired() {
    // Runs at most once per onStart, because mIsSavingInProgress is only cleared there. When
    // onSaveInstanceState and then onStop both fire, only the first writes. The explicit back,
    // publish and save paths set their own flags so this automatic save does not repeat or undo
    // their work. mBlogPostPreviousState must already be set, which renderPost or
    // onActivityCreated guarantees.
    if (!mBackButtonUsedToGoBack && !mPublishButtonPressed &&
        !mSaveButtonPressed && !mIsSavingInProgress) {
      mIsSavingInProgress = true;
      updateBlogPostFromUi();
      // Unchanged posts are not written, so just opening and leaving a post leaves its status and
      // row untouched.
      if (!mBlogPostPreviousState.equals(mBlogPost)) {
        saveBlogPost(false);
      }
    }
  }

  /**
   * Take most recent data from the UI and apply it to the in-memory blog post.
   */
  void updateBlogPostFromUi() {
    Preconditions.checkNotNull(mBlogPost);
    TextView subject = (TextView) mContext.findViewById(R.id.blog_post_title);
    mBlogPost.setTitle(subject.getText().toString());
    // A null mPostBody leaves the post's body unchanged. This is the state after onStop and before
    // the body editor returns.
    if (mPostBody != null) {
      mBlogPost.setBody(mPostBody);
    }

    // Update label list by splitting labels by comma
    mLabelsList = getLabelsList(mLabelsView.getText().toString());
    mBlogPost.setLabels(mLabelsList);
  }

  /**
   * Take most recent data from the in-memory blog post and apply it to the UI.
   */
  private void updateUiFromBlogPost() {
    Preconditions.checkNotNull(mBlogPost);
    TextView subjectTextView = (TextView) mContext.findViewById(R.id.blog_post_title);

    // Populate the label suggestions with the blog's labels. Need to populate
    // each time in case the selected blog changed.
    if (mLabelsList == null || !mLabelsList.isEmpty()) {
      String hintLabels = ((BloggerActivity) getActivity()).mBlog.getLabels();

      boolean shouldUpdateLabels = false;

      // Check if labels is not empty
      if (!TextUtils.isEmpty(hintLabels)) {
        shouldUpdateLabels = true;

        // Check if mLabelsList has different values from the hintLabels
        if (mLabelsList != null && !mLabelsList.isEmpty()) {
          // The comparison is exact text. The list [a, b] joins to "a, b", which matches a stored
          // "a, b" but not "a,b", so the latter rebuilds the adapter.
          String labelsValues = TextUtils.join(COMMA_TOKENIZER, mLabelsList);
          if (labelsValues.equals(hintLabels)) {
            shouldUpdateLabels = false;
          }
        }
      }

      if (shouldUpdateLabels) {
        // Update the suggestions with the blog's labels
        mLabelsList = getLabelsList(hintLabels);
        mLabelsAdapter = new ArrayAdapter<String>(mContext,
            R.layout.simple_autocomplete_dropdown_item, mLabelsList);
        mLabelsView.setAdapter(mLabelsAdapter);
        mLabelsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
      } // setLabels
    }

    // Populate Views from Post
    String subject = mBlogPost.getTitle();
    String bodyText = mBlogPost.getBody();
    String labels = "";

    if (mBlogPost.getLabels() != null) {
      labels = TextUtils.join(COMMA_TOKENIZER, mBlogPost.getLabels());
    }
    subjectTextView.setText(subject);
    if (bodyText == null) {
      bodyText = "";
    }
    // A body edited in the body editor (mPostBody) takes precedence over the stored one. onStop
    // clears it so the next start shows the stored body.
    if (mPostBody == null) {
      mPostBody = bodyText;
    }
    // An empty body is shown in the plain text field. Otherwise the WebView renders it, fetching
    // the text through JavaScriptInterface.getBody.
    if (TextUtils.isEmpty(mPostBody)) {
      mContentView.setVisibility(View.VISIBLE);
      mContentWebView.setVisibility(View.GONE);
      mEditorBottomBar.setVisibility(View.GONE);
      mContentView.setText(mPostBody);
    } else {
      mContentView.setVisibility(View.GONE);
      mContentWebView.setVisibility(View.VISIBLE);
      mEditorBottomBar.setVisibility(View.VISIBLE);
    }
    mLabelsView.setText(labels);
  }

  /**
   * Split the labels string by comma into the list.
   * @param labels input string.
   * @return labels list.
   */
  private List<String> getLabelsList(String labels) {
    // Returns null, not an empty list, for null or empty input. Entries are trimmed and blanks
    // dropped, so " a , ,b" gives [a, b].
    List<String> labelsList = null;
    if (!TextUtils.isEmpty(labels)) {
      String trimmedLabels[] = labels.split(",");
      labelsList = new ArrayList<String>();
      for (String label : trimmedLabels) {
        label = label.trim();
        if (!TextUtils.isEmpty(label)) {
          labelsList.add(label);
        }
      }
    }
    return labelsList;
  }

  /**
   * Saves the blog post in memory and in the database.
   * Updates the post status to reflect that it was saved locally.
   * @param shouldSaveBlankPost 
   */
  boolean saveBlogPost(boolean shouldSaveBlankPost) {
    boolean result = false;
    // Returns false only when there is no post to save.
    if (mBlogPost != null) {
      // Keeps the published marker in the status so a locally saved published post stays
      // distinguishable from a draft.
      if (mBlogPost.isPublished()) {
        mBlogPost.setStatus("published, saved locally");
      } else {
        mBlogPost.setStatus("saved locally");
      }
      updateBlogPostFromUi();
      insertOrUpdatePost(shouldSaveBlankPost);
      result = true;
    }
    return result;
  }

  /**
   * Upload the newly saved Draft on issuing an explicit save 
   * call from the Blog Compose View
   */
  private void uploadDraft() {
    mAppSession.uploadDraftPost(mContext, mAccount, 
        ContentUris.withAppendedId(BlogProvider.POSTS_URI, mBlogPost.getRowId()),
        mBlogPost.getTitle(),
        mBlog.getPicasaAlbumId());
  }

  /**
   * Inserts a new post into the database if it is not empty, or updates an
   * existing one, and reloads the post from the database.
   * @param shouldSaveBlankPost
   * @return true if blog post was inserted/updated, otherwise false
   */
  private boolean insertOrUpdatePost(boolean shouldSaveBlankPost) {
    boolean result = false;
    Preconditions.checkNotNull(mBlogPost);
    long postRowId = mBlogPost.getRowId();

    // skip empty new posts unless saving them is requested
    if (shouldSaveBlankPost || !TextUtils.isEmpty(mBlogPost.getTitle()) ||
        !TextUtils.isEmpty(mBlogPost.getBody()) ||
        (mBlogPost.getPhotos() != null && !mBlogPost.getPhotos().isEmpty()) ||
        postRowId > INVALID_POST_ROWID) {
      if (postRowId <= INVALID_POST_ROWID) {
    	//DB post insertion
        Uri postUri = PostDbHelper.insertPost(mContext.getApplicationContext(), mBlogPost);
        // Re-read after the insert so mBlogPost carries the row id assigned by the database. Every
        // later URI built from getRowId depends on it.
        mBlogPost = BlogPost.readFromContentUri(mContext.getApplicationContext(), postUri);
        mSelectedRowId = mBlogPost.getRowId();
        mPhotoAdapter = new BlogPostPhotoAdapter(mContext, PhotosProvider.PHOTO_URI, mBlogPost.getRowId());
        Gallery gallery = (Gallery) mContext.findViewById(R.id.blog_post_gallery);
        gallery.setAdapter(mPhotoAdapter);
        if (mPhotoAdapter != null) {
          mContext.findViewById(R.id.attach_photos_title).setVisibility(
              mPhotoAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
      } else {
    	//DB post update 
        long rowsUpdated = PostDbHelper.updatePost(mContext.getApplicationContext(), postRowId, mBlogPost);
        // Zero rows updated still counts as success here and triggers a reload. Only -1 skips the
        // reload.
        if (rowsUpdated > -1) {
          Uri postUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, mBlogPost.getRowId());
          mBlogPost = BlogPost.readFromContentUri(mContext.getApplicationContext(), postUri);
        }
      }
      result = true;
    }
    return result;
  }

  /**
   * Sets the blog from the preferences as the blog of the current post and
   * loads it from the database. Finishes the activity if no account or blog is set.
   */
  private void setCurrentBlog() {
    // account always has to be known
    if (mAccount == null) {
      // should never come here
      mContext.finish();
    }
    // make sure a blog post is allocated
    if (mBlogPost == null) {
      clearBlogPost(); // create a new blog post
    } else {
      if (mPostBody != null) {
        mBlogPost.setBody(mPostBody);
      }
    }
    String blogId = Preferences.getBlogId(mContext.getApplicationContext());
    // By Java precedence this reads as (no blog loaded and an id is stored) or (the stored id
    // differs from the post's). Either case reassigns the post's blog id and reloads the blog.
    if (mBlog == null && !TextUtils.isEmpty(blogId)
        || !blogId.equals(mBlogPost.getBlogId())) {
      // blog id is missing or changed 
      mBlogPost.setBlogId(blogId); // update so they are set in the blog post
      // attempt to load the blog from the database
      mBlog = BlogDbHelper.queryBlog(mContext.getApplicationContext(), mAccount, blogId);
    } // if
    // finish() does not return from this method, so callers continue with the current state after
    // it.
    if (mBlog == null) {
      // blog has to be set at this point
      mContext.finish();
    }
  } // setCurrentBlog

  /**
   * Updates the photos for this blog post.
   * 
   * @param photos
   *          map keyed by the URIs of photos to include with this post
   */
  private void updatePhotos(Map<String, String> photos, boolean silentUpdate) {
    Preconditions.checkNotNull(mBlogPost);
    // Only the discard path passes true. It stamps the post with IGNORE_UPDATE_TIME (-1) before
    // writing the restored photos.
    if (silentUpdate) {
      mBlogPost.setUpdate(IGNORE_UPDATE_TIME);
    }
    // Only a post without a row yet takes the map directly. Posts that already have a row get
    // their photos written through PhotoSyncModel below.
    if (mSelectedRowId <= INVALID_POST_ROWID) {
      // only initialize the photos if this is a new post
      mBlogPost.setPhotos(photos);
    }
    // Must come before the sync check. For a new post with at least one photo this inserts the row
    // and sets mSelectedRowId, so the sync below also runs for it.
    insertOrUpdatePost(false);
    if (mSelectedRowId > INVALID_POST_ROWID) {
      PhotoSyncModel
          .doSync(mContext.getApplicationContext(), mSelectedRowId, photos);
    }
    // Reflect modifications in local data structures
    Uri postUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, mSelectedRowId);
    // Reloads so mBlogPost reflects what was actually stored, rather than the map passed in.
    mBlogPost = BlogPost.readFromContentUri(mContext, postUri);
  }

  /**
   * Start a sequence to collect Geo-location data and handle it properly
   */
  private void getGeoLocation() {
    LocationManager locationManager = (LocationManager) mContext.getSystemService(
        android.content.Context.LOCATION_SERVICE);
    if (locationManager != null) {
      mLocationProvider = new LocationProvider(locationManager, mContext,
          this, mAppSession);
    }
  } // getGeoLocation 

  /**
   * Checks whether user has selected location details
   * @return true when a place was selected, otherwise false
   */
  private boolean hasUserChosenLocationDetails() {
    return mSnappedPlace != null;
  }

  /**
   *  Trigger an explicit error warning in case the user uses invalid characters 
   * @return true if labels are valid - false on any invalid input char
   */
  private boolean areLabelsValid() {
    String labels = mLabelsView.getText().toString();
    Character character;
    if (labels == null || labels.length() == 0) {
      //valid common case
      return true;
    }
    for (int i = 0; i < labels.length(); i++) {
      character = labels.charAt(i);
      // Any single listed character rejects the whole field. For example, "news, a&b" fails
      // because of '&'.
      if (INVALID_CHARS.contains(character)){
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if the URI is valid (content from a content provider, or valid image file URL)
   * @param uri
   * @return true if valid, otherwise false
   */
  private boolean isUriValid(Uri uri) {
    // Accepts any URI whose text starts with "content", or any string StringUtil accepts as a URL.
    // Other schemes are refused and the caller shows a toast.
    return (!Uri.EMPTY.equals(uri) && uri.toString().startsWith("content"))
      || StringUtil.isValidUrl(uri.toString());
  }

  /**
   * Add a TextWatcher to hide the 'clear' labels button when the labels field is empty 
   */
  private void addLabelsWatcher() {
    mLabelsView.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {

        int cancelVisible = View.VISIBLE;

        // Hide cancel button if empty
        if (s.length() == 0) {
          // INVISIBLE rather than GONE keeps the button's space, so the labels field does not
          // change width.
          cancelVisible = View.INVISIBLE;
        }

        // Toggle visibility of Cancel Button
        mContext.findViewById(R.id.blog_post_labels_clear).setVisibility(cancelVisible);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing.
      }
    });
  } // addLabelsWatcher

  /**
   * Hide the soft keyboard shown for the content editor.
   */
  void clearContentViewFocus() {
    InputMethodManager imm = (InputMethodManager) mContext
        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
    // The window token comes from whichever editor is visible at that moment.
    imm.hideSoftInputFromWindow(isEditorWebView() ? 
        mContentWebView.getWindowToken() : mContentView.getWindowToken(),
        0);
  } // clearContentViewFocus

  /**
   * WebView client that blocks all navigation inside the WebView editor,
   * so that arbitrary web pages are never loaded on top of it.
   */
  private class NonClickableWebClient extends WebViewClient {

    /* Prevent web page (URL) loading after clicking on a link */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true means the WebView never navigates away from the editor template when a link
      // is followed.
      return true;
    }
  }

  /**
   * @return true if the WebView editor is the visible content editor
   */
  private boolean isEditorWebView() {
    return mContentWebView.getVisibility() == View.VISIBLE;
  }

  // Characters not allowed in labels
  static {
    INVALID_CHARS.add('!'); // 33
    INVALID_CHARS.add('@'); // 64
    INVALID_CHARS.add('&'); // 38
    INVALID_CHARS.add('<'); // 60
    INVALID_CHARS.add('>'); // 62
  }

  /**
   * Interface exposed to the JavaScript of the WebView editor
   * to get the blog post contents if any
   */
  public class JavaScriptInterface {

    private static final String JS_INTERFACE_NAME = "Android";

    JavaScriptInterface() {}

    /**
     * From API 17 on, only methods with this annotation are reachable from JavaScript. The call
     * arrives on a WebView thread rather than the UI thread.
     */
    @JavascriptInterface
    public String getBody() {
      return mBlogPost.getBody();
    }
  }
  
  public class BlogPostListener extends AppSessionListener {
    public void onPostDeleteComplete(AppSession appSession,
        String requestIdentifier, int errorCode, String errorData, Exception ex) {
      if (mContext.isFinishing())
        return;
      
      // dismiss progress once the async task is completed
      mContext.showProgress(null, false);

      if (HttpURLConnection.HTTP_OK == errorCode) {
        // Reset so that a later onStart does not try to reload the deleted row.
        mSelectedRowId = INVALID_POST_ROWID;
        Toast.makeText(mContext.getApplicationContext(), 
            R.string.notification_post_delete_success, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(mContext.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
      }
      // If a post was deleted and currently displayed, clear resources
      clearBlogPost();
      // Finishes whether or not the delete succeeded.
      mContext.finish();
    }

    @Override
    public void onPlacesGetComplete(AppSession appSession,
        String requestIdentifier, int errorCode, String errorData, Object result,
        Exception ex) {
      if (mContext.isFinishing()) {
        return;
      }
      // Non-empty candidates show suggestions and an empty list means unknown location. A real
      // error shows a connectivity toast. ErrorCode.EMPTY is treated as unknown only when there is
      // no result and no HTTP response.
      if (errorCode == HttpURLConnection.HTTP_OK && result != null && result instanceof PlacesList) {
        PlacesList placesList = (PlacesList) result;
        List<Place> candidates = placesList.results;
        if (candidates != null && !candidates.isEmpty()) {
          // Has candidate places near us.
          onLocationChanged(placesList);
        } else {
          // Can't find any nearby place.
          onLocationUnknown();
        }
      } else if (ErrorCode.EMPTY != errorCode) {
        Toast.makeText(mContext, R.string.dialog_no_connectivity_body, Toast.LENGTH_LONG).show();
        onLocationUnknown();
      } else if (result == null && ex instanceof NoHttpResponseException) {
        onLocationUnknown();
      }
    }
  }

}
