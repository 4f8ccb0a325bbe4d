/*
 * Reconciles the stored blogs of one account with a freshly fetched list of BlogEntity objects.
 * doSync keys the feed entries by the blog id cut from their tag id, then walks the account's
 * stored rows and sorts each one: present in both and different goes to update, stored but missing
 * from the feed goes to delete. Feed entries that match no row are bulk-inserted.
 * getBlogFromEntity builds a Blog to compare with the stored one, and getContentValue maps an
 * entity to the columns written on insert and update.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.BlogExtendedProperty;
import com.google.android.apps.blogger.model.Category;
import com.google.android.apps.blogger.model.Link;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides some helper methods aimed to help to sync
 * {@link BlogEntity} objects and the database.
 * 
 *
 */
public class BlogsSyncModel {
    private static final String EXTENDED_PROPERTY_IS_PUBLIC_BLOG = "IS_PUBLIC_BLOG";
    private static final String EXTENDED_PROPERTY_PICASA_ALBUM_ID = "PICASAWEB_ALBUM_ID";
    private static final String LINK_REL_POSTS_FEED =
            "http://schemas.google.com/g/2005#post";
    private static final String LINK_REL_ALT = "alternate";
    
    /**
     * Column 1 holds the short blog id that doSync matches against the feed entries.
     */
    private static final String[] PROJ = {
        "_id",                      /* 0 */
        "id",                       /* 1 */
        "title",                    /* 2 */
        "url",                      /* 3 */
    };
    
    private static final int INDEX_BLOG_ID = 1;
    
    
    /**
     * Update the database entries based on the supplied list of blogs.
     * 
     * @param context the context.
     * @param blogs the list of blogs to be updated.
     * @param account the account owning the blogs.
     */
    public static void doSync(Context context, List<BlogEntity> blogs, String account) {
        // A null list deletes through BLOGS_URI with no selection and skips the rest of the sync.
        if (blogs == null) {
            context.getContentResolver().delete(BlogProvider.BLOGS_URI, null, null);
            return;
        }
        List<BlogEntity> toAdd = null;
        List<String> toRemove = null;
        List<BlogEntity> toUpdate = null;
        Map<String, BlogEntity> entityMap = new HashMap<String, BlogEntity>();
        
        for (BlogEntity entity : blogs) {
            // The key is the text after ".blog-", so "tag:blogger.com,1999:user-7.blog-42" gives
            // "42". A later entry with the same key overwrites an earlier one.
            String blogId = extractIdFromBlogId(entity.id);
            entityMap.put(blogId, entity);
        }

        Uri blogsUri = BlogProvider.BLOGS_URI;
        String selection = "user=?";
        Cursor cursor = context.getContentResolver().query(blogsUri, PROJ, selection,
                new String[]{String.valueOf(account)}, null);
        // On an empty cursor the loop is skipped, so every feed entry ends up in toAdd.
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(INDEX_BLOG_ID);
                // The stored row is reloaded as a Blog so it can be compared with the feed
                // version.
                Blog thisDbBlog = BlogDbHelper.queryBlog(context, account, id);
                Blog feedBlog;
                
                if (entityMap.containsKey(id)) {
                    if (toUpdate == null) {
                        toUpdate = new ArrayList<BlogEntity>();
                    }
                    feedBlog = getBlogFromEntity(entityMap.get(id));
                    // Only blogs that differ are rewritten; Blog.equals decides what counts as a
                    // difference.
                    if (!thisDbBlog.equals(feedBlog)) {
                        toUpdate.add(entityMap.get(id));
                    }
                } else {
                    if (toRemove == null) {
                        toRemove = new ArrayList<String>();
                    }
                    toRemove.add(id);
                }
                // Dropping each matched id leaves entityMap holding only feed blogs with no stored
                // row, which become toAdd.
                entityMap.remove(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        if (!entityMap.isEmpty()) {
            toAdd = new ArrayList<BlogEntity>();
            toAdd.addAll(entityMap.values());
        }

        ContentValues cv;
        if (toUpdate != null) {
            for (BlogEntity blog : toUpdate) {
                cv = getContentValue(blog, account, context);
                // Each changed blog is updated on its own, matched by the short id bound to the
                // placeholder.
                String selectionWhere = new StringBuilder("id IN(?)").toString();
                context.getContentResolver().update(blogsUri, cv,
                        selectionWhere, new String[]{extractIdFromBlogId(blog.id)});
            }
        }

        ContentValues[] cvs;
        if (toAdd != null && !toAdd.isEmpty()) {
            cvs = getContentValues(toAdd, account, context);
            context.getContentResolver().bulkInsert(blogsUri, cvs);
        }

        if (toRemove != null && !toRemove.isEmpty()) {
            // The ids are quoted inline rather than bound, so toRemove ["3", "5"] gives the
            // selection id IN('3','5').
            StringBuilder deleteBlogsSelection = new StringBuilder();
            deleteBlogsSelection.append("id IN(");
            boolean isFirst = true;
            for (String item : toRemove) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    deleteBlogsSelection.append(",");
                }
                deleteBlogsSelection.append("'").append(item).append("'");
            }
            deleteBlogsSelection.append(")");
            context.getContentResolver().delete(blogsUri, deleteBlogsSelection.toString(),
                    null);
        }
    }

    /**
     * @param blogEntity original object
     * @return the domain object based in the CP projection.
     */
    private static Blog getBlogFromEntity(BlogEntity blogEntity) {
        // The id is null when the tag id lacks the ".blog-" separator.
        String id = BlogsSyncModel.extractIdFromBlogId(blogEntity.id);
        String title = blogEntity.title;
        String blogUrl = null;
        String blogPostsUrl = null;
        if (blogEntity.links != null) {
            for (Link thisLink : blogEntity.links) {
                if (LINK_REL_ALT.equals(thisLink.rel)) {
                    blogUrl = thisLink.href;
                } else if (LINK_REL_POSTS_FEED.equals(thisLink.rel)) {
                    blogPostsUrl = thisLink.href;
                }
            }
        }
        // Defaults hold when the matching property is absent.
        boolean isPublic = false;
        String picasaAlbumId = null;
        if (blogEntity.extendedProperty != null) {
            for (BlogExtendedProperty extendedProperty : blogEntity.extendedProperty) {
                if (EXTENDED_PROPERTY_IS_PUBLIC_BLOG.equals(extendedProperty.name)) {
                    // Boolean.valueOf gives true only for "true", ignoring case; any other value
                    // gives false.
                    isPublic = Boolean.valueOf(extendedProperty.value);
                } else if (EXTENDED_PROPERTY_PICASA_ALBUM_ID.equals(extendedProperty.name)) {
                    picasaAlbumId = extendedProperty.value;
                }
            }
        }
        // The row id -1, the zero timestamps and the null fields stand for values the feed entity
        // doesn't carry.
        return new Blog(-1L, id, title, blogUrl, blogPostsUrl, isPublic, picasaAlbumId, null,
                0L, 0L, null);
    }
    
    /**
     * @param blogEntities the POJO blogs
     * @return the content values equivalent to <code>blogEntities</code>
     */
    private static ContentValues[] getContentValues(List<BlogEntity> blogEntities,
            String account, Context context) {
        ContentValues[] contentValues = new ContentValues[blogEntities.size()];
        int i = 0;
        for (BlogEntity blog : blogEntities) {
            contentValues[i++] = getContentValue(blog, account, context);
        }
        return contentValues;
    }
    
    /**
     * @param blog the POJO blog
     * @return the content values equivalent to <code>blog</code>
     */
    private static ContentValues getContentValue(BlogEntity blog, String account, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("etag", blog.etag);
        cv.put("id", extractIdFromBlogId(blog.id));
        cv.put("title", blog.title);
        cv.put("desc", blog.summary);
        // published and updated must be non-null here, or getTime throws.
        cv.put("created", blog.published.getTime());
        cv.put("updated", blog.updated.getTime());
        // A null account falls back to the account name kept in Preferences.
        cv.put("user", account == null ? Preferences.getAccountName(context)
                : account);
        if (blog.links != null) {
        for (Link thisLink : blog.links) {
            if (LINK_REL_ALT.equals(thisLink.rel)) {
                // If several links share a rel, the last one wins.
                cv.put("url", thisLink.href);
            } else if (LINK_REL_POSTS_FEED.equals(thisLink.rel)) {
                cv.put("posts_feed_url", thisLink.href);
            }
        }
        }
        if (blog.extendedProperty != null) {
            for (BlogExtendedProperty extendedProperty : blog.extendedProperty) {
                if (EXTENDED_PROPERTY_IS_PUBLIC_BLOG.equals(extendedProperty.name)) {
                    cv.put("is_public", extendedProperty.value);
                } else if (EXTENDED_PROPERTY_PICASA_ALBUM_ID.equals(extendedProperty.name)) {
                    cv.put("picasa_album_id", extendedProperty.value);
                }
            }
        }
        // Non-empty terms are joined with commas and empty ones are skipped, so the terms "a", "",
        // "b" give "a,b".
        if (blog.categories != null) {
            String categories = "";
            for (Category category : blog.categories) {
                if (TextUtils.isEmpty(category.term)) {
                    continue;
                }
                if (!TextUtils.isEmpty(categories)) {
                    categories += "," + category.term;
                } else {
                    categories += category.term;
                }
            }
            cv.put("category", categories);
        }
        return cv;
    }
    
    /**
     * @return the blogId. Warning, null is returned in case of fail;
     */
    private static String extractIdFromBlogId(String blogIdFull) {
        // The id is valid only if splitting yields exactly two parts. "user-1.blog-2" gives
        // ["user-1", "2"]; no separator, or more than one, gives null.
        String[] blogProps = blogIdFull.split(".blog-");
        if (blogProps.length != 2) {
            return null;
        }
        String blogId = blogProps[1];
        return blogId;
    }
    
}
