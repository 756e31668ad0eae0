/*
 * Checks, for each listed activity and fragment, that it registers at least one receiver with the
 * app's LocalBroadcastManager while open. It also checks that, once the screen is destroyed, the
 * registered set is exactly what it was before the screen was built. The set is read by reflection
 * from the manager's private receiver map: a snapshot is taken before building, compared after
 * setup, and compared again after pause, stop and destroy. Fragments are hosted in a plain
 * AppCompatActivity, so destroying the host tears them down. setUp starts the local backend,
 * accepts the agreement and signs in user "1"; tearDown stops the server.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.Backend;
import com.cysavik.model.GlobalData;
import com.cysavik.model.Season;
import com.cysavik.model.TrendType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.listener.PhotoChangeListener;
import app.ui2.FollowFragment;
import app.ui2.HomeFragment;
import app.ui2.MineFragment;
import app.ui2.OfflineLookbookFragment;
import app.ui2.TrendCookbookFragment;
import app.ui2.UserCenterFragment;
import backend.BackendServer;

/** Each screen that listens for app broadcasts stops listening when it is closed. */
@RunWith(RobolectricTestRunner.class)
public class ScreenReceiversTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.agreementAccepted();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The receivers that the app's LocalBroadcastManager holds now. */
    private static Set<Object> receivers() {
        try {
            // mReceivers is private, so it is opened by reflection; if the field is absent the
            // test fails with an AssertionError instead of passing.
            Field held = LocalBroadcastManager.class.getDeclaredField("mReceivers");
            held.setAccessible(true);
            // The key set is copied, so a snapshot does not change as the manager registers or
            // removes receivers later.
            return new HashSet<>(((Map<?, ?>) held.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).keySet());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen, closes it, and checks that it listened while open and not after. */
    private static void releases(String name, ActivityController<? extends Activity> screen, Set<Object> before) {
        // The condition is already true, so any effect of this call comes from Backend.waitFor's
        // own processing before the count is read.
        Backend.waitFor(() -> true);
        // Strictly more receivers are required, so a screen that registers none fails here even
        // though it would trivially pass the release check.
        assertTrue(name, receivers().size() > before.size());
        screen.pause().stop().destroy();
        // The whole set must match, not just its size, so a screen that removes one receiver but
        // leaves another also fails.
        assertEquals(name, before, receivers());
    }

    private static void activityReleases(Class<? extends Activity> type, Intent intent) {
        // The snapshot is taken before the activity is built, so receivers registered during
        // onCreate count as the screen's own.
        Set<Object> before = receivers();
        releases(type.getSimpleName(), Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup(), before);
    }

    private static void fragmentReleases(Fragment fragment) {
        Set<Object> before = receivers();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment synchronously to the host's content view, so its
        // receivers are registered before they are counted.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        releases(fragment.getClass().getSimpleName(), host, before);
    }

    @Test
    public void closedScreensStopListeningForBroadcasts() {
        TrendType runway = new TrendType();
        runway.type = "1";
        // The annual trend screen gets a year, a trend type with type "1" and an empty season
        // list.
        activityReleases(AnnualTrendListActivity.class, new Intent().putExtra("year", "2024")
                .putExtra("type_content", runway).putParcelableArrayListExtra("season_content", new ArrayList<Season>()));
        activityReleases(BrandDetailActivity.class, new Intent().putExtra("brand_id", "1").putExtra("name", "Dior"));
        activityReleases(CalendarActivity.class, new Intent());
        activityReleases(ChatActivity.class, new Intent());
        activityReleases(HeightWeightActivity.class, new Intent().putExtra("type", 1));
        // The static listener is set before the grid screen is built and stays set for the rest of
        // the run, since nothing here resets it.
        GlobalData.mBigPhotoData = new PhotoChangeListener() { // a caller that hands on no photo list
            public List getImages() {
                return null;
            }

            public void updateFavorite(int position, String fav, String fs) {
            }
        };
        activityReleases(ImageGridActivity.class, new Intent().putExtra("lookbook_id", "1"));
        activityReleases(OffilneActivity.class, new Intent());
        activityReleases(VDesignerActivity.class, new Intent().putExtra("type", 2));
        activityReleases(SearchGuideActivity.class, new Intent());
        activityReleases(SearchAllListActivity.class, new Intent().putExtra("keyword", "coat"));
        activityReleases(SearchResultSumActivity.class, new Intent().putExtra("KEY", "coat"));
        activityReleases(FollowActivity.class, new Intent());
        fragmentReleases(new HomeFragment());
        fragmentReleases(new MineFragment());
        fragmentReleases(new FollowFragment());
        fragmentReleases(new OfflineLookbookFragment());
        fragmentReleases(new TrendCookbookFragment());
        fragmentReleases(new UserCenterFragment());
    }
}
