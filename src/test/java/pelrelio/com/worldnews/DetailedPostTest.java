/*
 * Drives DetailedPost over posts stored locally, not downloaded. The open helper fills category 22
 * with five posts and category 6 with one, then starts the screen with a params extra naming one
 * post. The tests cover the displayed fields, the related-posts strip and its clicks, and the
 * collapsing toolbar title. They also cover sharing and the Up and Back routes home, with and
 * without a loaded interstitial ad.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import pelrelio.com.worldnews.data2.AppDatabaseHelper;

public class DetailedPostTest extends AppTest {

    static DetailedPost open(String id) {
        AppDatabaseHelper db = new AppDatabaseHelper(context());
        for (int i = 1; i <= 5; i++) {
            // Ids run 101 to 105 with dates 01 to 05 Jan,2026, and the content holds a bold tag,
            // so tests can check both the stored date and the stripped text.
            db.insertPost("22", "10" + i, "0" + i + " Jan,2026", "publish", "Match " + i,
                    "<p>Report <b>" + i + "</b></p>", "http://images.example/" + i + ".jpg", "http://content-host.example/10" + i + "/");
        }
        // Id 100 is older than every post in category 22 but belongs to 6, so it must never show
        // as related.
        db.insertPost("6", "100", "01 Jan,2026", "publish", "Fashion", "<p>Fashion</p>", "", "link");
        Intent intent = new Intent(context(), DetailedPost.class)
                .putExtra("params", "[{\"name\":\"Match 5\",\"id\":\"" + id + "\",\"cat_id\":\"22\",\"cat_name\":\"Sports\"}]");
        return Robolectric.buildActivity(DetailedPost.class, intent).setup().get();
    }

    @Test
    public void showsTheStoredPostWithOlderPostsOfItsCategory() {
        DetailedPost screen = open("105");
        assertEquals("Match 5", screen.titleView.getText().toString());
        assertEquals("05 Jan,2026", screen.dateView.getText().toString());
        // The markup is stripped, leaving "Report 5".
        assertEquals("Report 5", screen.contentView.getText().toString().trim());
        assertEquals(R.drawable.no_image, shadowOf(screen.imageView.getDrawable()).getCreatedFromResId());

        // The category 22 posts older than 105 are 104 to 101, and three are shown. Post 100 in
        // category 6 stays out.
        waitFor(() -> screen.relatedRecycler.getAdapter().getItemCount() == 3);
        View older = laidOut(screen.relatedRecycler).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Match 4", ((TextView) older.findViewById(R.id.hm_pst_title)).getText().toString());
        older.performClick();
        // Tapping the first related post starts a screen whose params carry id 104.
        assertTrue(nextStarted(screen).getStringExtra("params").contains("\"id\":\"104\""));

        AppBarLayout appBar = (AppBarLayout) screen.findViewById(R.id.appbar);
        // While the bar is expanded the title is a single space; once collapsed it becomes the
        // category name from the extra.
        assertEquals(" ", screen.collapsingToolbar.getTitle().toString());
        appBar.setExpanded(false, false);
        // Looper time lets the offset change reach the toolbar title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Sports", screen.collapsingToolbar.getTitle().toString());
    }

    @Test
    public void sharesThePostLink() {
        DetailedPost screen = open("103");
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the stored link of post 103.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://content-host.example/103/"));
    }

    @Test
    public void upAndBackGoHomeThroughTheInterstitial() {
        DetailedPost screen = open("101");
        pressUp(screen);
        assertEquals(MainActivity.class.getName(), startedClass(screen));
        assertTrue(screen.isFinishing());

        DetailedPost other = open("102");
        // Back goes to MainActivity just as Up does.
        other.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedClass(other));

        DetailedPost adNotLoaded = open("103");
        // Swaps in a fresh InterstitialAd that has loaded nothing, so Up takes the no-ad path and
        // must still go home and finish. The field name has to match the one in DetailedPost.
        ReflectionHelpers.setField(adNotLoaded, "interstitialAd", new InterstitialAd(adNotLoaded));
        pressUp(adNotLoaded);
        assertEquals(MainActivity.class.getName(), startedClass(adNotLoaded));
        assertTrue(adNotLoaded.isFinishing());
    }
}
