/*
 * Holds the six string fields of one article preview, set once through the six-argument
 * constructor and read back through getters. The empty constructor leaves every field null, and
 * with no setters such an instance stays empty.
 */
package pelrelio.com.worldnews.article;

public class Article {

    private String categoryId, id, title, date, image, categoryName;

    public Article() {

    }

    /**
     * All arguments are strings, so a swapped order still compiles.
     */
    public Article(String catId, String id, String title,
                   String date, String image, String catName) {

        this.categoryId = catId;
        this.title = title;
        this.id = id;
        this.date = date;
        this.image = image;
        this.categoryName = catName;
    }

    public String getImage() {
        return image;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
