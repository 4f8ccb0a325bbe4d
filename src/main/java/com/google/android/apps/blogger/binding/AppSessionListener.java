package com.google.android.apps.blogger.binding;

import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.PostEntry;

import java.util.List;

/**
 * Receives the outcome of the requests made through {@link AppSession}. Each
 * callback does nothing by default; a listener overrides those it needs.
 */
public class AppSessionListener {

    /**
     * The blogs of the account were fetched and stored (statusCode 200), or the
     * fetch failed.
     */
    public void onBlogsGetComplete(AppSession session, String account, int statusCode,
            String responseData, Exception error, List<BlogEntity> blogs) {
    }

    public void onPostsGetComplete(AppSession session, String requestId, int responseCode,
            String responseMessage, Exception error, List<PostEntry> posts) {
    }

    public void onPostPublishComplete(AppSession session, String requestId, int responseCode,
            String responseMessage, Exception error, PostEntry post) {
    }

    public void onDraftPostUploadComplete(AppSession session, String requestId,
            int responseCode, String responseMessage, Exception error, PostEntry post) {
    }

    public void onPostDeleteComplete(AppSession session, String requestId, int responseCode,
            String responseMessage, Exception error) {
    }

    public void onPlacesGetComplete(AppSession session, String requestId, int responseCode,
            String responseMessage, Object places, Exception error) {
    }
}
