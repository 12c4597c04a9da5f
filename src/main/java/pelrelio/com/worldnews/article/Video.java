/*
 * Value holder for one video entry shown by VideoAdapter; with no setters, a changed video needs a
 * new instance.
 */
package pelrelio.com.worldnews.article;

/**
 * Record of one video for VideoAdapter. Every field is set only in the constructor.
 */
public class Video {

    /**
     * All six are kept exactly as passed, with no parsing or checks, so null values pass through
     * to the getters.
     */
    private String name, id, time, postLink, imageUrl, categoryName;

    public Video(String name, String id, String time, String postLink, String imageUrl, String categoryName) {
        this.name = name;
        this.id = id;
        this.time = time;
        this.postLink = postLink;
        this.imageUrl = imageUrl;
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getPostLink() {
        return postLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
