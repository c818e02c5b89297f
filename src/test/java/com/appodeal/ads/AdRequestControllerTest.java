/*
 * Drives AdRequestController through the parts the tests cover: its queue of ad-unit configs, its
 * per-placement ad map, its ready and loading lists, its request flags, clearing and stats. Each
 * test starts from a fresh Banner controller and asserts what it returns. Robolectric supplies the
 * Android classes, the application context that setUp stores in Appodeal.context, and ShadowLog,
 * from which the last test reads the lines Log writes.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.appodeal.ads.adapters.admob.AdmobNetwork;
import com.appodeal.ads.adapters.admob.banner.AdmobBanner;
import com.appodeal.ads.stats.RequestStats;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRequestControllerTest {

    /**
     * Collects one line per listener event, the event name followed by the request id, e.g.
     * "Cancel pending".
     */
    private final List<String> events = new ArrayList<>();
    private final AdStateListener<AdObject, Object, Object> listener =
            (event, request, details) -> events.add(event + " " + request.getId());
    /**
     * Allows only eCPMs below 5, so 1 and 1.5 pass and 9 does not.
     */
    private final AdSettings.EcpmChecker ecpmChecker = (context, adType, ecpm) -> ecpm < 5;
    /**
     * Two tests reassign this field; JUnit makes a new test instance per test method, so every
     * test starts from controller(false).
     */
    private AdRequestController<AdObject> controller = controller(false);

    /**
     * Builds a Banner controller with caching off; retainOnUse is the only setting the tests vary.
     */
    private static AdRequestController<AdObject> controller(boolean retainOnUse) {
        return new AdRequestController<AdObject>(new AdRequestParams(false, retainOnUse)) {
            @Override
            public AdType getAdType() {
                return AdType.Banner;
            }
        };
    }

    /**
     * Each test ad has network status admob and an AdmobBanner adapter; the given strings become
     * its placements, and passing none gives an empty list.
     */
    private static AdObject ad(String id, double ecpm, String... placements) {
        return new AdObject(new AdRequest2(id, "admob"), new AdmobBanner(), Arrays.asList(placements), ecpm);
    }

    /**
     * The configs here carry only an id, enough to tell them apart, since the assertions compare
     * by identity.
     */
    private static JSONObject json(String id) throws Exception {
        return new JSONObject().put("id", id);
    }

    @Before
    public void setUp() {
        // Stores the Robolectric application as the shared static context before each test.
        Appodeal.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configQueuePollsSecondaryFirstRotatesAndRetains() throws Exception {
        JSONObject p1 = json("p1"), p2 = json("p2"), s1 = json("s1"), x = json("x");
        // Each list is wrapped in an ArrayList because polling shrinks it, which a fixed-size
        // Arrays.asList list could not do.
        controller.setJsonLists(new AdResponse.JsonLists(new ArrayList<>(Arrays.asList(p1, p2)), new ArrayList<>(Arrays.asList(s1))));
        assertEquals(3, controller.getTotalCount());
        // Neither lookup removes anything; with the flag true the secondary list answers first
        // (s1), with false the primary list does (p1).
        assertSame(s1, controller.getFirstJson(true));
        assertSame(p1, controller.getFirstJson(false));
        // Polling index 0 takes s1 from the secondary list first, then p1 from the primary list.
        assertSame(s1, controller.pollJson(0, true, false));
        assertSame(p1, controller.pollJson(0, true, false));
        // With x as the last object, rotateJsons(s1) puts s1 ahead of p2, the only primary config
        // left.
        controller.setLastObject(x);
        controller.rotateJsons(s1);
        assertEquals(Arrays.asList(s1, p2), controller.getPrimaryJsons());
        controller.setLastObject(null);
        assertNull(controller.getLastObject());
        assertEquals(2, controller.getPrimaryCount());
        // An index past the end gives null rather than an exception.
        assertNull(controller.getPrimaryJson(2));
        // Polling index 1 takes p2, after which the test expects nothing left in either list, so
        // getFirstJson gives null.
        assertSame(p2, controller.pollJson(1, false, true));
        assertEquals(0, controller.getTotalCount());
        assertNull(controller.getFirstJson(true));

        // With retainOnUse on, polling still returns p1 but the count stays at 1.
        controller = controller(true);
        controller.setJsonLists(new AdResponse.JsonLists(new ArrayList<>(Arrays.asList(p1)), new ArrayList<>()));
        assertSame(p1, controller.pollJson(0, true, true));
        assertEquals(1, controller.getTotalCount());
    }

    @Test
    public void bestAdPerPlacementIsKeptAndChecked() {
        // low and same share placement a at an equal eCPM of 1.5, while high outbids low on b with
        // 2.0 against 1.5.
        AdObject low = ad("low", 1.5, "a", "b"), same = ad("same", 1.5, "a"), high = ad("high", 2.0, "b");
        controller.putAdIfBetter(low);
        controller.putAdIfBetter(same);
        controller.putAdIfBetter(high);
        // An equal eCPM does not replace, so a keeps low, which came first, while b moves to high.
        assertSame(low, controller.getAdById("a"));
        assertSame(high, controller.selectAd("b"));
        // An unknown placement still yields an ad, and the test expects high.
        assertSame(high, controller.getAdById("unknown"));
        // Under the below-5 checker, the test expects low to fail this check, while the ad placed
        // on c and the ad with no placements both pass.
        assertFalse(controller.isEligibleForShow(low, ecpmChecker, AdType.Banner));
        assertTrue(controller.isEligibleForShow(ad("c", 1, "c"), ecpmChecker, AdType.Banner));
        assertTrue(controller.isEligibleForShow(ad("none", 1), ecpmChecker, AdType.Banner));
        // Availability follows the map: a has an ad and c has none.
        assertTrue(controller.isAvailableFor("a"));
        assertFalse(controller.isAvailableFor("c"));

        // After an ad of eCPM 9 is put under a, low passes the check and hasAdWithId("a") turns
        // false. Removing high by its id likewise leaves nothing for b.
        controller.putAdIfBetter(ad("refused", 9, "a"));
        assertTrue(controller.isEligibleForShow(low, ecpmChecker, AdType.Banner));
        assertFalse(controller.hasAdWithId("a"));
        controller.removeAdById("high");
        assertFalse(controller.hasAdWithId("b"));
    }

    @Test
    public void readyAndLoadingAdsDecideStrategyAndPrice() {
        AdObject ready = ad("ready", 3), loading = ad("loading", 2), low = ad("new", 1);
        // Adding the same ready ad twice keeps a single entry.
        controller.addReadyAd(ready);
        controller.addReadyAd(ready);
        controller.addLoadingAd(loading);
        assertEquals(1, controller.getReadyAds().size());
        // The strategy keeps ready (3) over the new ad of 1 and over an equal 3, because
        // AdSelectionStrategy lets a tie keep the ad seen first.
        assertSame(ready, controller.applyStrategy(low));
        assertSame(ready, controller.applyStrategy(ad("equal", 3)));
        // A loading ad of 2 counts as higher than 1 but not as higher than itself, so the
        // comparison is strict.
        assertTrue(controller.hasHigherPriceLoading(low));
        assertFalse(controller.hasHigherPriceLoading(loading));

        // Only the loading ad's request is registered and finished. Removing ready's request still
        // empties the ready list, and the stats count the one finished request until it too is
        // removed.
        controller.addRequest(loading.getRequest());
        controller.finishRequestWithError(loading.getRequest(), LoadingError.NoFill);
        controller.removeUnit(ready.getRequest());
        assertTrue(controller.getReadyAds().isEmpty());
        assertEquals(1, controller.collectStats().getRequestStats().size());
        controller.removeUnit(loading.getRequest());
        assertEquals(0, controller.collectStats().getRequestStats().size());
    }

    @Test
    public void stoppingCancelsPendingRequestsAndFlagsFollowState() {
        AdObject done = ad("done", 1), pending = ad("pending", 1);
        controller.addRequest(done.getRequest());
        controller.addRequest(pending.getRequest());
        // Only done has a result before the stop.
        controller.markRequestSuccessful(done);
        assertTrue(controller.needsRequest());
        // Starting a request makes the controller fresh and stops it needing a request.
        controller.updateRequesting(listener, true);
        assertTrue(controller.isFresh());
        assertFalse(controller.needsRequest());
        // Stopping cancels the unfinished request. The listener gets one Cancel event, for pending
        // only, and pending's result becomes Canceled while done stays Successful.
        controller.updateRequestingState(listener, false, true);
        assertFalse(controller.isFresh());
        assertEquals(Arrays.asList("Cancel pending"), events);
        assertEquals(RequestResult.Canceled, pending.getRequest().getRequestResult());
        assertEquals(RequestResult.Successful, done.getRequest().getRequestResult());

        // Ready alone counts as available. Once completed as well, the ad is no longer available
        // and a new request is needed, until resetState clears both flags.
        controller.setReady(true);
        assertTrue(controller.isAdAvailable());
        assertTrue(controller.isOnlyReady());
        controller.setCompleted(true);
        assertFalse(controller.isAdAvailable());
        assertTrue(controller.needsRequest());
        controller.resetState();
        assertFalse(controller.isCompleted());
        assertFalse(controller.isReady());
    }

    @Test
    public void clearAllAfterCloseDestroysEveryAdAndItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        List<AdObject> ads = new ArrayList<>();
        for (String id : Arrays.asList("current", "mapped")) {
            AdmobBanner banner = new AdmobBanner();
            RecordingCallback callback = new RecordingCallback();
            // Each banner loads through AdmobBanner, and the view kept by its recording callback
            // is added to one shared parent, so the parent's child count shows which views remain.
            banner.load(activity, RecordingCallback.params(false, 320, false),
                    new AdmobNetwork.AdmobBannerConfig(id, false, false, new AdRequest()), callback);
            parent.addView(callback.view);
            ads.add(new AdObject(new AdRequest2(id, "admob"), banner, Arrays.asList(id), 1));
        }
        // One ad is current, and the other sits in both the id map and the ready list.
        controller.setCurrentAd(ads.get(0));
        controller.putAdIfBetter(ads.get(1));
        controller.addReadyAd(ads.get(1));

        // Before closing, clearAll leaves both views attached.
        controller.clearAll();
        assertEquals(2, parent.getChildCount());
        // After closing, the test expects clearAll to remove both views, empty the current ad, the
        // map and the ready list, and mark the controller destroyed.
        controller.setClosed(true);
        controller.clearAll();
        assertEquals(0, parent.getChildCount());
        assertNull(controller.getCurrentAd());
        assertTrue(controller.getAdsById().isEmpty());
        assertTrue(controller.getReadyAds().isEmpty());
        assertTrue(controller.isDestroyed());
    }

    @Test
    public void statsCountOnlyFinishedRequests() {
        List<RequestStats.AdStats> hooked = new ArrayList<>();
        // Null params and an onCollectStats override let the test see the stats object handed to
        // the hook.
        controller = new AdRequestController<AdObject>(null) {
            @Override
            public AdType getAdType() {
                return AdType.Banner;
            }

            @Override
            protected void onCollectStats(RequestStats.AdStats stats) {
                hooked.add(stats);
            }
        };
        // Four requests are started: loaded will succeed, failed will end with a null error, open
        // never finishes, and invalid has an empty id.
        AdObject loaded = ad("loaded", 1), failed = ad("failed", 1), open = ad("open", 1), invalid = ad("", 1);
        for (AdObject ad : Arrays.asList(loaded, failed, open, invalid)) {
            controller.addRequest(ad.getRequest());
            controller.markRequestStarted(ad);
        }
        controller.updateRequesting(listener, true);
        controller.markRequestSuccessful(loaded);
        controller.markRequestSuccessful(invalid);
        // A null error is expected to be recorded as Exception, as the second stats entry shows.
        controller.finishRequestWithError(failed.getRequest(), null);
        controller.setReady(true);

        // The hook receives this same object once. Only loaded and failed appear, in that order:
        // open never finished, and the empty-id request is left out even though it was marked
        // successful.
        RequestStats.AdStats stats = controller.collectStats();
        assertEquals(Arrays.asList(stats), hooked);
        assertTrue(stats.isFilled());
        assertFalse(stats.isInterrupted());
        // Start times are expected to be real clock values, above the default 0.
        assertTrue(stats.getStartedAt() > 0);
        assertEquals(2, stats.getRequestStats().size());
        assertEquals("Successful", stats.getRequestStats().get(0).optString("result"));
        assertEquals("Exception", stats.getRequestStats().get(1).optString("result"));
        assertTrue(stats.getRequestStats().get(0).optLong("start") > 0);
    }

    @Test
    public void networkErrorIsLoggedOnlyWhileRequestIsOpen() {
        AdRequest2 unit = new AdRequest2("unit", "admob");
        AdRequest2 timedOut = new AdRequest2("late", "admob");
        // timedOut already carries a TimeOutReached result before any logging.
        timedOut.setRequestResult(RequestResult.TimeOutReached);
        // The expected line shows status admob as Admob, the form StatusFormatter gives, e.g.
        // "Banner [Network Error] Admob - (3) No fill".
        controller.logErrorMessage(unit, "No fill", 3);
        // A null message yields the fallback text and drops the code 3.
        controller.logErrorMessage(unit, null, 3);
        // The test expects nothing to be logged for the timed-out request, for a completed
        // controller, or after markFailed, so only the first two calls produce lines.
        controller.logErrorMessage(timedOut, "No fill", 3);
        controller.setCompleted(true);
        controller.logErrorMessage(unit, "Late", 3);
        controller.setCompleted(false);
        controller.markFailed();
        controller.logErrorMessage(unit, "Late", 3);

        List<String> lines = new ArrayList<>();
        // ShadowLog keeps the lines written under the SDK tag in the order they were written.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG)) {
            lines.add(item.msg);
        }
        assertEquals(Arrays.asList("Banner [Network Error] Admob - (3) No fill",
                "Banner [Network Error] Admob - (network not provided any appropriate text or code)"), lines);
    }
}
