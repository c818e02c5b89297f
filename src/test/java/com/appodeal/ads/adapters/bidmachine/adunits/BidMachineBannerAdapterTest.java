/*
 * Robolectric tests drive BidMachineBannerAdapter against the BannerView shown here, which answers
 * a load at once and posts an expiry EXPIRATION_MS later on the main looper. The tests check the
 * event order on success, the leaderboard size, the empty-placement failure and a destroy that
 * detaches the view once. They also check how BidMachineNetwork.mapError turns BMError codes into
 * LoadingError values.
 */
package com.appodeal.ads.adapters.bidmachine.adunits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import com.appodeal.ads.LoadingError;
import com.appodeal.ads.RecordingCallback;
import com.appodeal.ads.adapters.bidmachine.BidMachineNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.bidmachine.banner.BannerView;
import io.bidmachine.utils.BMError;

@RunWith(RobolectricTestRunner.class)
public class BidMachineBannerAdapterTest {

    private final RecordingCallback callback = new RecordingCallback();

    private BidMachineBannerAdapter load(String placementId, boolean leaderBoard) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BidMachineBannerAdapter adapter = new BidMachineBannerAdapter();
        adapter.load(activity, RecordingCallback.params(false, 320, leaderBoard),
                new BidMachineNetwork.BannerRequestConfigurer(placementId), callback);
        return adapter;
    }

    @Test
    public void loadsBannerReportsInfoClicksExpiryAndReleasesViewOnce() throws Exception {
        BidMachineBannerAdapter adapter = load("placement", false);
        FrameLayout parent = new FrameLayout(callback.view.getContext());
        parent.addView(callback.view);
        callback.view.performClick();
        // Advancing the main looper by EXPIRATION_MS runs the expiry that load posted, so
        // "expired" lands after "clicked".
        ShadowLooper.idleMainLooper(BannerView.EXPIRATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("info placement", "loaded 320x50", "clicked", "expired"), callback.events);

        // BannerView.destroy also removes the pending expiry, so idling the looper later would add
        // no further "expired" event.
        adapter.onDestroy();
        assertNull(callback.view.getParent());
        parent.addView(callback.view);
        // The second destroy must leave the re-added view in its parent.
        adapter.onDestroy();
        assertSame(parent, callback.view.getParent());
    }

    @Test
    public void leaderBoardSizeAndFailures() throws Exception {
        load("placement", true);
        // An empty placement id fails in BannerView.load before any AuctionResult is made, so this
        // load adds no info event, only error 4 and IncorrectAdunit.
        load("", false);
        assertEquals(Arrays.asList("info placement", "loaded 728x90",
                "error 4 Placement id is empty", "failed IncorrectAdunit"), callback.events);
        assertEquals(LoadingError.NoFill, BidMachineNetwork.mapError(new BMError(BMError.NO_CONTENT, "")));
        assertEquals(LoadingError.ConnectionError, BidMachineNetwork.mapError(new BMError(BMError.CONNECTION, "")));
        assertEquals(LoadingError.TimeoutError, BidMachineNetwork.mapError(new BMError(BMError.TIMEOUT, "")));
        // A code outside the known ones, here -1, is expected to fall back to InternalError.
        assertEquals(LoadingError.InternalError, BidMachineNetwork.mapError(new BMError(-1, "")));
    }
}
