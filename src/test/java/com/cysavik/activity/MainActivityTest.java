/*
 * Robolectric tests of the splash screen: it loads the brand list into GlobalData.sAllBrands and
 * shows a cover image, served or bundled, and a tap on its right image starts the home screen. One
 * test stops the server and one clears the served splash table, and both accept either bundled
 * drawable.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Cleared so that the wait below sees this launch's brand load, not a list left by an
        // earlier test.
        GlobalData.sAllBrands = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashLoadsBrandsAndCoverThenTapOpensHome() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a non-empty list, since the brands arrive after the activity is built.
        Backend.waitFor(() -> GlobalData.sAllBrands != null && !GlobalData.sAllBrands.isEmpty());
        List<Brand> brands = GlobalData.sAllBrands;
        // Every brand in the store must reach the list.
        assertEquals(server.store().t("brand").size(), brands.size());
        // The last brand's szpy is "#", which this test requires to be sorted last.
        assertEquals("#", brands.get(brands.size() - 1).szpy);
        ImageView cover = splash.findViewById(R.id.left_image);
        Backend.waitFor(() -> cover.getDrawable() != null);
        assertEquals(-1, shadowOf(cover.getDrawable()).getCreatedFromResId()); // the served bitmap, no bundled image

        // Tapping the right image must start home and finish the splash, so back does not return
        // to it.
        splash.findViewById(R.id.right_image).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DFHomeActicity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerStillShowsABundledSplash() {
        // Stopped before the splash is built, so every request it makes fails.
        server.stop();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView cover = c.get().findViewById(R.id.left_image);
        Backend.waitFor(() -> cover.getDrawable() != null);
        int shown = shadowOf(cover.getDrawable()).getCreatedFromResId();
        // Either bundled splash drawable passes; the test does not fix which one is chosen.
        assertTrue(shown == R.drawable.splash_day || shown == R.drawable.splash_day_night);
    }

    @Test
    public void withoutServedCoverBundledSplashShows() {
        // The server answers but has no splash rows, so the bundled image must show.
        server.store().t("splash").clear();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView cover = c.get().findViewById(R.id.left_image);
        Backend.waitFor(() -> cover.getDrawable() != null);
        int shown = shadowOf(cover.getDrawable()).getCreatedFromResId();
        assertTrue(shown == R.drawable.splash_day || shown == R.drawable.splash_day_night);
    }
}
