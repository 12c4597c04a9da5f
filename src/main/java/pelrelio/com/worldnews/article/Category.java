/*
 * Pairs a category title and id with the list of articles it previews. All three fields start null
 * and are filled only through the setters; getPosts returns the stored list itself.
 */
package pelrelio.com.worldnews.article;

import java.util.ArrayList;

public class Category {

    private String title;
    private String id;
    private ArrayList<Article> posts;

    public String getTitle() {
        return title;
    }

    public void setPosts(ArrayList<Article> posts) {
        this.posts = posts;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Article> getPosts() {
        return posts;
    }
}
