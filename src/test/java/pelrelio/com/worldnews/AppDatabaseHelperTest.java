/*
 * Checks AppDatabaseHelper's queries against rows written through its own insert methods. It
 * covers which categories getCategories keeps and in what order, how posts are ordered by id, the
 * filter and limit on related posts, replace-on-insert, and that an upgrade empties the cache.
 * Robolectric gives each test a fresh application, so tests do not see each other's rows.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelrelio.com.worldnews.data2.AppDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    AppDatabaseHelper db = new AppDatabaseHelper(RuntimeEnvironment.getApplication());

    void post(String category, String id, String title) {
        // Date, image and link carry the id, so an assertion can tell which row a query returned;
        // for example, post 120 has link "link 120".
        db.insertPost(category, id, "date " + id, "publish", title, "<p>" + title + "</p>", "image " + id, "link " + id);
    }

    @Test
    public void categoriesWithoutPostsAreLeftOutAndTheRestOrderedByCount() throws Exception {
        // The third argument is the post count. getCategories drops the 0 and sorts the rest high
        // to low: Fashion 12, Headlines 10, Sports 8.
        db.insertCategory("22", "Sports", "8", "", "", "");
        db.insertCategory("117", "Headlines", "10", "", "", "");
        db.insertCategory("9", "Empty", "0", "", "", "");
        db.insertCategory("6", "Fashion", "12", "", "", "");
        JSONArray categories = db.getCategories();
        assertEquals(3, categories.length());
        assertEquals("Fashion", categories.getJSONObject(0).getString("cat_name"));
        assertEquals("Headlines", categories.getJSONObject(1).getString("cat_name"));
        // cat_id reads back as the number 22.
        assertEquals(22, categories.getJSONObject(2).getInt("cat_id"));
        // The plain count still includes the empty category.
        assertEquals(4, db.getCategoryCount());
    }

    @Test
    public void postsOfACategoryComeNewestFirst() throws Exception {
        post("22", "99", "old");
        post("117", "150", "other category");
        // Posts are inserted out of order on purpose. The expected 120, 100, 99 is numeric
        // descending, where text order would put 99 first.
        post("22", "120", "new");
        post("22", "100", "middle");
        JSONArray posts = db.getPostsByCategory(22);
        assertEquals(3, posts.length());
        assertEquals("new", posts.getJSONObject(0).getString("p_title"));
        assertEquals(100, posts.getJSONObject(1).getInt("p_id"));
        assertEquals("old", posts.getJSONObject(2).getString("p_title"));
        // getPostById returns an array: one row when found, empty for an unknown id.
        assertEquals("link 120", db.getPostById("120").getJSONObject(0).getString("p_link"));
        assertEquals(0, db.getPostById("7").length());
    }

    @Test
    public void relatedPostsAreOnlyOlderOnesOfTheCategoryAndAtMostThree() throws Exception {
        for (int id = 95; id <= 101; id++) {
            post("22", Integer.toString(id), "post " + id);
        }
        // Reusing id 98 moves that post to category 117. The posts of 22 older than 100 are then
        // 99, 97, 96 and 95, cut to the first three.
        post("117", "98", "moved to another category");
        JSONArray related = db.getRecentPostsBefore("100", "22");
        assertEquals(3, related.length());
        assertEquals(99, related.getJSONObject(0).getInt("p_id"));
        assertEquals(97, related.getJSONObject(1).getInt("p_id"));
        assertEquals(96, related.getJSONObject(2).getInt("p_id"));
        // 95 is the oldest id in the category, so nothing comes before it.
        assertEquals(0, db.getRecentPostsBefore("95", "22").length());
    }

    @Test
    public void insertingAPostAgainReplacesIt() throws Exception {
        post("22", "100", "first");
        // The same id in another category replaces the row instead of adding one, which leaves
        // category 22 empty.
        post("23", "100", "second");
        assertEquals(1, db.getPostCount());
        assertEquals("second", db.getPostById("100").getJSONObject(0).getString("p_title"));
        assertEquals(0, db.getPostsByCategory(22).length());
    }

    @Test
    public void upgradingFromAnOlderVersionEmptiesTheCache() throws Exception {
        post("22", "100", "cached");
        // Lowering the stored version makes the next helper that opens the database run its
        // upgrade.
        db.getWritableDatabase().setVersion(2);
        db.close();
        AppDatabaseHelper upgraded = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(0, upgraded.getPostCount());
        upgraded.insertCategory("22", "Sports", "8", "", "", "");
        // After the upgrade the tables are usable, so new rows can be stored right away.
        assertEquals(1, upgraded.getCategories().length());
    }
}
