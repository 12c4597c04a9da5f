/*
 * Runs the home screen end to end. It launches through the splash and waits for HomePostsTask to
 * fill six category rows from the server. It then checks the strips, the stored post count, and
 * navigation through More, a post and search. The offline test uses a first online launch to fill
 * the cache, then opens home with no network.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import pelrelio.com.worldnews.data2.AppDatabaseHelper;

public class MainActivityTest extends AppTest {

    static RecyclerView strip(RecyclerView.ViewHolder row) {
        // Each row holds its own RecyclerView, which needs its own layout before its view holders
        // exist.
        return laidOut((RecyclerView) row.itemView.findViewById(R.id.recycler_view_list));
    }

    @Test
    public void homeListsTheCategoriesWithTheirPostsAndOpensThem() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        waitFor(() -> home.recyclerView.getAdapter().getItemCount() == 6);
        RecyclerView.ViewHolder first = laidOut(home.recyclerView).findViewHolderForAdapterPosition(0);
        assertEquals("Headlines", ((TextView) first.itemView.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(10, strip(first).getAdapter().getItemCount());
        // The first category fills a page of ten; the second has only four posts.
        assertEquals(4, strip(home.recyclerView.findViewHolderForAdapterPosition(1)).getAdapter().getItemCount());
        // Every downloaded post is stored, 27 across the six categories.
        assertEquals(27, new AppDatabaseHelper(context()).getPostCount());

        ((Button) first.itemView.findViewById(R.id.btnMore)).performClick();
        Intent more = nextStarted(home);
        assertEquals(CategoryPosts.class.getName(), more.getComponent().getClassName());
        JSONObject category = new JSONObject(more.getStringExtra("params").replaceAll("^\\[|\\]$", ""));
        assertEquals("Headlines", category.getString("name"));
        assertEquals("117", category.getString("id"));

        // A strip item opens DetailedPost, which shows the content stored by the home download.
        strip(first).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted(home);
        DetailedPost post = Robolectric.buildActivity(DetailedPost.class, open).setup().get();
        assertEquals("Tax reform bill passes", post.titleView.getText().toString());
        assertEquals("Tax reform bill passes. Full report from the Headlines desk.", post.contentView.getText().toString().trim());

        shadowOf(home).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), startedClass(home));
    }

    @Test
    public void offlineHomeShowsTheCachedPosts() {
        Robolectric.buildActivity(MainActivity.class, startApp()).setup();
        // Waits on the database rather than the views, because the cache is what the offline
        // screen reads.
        waitFor(() -> new AppDatabaseHelper(context()).getPostCount() == 27);
        goOffline();
        // Offline, onCreate fills the rows synchronously, so no waiting is needed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(6, home.recyclerView.getAdapter().getItemCount());
        assertEquals(10, strip(laidOut(home.recyclerView).findViewHolderForAdapterPosition(0)).getAdapter().getItemCount());
    }
}
