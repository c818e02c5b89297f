/*
 * Robolectric tests drive AdmobBanner against the AdView shown here, whose loadAd calls its
 * listener at once, so load events are already recorded when load returns. Each test loads through
 * the load helper. It then compares, in order, the strings the RecordingCallback collects. The
 * tests cover the size reported on load, click reporting, a destroy that detaches the view only
 * once, and how load errors are printed and then mapped.
 */
package com.appodeal.ads.adapters.admob.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.appodeal.ads.RecordingCallback;
import com.appodeal.ads.adapters.admob.AdmobNetwork;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {

    /**
     * JUnit makes a new test instance for each test method, so events start empty in every test,
     * and several loads within one test append to the same list.
     */
    private final RecordingCallback callback = new RecordingCallback();

    private AdmobBanner load(String adUnitId, boolean adaptive, boolean smart, UnifiedBannerParams params) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobBanner banner = new AdmobBanner();
        // loadAd answers synchronously, so the loaded or failed events are already in
        // callback.events when this returns.
        banner.load(activity, params, new AdmobNetwork.AdmobBannerConfig(adUnitId, adaptive, smart, new AdRequest()), callback);
        return banner;
    }

    @Test
    public void loadsStandardBannerReportsClicksAndReleasesViewOnce() throws Exception {
        AdmobBanner banner = load("unit", false, false, RecordingCallback.params(true, 320, false));
        FrameLayout parent = new FrameLayout(callback.view.getContext());
        parent.addView(callback.view);
        // The click reaches onAdClicked through the click listener that AdView sets in its
        // constructor.
        callback.view.performClick();
        assertEquals(Arrays.asList("loaded -1x50", "clicked"), callback.events);
        assertFalse(banner.isRefreshOnRotate());

        banner.onDestroy();
        assertNull(callback.view.getParent());
        // After onDestroy this click must add no event, which keeps the count at 2 below.
        callback.view.performClick();
        parent.addView(callback.view);
        // The second onDestroy must leave the re-added view in place: the view is released only
        // once.
        banner.onDestroy();
        assertSame(parent, callback.view.getParent());
        assertEquals(2, callback.events.size());
    }

    @Test
    public void sizeFollowsConfigParamsAndScreen() throws Exception {
        // 576 * 50 / 320 = 90, the top of the 50-to-90 clamp in AdSize's adaptive formula, which
        // matches the first expected "loaded -1x90".
        assertTrue(load("unit", true, false, RecordingCallback.params(true, 576, false)).isRefreshOnRotate());
        assertFalse(load("unit", true, true, RecordingCallback.params(false, 576, true)).isRefreshOnRotate());
        assertTrue(load("unit", false, true, RecordingCallback.params(true, 320, true)).isRefreshOnRotate());
        // callback.view is checked after the third load, whose config asks for smart and not
        // adaptive.
        assertSame(AdSize.SMART_BANNER, ((AdView) callback.view).getAdSize());
        // The third load reports 50 high on the default Robolectric screen; the next two tests
        // change only the screen qualifiers and expect 32 and 90.
        assertEquals(Arrays.asList("loaded -1x90", "loaded -1x90", "loaded -1x50"), callback.events);
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void smartBannerOnSmallScreenIs32High() throws Exception {
        load("unit", false, true, RecordingCallback.params(true, 320, false));
        assertEquals(Arrays.asList("loaded -1x32"), callback.events);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void smartBannerOnLargeScreenIs90High() throws Exception {
        load("unit", false, true, RecordingCallback.params(true, 800, false));
        assertEquals(Arrays.asList("loaded -1x90"), callback.events);
    }

    @Test
    public void failureIsPrintedThenMappedAlsoWithoutError() throws Exception {
        // With an empty ad unit id, AdView.loadAd reports code 1 with "Ad unit id is empty", which
        // starts the expected list with IncorrectAdunit.
        AdmobBanner banner = load("", false, false, RecordingCallback.params(false, 320, false));
        AdmobBanner.AdmobBannerListener listener =
                new AdmobBanner.AdmobBannerListener(banner, callback, new AdView(RuntimeEnvironment.getApplication()), 50);
        // Each error is expected to print its code and message first, then the mapped failure: 3
        // maps to NoFill and 2 to ConnectionError.
        listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
        listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Offline"));
        // A null error is expected to print no error line, only the InternalError failure.
        listener.onAdFailedToLoad(null);
        assertEquals(Arrays.asList("error 1 Ad unit id is empty", "failed IncorrectAdunit",
                "error 3 No fill", "failed NoFill", "error 2 Offline", "failed ConnectionError",
                "failed InternalError"), callback.events);
    }
}
