package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pelrelio.com.worldnews.data2.AppDatabaseHelper;

public class SplashScreenTest extends AppTest {

    @Test
    public void onlineStoresTheCategoriesClearsDataAndOpensHome() throws Exception {
        File stale = new File(context().getCacheDir().getParentFile(), "files/stale.txt");
        stale.getParentFile().mkdirs();
        stale.createNewFile();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(6, new AppDatabaseHelper(context()).getCategoryCount());
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(false, stale.exists());
    }

    @Test
    public void offlineWithNoCategoriesOffersRetryAndRetriesOnTap() {
        goOffline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.VISIBLE, splash.retryButton.getVisibility());
        assertEquals("Make sure device is connected to Internet!", ShadowToast.getTextOfLatestToast());

        splash.categoryDb.insertCategory("22", "Sports", "8", "", "", "");
        splash.retryButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, splash.retryButton.getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void offlineWithStoredCategoriesKeepsThemAndOpensHome() {
        new AppDatabaseHelper(context()).insertCategory("6", "Fashion", "7", "", "", "");
        goOffline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, splash.retryButton.getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(1, new AppDatabaseHelper(context()).getCategoryCount());
    }
}
