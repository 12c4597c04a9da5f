/*
 * Exercises CategoryPosts against the server's posts. It pages by scrolling through to the last
 * partial page and the end-of-data toast, and resets to page one through loadPosts. It also opens
 * a post, goes Up, and checks that offline the list holds only stored posts of the chosen
 * category.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pelrelio.com.worldnews.data2.AppDatabaseHelper;

public class CategoryPostsTest extends AppTest {

    static Intent headlines() {
        // The screen reads a JSON array whose first object carries the category name and id.
        return new Intent(context(), CategoryPosts.class).putExtra("params", "[{\"name\":\"Headlines\",\"id\":\"117\"}]");
    }

    /** Scrolls to the end of the list and waits out the delay before the next page is asked for. */
    static void scrollToEnd(RecyclerView list) {
        // The second layout applies the pending scroll. Five seconds of looper time then pass the
        // delay before the next page request.
        laidOut(list).scrollToPosition(list.getAdapter().getItemCount() - 1);
        laidOut(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void pagesThroughTheCategoryToTheEnd() throws Exception {
        CategoryPosts screen = Robolectric.buildActivity(CategoryPosts.class, headlines()).setup().get();
        RecyclerView list = screen.recyclerView;
        // Pages hold ten posts, and each shown post is also stored under the category.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Headlines", screen.titleView.getText().toString());
        assertEquals(10, new AppDatabaseHelper(context()).getPostsByCategory(117).length());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Calling loadPosts directly restarts from page one, so the list is replaced rather than
        // appended to.
        screen.loadPosts();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        scrollToEnd(list);
        // Headlines has 23 posts, so the third page adds only 3.
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        scrollToEnd(list);
        // Past the last page no rows are added, and a toast reports the end.
        waitFor(() -> "Loading data completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals(23, new AppDatabaseHelper(context()).getPostsByCategory(117).length());

        // Starting from the refreshing state gives the same reset.
        screen.swipeRefresh.setRefreshing(true);
        screen.loadPosts();
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted(screen);
        assertEquals(DetailedPost.class.getName(), open.getComponent().getClassName());
        // The extra is a one-element JSON array; stripping its brackets leaves the single object.
        JSONObject post = new JSONObject(open.getStringExtra("params").replaceAll("^\\[|\\]$", ""));
        assertEquals("Tax reform bill passes", post.getString("name"));
        assertEquals("117", post.getString("cat_id"));
        assertEquals("Headlines", post.getString("cat_name"));

        pressUp(screen);
        assertEquals(MainActivity.class.getName(), startedClass(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineListsTheStoredPosts() {
        AppDatabaseHelper db = new AppDatabaseHelper(context());
        // One post goes in Headlines and one in another category; only the first may appear.
        db.insertPost("117", "5", "01 Jan,2026", "publish", "Stored", "<p>Stored</p>", "", "link");
        db.insertPost("22", "6", "01 Jan,2026", "publish", "Other", "<p>Other</p>", "", "link");
        goOffline();
        CategoryPosts screen = Robolectric.buildActivity(CategoryPosts.class, headlines()).setup().get();
        // The offline path also warns with a toast.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
    }
}
