/*
 * Holds one post's eight string fields, fixed by the constructor and exposed through getters only.
 * Unlike Article it also carries the link and full content, and names the picture imageUrl.
 */
package pelrelio.com.worldnews.article;

public class Post {

    private String link,content,imageUrl,date, id,title;
    private String categoryId, categoryName;

    public Post(String catId, String id, String title,
                String link, String date, String content, String imageUrl, String catName) {
        this.categoryId =  catId;
        this.id = id;
        this.title = title;
        this.link = link;
        this.date= date;
        this.content = content;
        this.imageUrl = imageUrl;
        this.categoryName = catName;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
