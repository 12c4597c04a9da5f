/*
 * Shared base for the screen tests. A local server serves canned posts from a JSON file for the
 * whole class, and before each test the app's static ApiEndpoints URLs are pointed at it. The
 * helpers drive the app through Robolectric: going offline, pumping the main looper until a
 * background result lands, starting from the splash screen, reading the next started intent,
 * pressing Up and forcing a RecyclerView layout. Subclasses inherit the runner and these hooks.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pelrelio.com.worldnews.data.ApiEndpoints;
import wordpress.WordPressServer;

/** Runs the app in Robolectric against the WordPress stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static WordPressServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test of a class; stopServer shuts it down after the last one.
        server = new WordPressServer(new File("stubs/wordpress/posts.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // These URLs are static, so they are set before every test rather than once. The trailing
        // ? and s= let the app append its query directly.
        ApiEndpoints.postsUrl = server.baseUrl() + "/wp-json/wp/v2/posts?";
        ApiEndpoints.searchUrl = server.baseUrl() + "/wp-json/swp_api/search?s=";
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void goOffline() {
        // The shadow reports a DISCONNECTED network rather than none, so isOnline gets a non-null
        // info whose state fails the check.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper, letting background tasks finish, until done holds. */
    static void waitFor(BooleanSupplier done) {
        // The limit is ten seconds of wall-clock time. Each pass advances the main looper by 10
        // ms, so results posted back from background threads, such as onPostExecute, get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Starts the app from its launcher and returns the intent it opens MainActivity with. */
    static Intent startApp() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash gets one second of main-looper time to start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one, or null.
        return shadowOf(splash).getNextStartedActivity();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Activity activity) {
        // Consumes the next started intent, just as nextStarted does.
        return nextStarted(activity).getComponent().getClassName();
    }

    /** Taps the toolbar's Up button. */
    static void pressUp(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only direct ImageButton children are clicked, which is where the Up arrow sits.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Lays out the views of a list whose adapter has changed. */
    static RecyclerView laidOut(RecyclerView list) {
        // Robolectric does not lay views out by itself. Without this measure and layout at 480 by
        // 800, the list creates no view holders and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
