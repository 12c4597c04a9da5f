package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    static SearchView searchBox(SearchActivity screen) {
        return (SearchView) screen.toolbar.getMenu().findItem(R.id.search_btn).getActionView();
    }

    @Test
    public void searchListsTheMatchesAndOpensOne() throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView box = searchBox(screen);
        box.setQuery("volcano", true);
        waitFor(() -> screen.recyclerView.getChildCount() == 2);
        box.setQuery("zeppelin", true);
        waitFor(() -> screen.recyclerView.getChildCount() == 0);
        box.setQuery("Volcano Relief", true);
        waitFor(() -> screen.recyclerView.getAdapter().getItemCount() == 1);
        box.setQuery("v", false);
        assertTrue(screen.progressBar.getVisibility() != View.VISIBLE);

        laidOut(screen.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted(screen);
        JSONObject article = new JSONObject(open.getStringExtra("params").replaceAll("^\\[|\\]$", ""));
        assertEquals("Parliament debates volcano relief fund", article.getString("title"));
        assertEquals("http://content-host.example/1005/", article.getString("link"));

        SearchedArticle shown = Robolectric.buildActivity(SearchedArticle.class, open).setup().get();
        assertEquals("Parliament debates volcano relief fund", shown.titleView.getText().toString());
        assertEquals(article.getString("date"), shown.dateView.getText().toString());
        assertEquals("Parliament debates volcano relief fund. Full report from the Politics desk.",
                shown.contentView.getText().toString().trim());
        assertEquals(View.INVISIBLE, shown.postsRecycler.getVisibility());
        assertEquals(View.INVISIBLE, shown.relatedPostsView.getVisibility());
        assertEquals(R.drawable.no_image, shadowOf(shown.imageView.getDrawable()).getCreatedFromResId());

        shadowOf(shown).clickMenuItem(R.id.share);
        Intent share = nextStarted(shown).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://content-host.example/1005/"));
        pressUp(shown);
        assertEquals(MainActivity.class.getName(), startedClass(shown));
    }

    @Test
    public void offlineSearchOnlyWarns() {
        goOffline();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchBox(screen).setQuery("volcano", true);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.progressBar.getVisibility() != View.VISIBLE);
    }

    @Test
    public void closingTheSearchBoxOrUpGoesHome() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchBox(screen).setIconified(true);
        assertEquals(MainActivity.class.getName(), startedClass(screen));

        SearchActivity other = Robolectric.buildActivity(SearchActivity.class).setup().get();
        pressUp(other);
        assertEquals(MainActivity.class.getName(), startedClass(other));
        assertTrue(other.isFinishing());
    }
}
