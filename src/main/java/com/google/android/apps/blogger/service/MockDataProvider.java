package com.google.android.apps.blogger.service;

import com.google.android.apps.blogger.model.Author;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.BlogExtendedProperty;
import com.google.android.apps.blogger.model.Link;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.model.PostsSyncModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mock data provider. Singleton.
 * 
 */
class MockDataProvider {
    private static MockDataProvider dataProvider;
    
    private List<BlogEntity> blogs;
    private List<PostEntry> posts;

    private MockDataProvider() {
        createDataBlogger();
    }

    /**
     * Creates the mock data structure.
     */
    private void createDataBlogger() {
        blogs = new ArrayList<BlogEntity>();
        
        String userId = "10000000000000000000";
        String blogId = "1051648436559623023";
        String title = "EBOMOCKGenerator";
        Date datePublished = PostsSyncModel.parseDate("2011-12-08T10:00:00.000-08:00");
        Date dateUpdated = PostsSyncModel.parseDate("2011-12-09T10:00:00.000-08:00");
        String url = "mock-blog.example";
        String etag = "W/\"D0EBQH07eip7ImA9WhRTF0Q.\"";
        String picasaId = "5672774129935073809";
        BlogEntity blog = generateBlogMock(userId, blogId, null, title, datePublished,
                dateUpdated, etag, url, picasaId);
        blogs.add(blog);
        
        String postId = "459123138708089885";
        String postTitle = "MockPost4";
        String content = "<p>Mock content1" + "</p>\n<br />";
        String etagPost = "W/C0QDQnwyeSp7ImA9WhRTGEs.";
        String datePublishedPost = "2011-12-09T10:00:00.000-08:00";
        String dateUpdatedPost = "2011-12-10T10:00:00.000-08:00";

        posts = new ArrayList<PostEntry>();
        PostEntry post = generatePostMock(userId, blogId, postId, postTitle, content,
                etagPost, datePublishedPost, dateUpdatedPost, url);
        posts.add(post);
    }

    /**
     * @return the List of mock blogs
     */
    public synchronized List<BlogEntity> getBlogs() {
        return blogs;
    }

    /**
     * @return the List of mock posts
     */
    public synchronized List<PostEntry> getPosts() {
        return posts;
    }

    /**
     * The MockDataProvider object should be access via that method.
     * 
     * @return a static instance of the MockDataProvider object.
     */
    public static synchronized MockDataProvider getMockDataProvider() {
        if (dataProvider == null) {
            dataProvider = new MockDataProvider();
        }
        return dataProvider;
    }

    /**
     * Creates an instance of <code>Link</code>, based on the given params.
     * 
     * @param href the link href
     * @param rel the link rel
     * @param title the link title
     * @param type the link type
     * @return an instance of <code>Link</code>
     */
    private Link createLink(String href, String rel, String title, String type) {
        Link link = new Link();
        link.href = href;
        link.rel = rel;
        link.title = title;
        link.type = type;
        return link;
    }
    
    /**
     * Creates an instance of <code>BlogEntity</code>, filling it with the given values.
     * 
     * @param userId the blog owner Id
     * @param blogId the blog Id
     * @param summary the blog summary
     * @param title the blog title
     * @param published the date the blog was created
     * @param updated the date the blog was updated
     * @param etag the blog etag
     * @param blogUrl the blog host
     * @param picasaId the Picasa album Id
     * @return the generated blog instance
     */
    private BlogEntity generateBlogMock(String userId, String blogId, String summary, String title,
            Date published, Date updated, String etag, String blogUrl, String picasaId) {
        BlogEntity blog = new BlogEntity();

        blog.id = String.format("tag:blogger.com,1999:user-%s.blog-%s", userId, blogId);
        blog.summary = summary;
        blog.title = title;
        blog.published = published;
        blog.updated = updated;
        blog.etag = etag;

        List<Link> links = new ArrayList<Link>(6);
        links.add(createLink(String.format("https://www.blogger.com/feeds/%s/blogs/%s", userId,
                blogId), "self", null, "application/atom+xml"));
        links.add(createLink(String.format("http://%s/", blogUrl), "alternate", null, "text/html"));
        links.add(createLink(String.format("http://%s/feeds/posts/default", blogUrl),
                "http://schemas.google.com/g/2005#feed", null, "application/atom+xml"));
        links.add(createLink(
                String.format("https://www.blogger.com/feeds/%s/posts/default", blogId),
                "http://schemas.google.com/g/2005#post", null, "application/atom+xml"));
        links.add(createLink(String.format("https://www.blogger.com/feeds/%s/template", blogId),
                "http://schemas.google.com/blogger/2008#template", null, "application/atom+xml"));
        links.add(createLink(String.format("https://www.blogger.com/feeds/%s/settings", blogId),
                "http://schemas.google.com/blogger/2008#settings", null, "application/atom+xml"));
        blog.links = links;

        List<BlogExtendedProperty> properties = new ArrayList<BlogExtendedProperty>(2);
        BlogExtendedProperty property = new BlogExtendedProperty();
        property.name = "IS_PUBLIC_BLOG";
        property.value = "true";
        properties.add(property);
        property = new BlogExtendedProperty();
        property.name = "PICASAWEB_ALBUM_ID";
        property.value = picasaId;
        properties.add(property);
        blog.extendedProperty = properties;

        return blog;
    }

    /**
     * Creates an instance of <code>PostEntry</code>, filling it with the given values.
     * 
     * @param userId the blog/post owner Id
     * @param blogId the blog Id to which this post belongs
     * @param postId the post Id
     * @param title the post title
     * @param content the post content
     * @param etag the post etag
     * @param published the date the post was created
     * @param updated the date the post was updated
     * @param blogUrl the blog host
     * @return the generated post instance
     */
    private PostEntry generatePostMock(String userId, String blogId, String postId, String title,
            String content, String etag, String published, String updated, String blogUrl) {
        PostEntry post = new PostEntry();
        Author author = new Author();
        author.email = "noreply@blogger.com";
        author.name = "Unknown";
        author.uri = String.format("http://www.blogger.com/profile/%s", userId);
        post.author = author;
        post.categories = new ArrayList<>();
        post.content = content;
        post.etag = etag;
        post.id = String.format("tag:blogger.com,1999:blog-%s.post-%s", blogId, postId);
        post.published = published;
        post.updated = updated;
        post.title = title;
        List<Link> links = new ArrayList<Link>();
        links.add(createLink(String.format("http://%s/feeds/%s/comments/default", blogUrl, postId),
                "replies", "Post Comments", "application/atom+xml"));
        links.add(createLink(String.format("http://%s/2011/11/blog2.html#comment-form", blogUrl),
                "replies", "0 Comments", "text/html"));
        links.add(createLink(
                String.format("https://www.blogger.com/feeds/%s/posts/default/%s", blogId, postId),
                "edit", null, "application/atom+xml"));
        links.add(createLink(
                String.format("https://www.blogger.com/feeds/%s/posts/default/%s", blogId, postId),
                "self", null, "application/atom+xml"));
        links.add(createLink(String.format("http://%s/2011/11/blog2.html", blogUrl), "alternate",
                "EboMOCKGe", "text/html"));
        post.links = links;
        
        return post;
    }
    
}
