/*
 * Shows blog posts from a database cursor as list rows with title, status, labels, date and a
 * selection checkbox. The constructor loads localized status strings into static fields, newView
 * inflates a row and caches its child views in a ViewHolder tag, and bindView fills that holder
 * from the current cursor row through setViewValue. Raw status text from the cursor is first
 * mapped to a localized string, then compared against the static fields to decide colours, enabled
 * states and icons. Checked and selected state come from the hosting PostNavActivity on each bind.
 */
package com.google.android.apps.blogger.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.blogger.PostNavActivity;
import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.utils.Preferences;

import java.util.Map;

public class PostCursorAdapter extends CursorAdapter {

  /**
   * Static, so every adapter instance shares these, and each new adapter overwrites them with
   * strings from its own activity; all status comparisons in this class are made against these
   * values.
   */
  public static String mStatusSyncedDraft;
  public static String mStatusDraft;
  public static String mStatusSaving;
  public static String mStatusPublishing;
  public static String mStatusPublishFailed;
  public static String mStatusPublished;
  public static String mStatusPublishedDraft;
  public static String mStatusDeleting;
  public static String mStatusDeleteFailed;
  public static String mStatusScheduled;

  /**
   * ViewHolder for all components of row.
   */
  private static class ViewHolder {
    TextView titleText;
    TextView dateText;
    TextView statusText;
    TextView labelsText;
    ImageView statusIcon;
    ImageView labelsIcon;
    CheckBox postListCheckbox;
    RelativeLayout postListItemLayout;
  }

  /**
   * Supplies the checked-box map and selected row id read on every bind.
   */
  private PostNavActivity mActivity;

  public PostCursorAdapter(PostNavActivity activity) {
    // Starts with no cursor and flags 0, so rows appear only after a cursor is swapped in.
    super(activity, null, 0);
    mActivity = activity;
    mStatusSyncedDraft = activity.getString(R.string.post_status_synced_draft);
    mStatusDraft = activity.getString(R.string.post_status_draft);
    mStatusSaving = activity.getString(R.string.post_status_saving);
    mStatusPublishing = activity.getString(R.string.post_status_publishing);
    mStatusPublishFailed = activity.getString(R.string.post_status_publish_failed);
    mStatusPublished = activity.getString(R.string.post_status_published);
    mStatusPublishedDraft = activity.getString(R.string.post_status_published_draft);
    mStatusDeleting = activity.getString(R.string.post_status_deleting);
    mStatusDeleteFailed = activity.getString(R.string.post_status_delete_failed);
    mStatusScheduled = activity.getString(R.string.post_status_scheduled);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // The tag is the ViewHolder set in newView, so this relies on views having been created by
    // this adapter.
    ViewHolder holder = (ViewHolder) view.getTag();
    setViewValue(context, holder, cursor);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view = LayoutInflater.from(context).inflate(R.layout.post_list_item, null);
    ViewHolder holder = new ViewHolder();
    holder.postListItemLayout = (RelativeLayout) view.findViewById(R.id.blog_post_list_item);
    holder.postListCheckbox = (CheckBox) view.findViewById(R.id.blog_list_checkbox);
    holder.titleText = (TextView) view.findViewById(R.id.title);
    holder.dateText = (TextView) view.findViewById(R.id.date);
    holder.statusText = (TextView) view.findViewById(R.id.status);
    holder.statusIcon = (ImageView) view.findViewById(R.id.status_retry_icon);
    holder.labelsIcon = (ImageView) view.findViewById(R.id.post_labels_icon);
    holder.labelsText = (TextView) view.findViewById(R.id.labels);

    view.setTag(holder);
    return view;
  }

  /**
   * Status is read by column name while the row id uses a fixed index, so both the cursor
   * projection and BlogPost.INDEX_ID must agree.
   */
  private void setViewValue(Context context, ViewHolder holder, Cursor cursor) {
    long postRowId = cursor.getLong(BlogPost.INDEX_ID);
    String postStatus = cursor.getString(cursor.getColumnIndex("status"));
    postStatus = getLocalizedPostStatus(postStatus);

    String title = cursor.getString(cursor.getColumnIndex("title"));
    if (TextUtils.isEmpty(title)) {
      holder.titleText.setText(context.getString(R.string.no_title));
      holder.titleText.setTypeface(null, Typeface.BOLD_ITALIC);
    } else {
      holder.titleText.setText(title);
      holder.titleText.setTypeface(null, Typeface.BOLD);
    }

    // Locally saved drafts show the synced-draft text, and "published, saved locally" shows as
    // published; postStatus keeps the unmerged value for the icon and checkbox checks below.
    String finalStatus = postStatus;
    if (finalStatus.equals(mStatusDraft)) {
      finalStatus = mStatusSyncedDraft;
    } else if (finalStatus.equals(mStatusPublishedDraft)) {
      finalStatus = mStatusPublished;
    }
    boolean isScheduled = false;
    if (finalStatus != null) {
      // A post whose merged status is published but whose publish time is still in the future is
      // shown as scheduled and coloured orange.
      isScheduled = isPostScheduled(finalStatus, cursor);
    }
    holder.statusText.setText(isScheduled ? mStatusScheduled : finalStatus);
    holder.statusText.setTextColor(context.getResources().getColor(
        finalStatus.equals(mStatusSyncedDraft) || isScheduled ? R.color.orange : R.color.dim_grey));

    // Set enable/disable to post layout
    if (holder.postListItemLayout != null) {
      // Rows with an operation in progress (publishing, deleting, saving) get a disabled layout;
      // all others are enabled.
      if (finalStatus.equals(mStatusPublishing) || finalStatus.equals(mStatusDeleting)
          || finalStatus.equals(mStatusSaving)) {
        holder.postListItemLayout.setEnabled(false);
        holder.postListItemLayout.setClickable(true);
      } else {
        holder.postListItemLayout.setEnabled(true);
        holder.postListItemLayout.setClickable(false);
      }
    }

    String labels = cursor.getString(cursor.getColumnIndex("labels"));
    if (TextUtils.isEmpty(labels)) {
      holder.labelsText.setVisibility(View.GONE);
      holder.labelsIcon.setVisibility(View.GONE);
    } else {
      holder.labelsIcon.setVisibility(View.VISIBLE);
      holder.labelsText.setVisibility(View.VISIBLE);
      // Stored labels are comma-joined, so "news,travel" is displayed as "news, travel".
      holder.labelsText.setText(labels.replaceAll(",", ", "));
    }

    // Uses the unmerged postStatus, so the retry icon shows for local drafts, locally edited
    // published posts and failed publishes or deletes, but not for synced drafts.
    int visibility =
        (postStatus.equals(mStatusPublishFailed) || postStatus.equals(mStatusDraft)
            || postStatus.equals(mStatusPublishedDraft) || postStatus.equals(mStatusDeleteFailed))
            ? View.VISIBLE : View.INVISIBLE;
    holder.statusIcon.setVisibility(visibility);

    // The date column follows the user's sort preference, so the shown date matches the list
    // order.
    String field =
        Preferences.arePostsOrderedByUpdated(context) ? "updated"
            : "created";
    long dateTime = cursor.getLong(cursor.getColumnIndex(field));
    holder.dateText.setText(getDateTime(context, dateTime));
    // The row id on the checkbox tag lets click handlers identify which post was toggled.
    holder.postListCheckbox.setTag(postRowId);
    // Scheduled posts and posts with an operation in progress cannot be checked; the scheduled
    // test here uses the unmerged status.
    if (isPostScheduled(postStatus, cursor) || postStatus.equals(mStatusSaving)
        || postStatus.equals(mStatusDeleting)
        || postStatus.equals(mStatusPublishing)) {
      holder.postListCheckbox.setEnabled(false);
    } else {
      holder.postListCheckbox.setEnabled(true);
    }

    Map<Long, Integer> checkedBoxMap = mActivity.getCheckedBoxIds();
    boolean isChecked = false;
    if (checkedBoxMap != null) {
      isChecked = checkedBoxMap.containsKey(postRowId);
    }
    holder.postListCheckbox.setChecked(isChecked);
    // Checked rows take the light blue background even when they are also the selected row;
    // unselected rows clear any background left from a recycled view.
    if (isChecked) {
      holder.postListItemLayout.setBackgroundResource(R.color.holo_blue_light);
    } else if (postRowId == mActivity.getSelectedRowId()) {
      holder.postListItemLayout.setBackgroundResource(R.color.holo_blue_item_selected);
    } else {
      holder.postListItemLayout.setBackgroundDrawable(null);
    }

  }

  /**
   * Maps the stored English status words to the localized strings; an unrecognized value is
   * returned unchanged, so later comparisons treat it as no known state.
   */
  private String getLocalizedPostStatus(String status) {
    if (status.equals("saved locally")) {
      status = mStatusDraft;
    } else if (status.equals("draft")) {
      status = mStatusSyncedDraft;
    } else if (status.equals("saving")) {
      status = mStatusSaving;
    } else if (status.equals("publishing")) {
      status = mStatusPublishing;
    } else if (status.equals("publish failed")) {
      status = mStatusPublishFailed;
    } else if (status.equals("published")) {
      status = mStatusPublished;
    } else if (status.equals("published, saved locally")) {
      status = mStatusPublishedDraft;
    } else if (status.equals("deleting")) {
      status = mStatusDeleting;
    } else if (status.equals("delete failed")) {
      status = mStatusDeleteFailed;
    } else if (status.equals("scheduled")) {
      status = mStatusScheduled;
    }
    return status;
  }

  /**
   * Compares against the local clock, so a post becomes unscheduled in the list on the next bind
   * after its publish time passes.
   */
  private boolean isPostScheduled(String status, Cursor c) {
    // The created column holds the post's publish time
    return status.equals(mStatusPublished)
        && c.getLong(BlogPost.INDEX_CREATED) > System.currentTimeMillis();
  }

  /**
   * Returns the date of the post specified when the post was lastModified.
   */
  private CharSequence getDateTime(Context context, long lastModifiedUtcMillis) {
    int dateFormatFlag;
    if (DateUtils.isToday(lastModifiedUtcMillis)) {
      dateFormatFlag = DateUtils.FORMAT_SHOW_TIME;
    } else {
      dateFormatFlag = DateUtils.FORMAT_NUMERIC_DATE;
    }
    return DateUtils.formatDateTime(context, lastModifiedUtcMillis, dateFormatFlag);
  }
}
