/*
 * Each ad moves from the loading list to the ready list inside its callback, and the controller's
 * per-placement map decides which ad is picked. Every request is registered, listed as loading and
 * marked started before its adapter loads, so a callback finds it in place whenever it arrives.
 * The listener and the println calls make each step visible, and closing followed by clearAll
 * releases every ad.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.appodeal.ads.adapters.admob.AdmobNetwork;
import com.appodeal.ads.adapters.admob.banner.AdmobBanner;
import com.appodeal.ads.adapters.bidmachine.BidMachineNetwork;
import com.appodeal.ads.adapters.bidmachine.adunits.BidMachineBannerAdapter;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the SDK core's part for one banner request: three ad units are loaded through the two
 * adapters, the best ad for the placement is chosen, and the request is cleared. Run it with
 * `mvn test -Dtest=BannerExample`; it prints what happens and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    /**
     * Every ad is placed under this one placement, so all three compete for it.
     */
    private static final String PLACEMENT = "default";

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.context = activity.getApplication();
        // Retain-on-use is off, so polling removes each config and the loop below ends.
        AdRequestController<AdObject> controller = new AdRequestController<AdObject>(new AdRequestParams(false, false)) {
            @Override
            public AdType getAdType() {
                return AdType.Banner;
            }
        };
        // Three configs: admob-1 at 1.2, bidmachine-1 at 2.5, and admob-2 at 0.8 with an empty
        // unit. org.json accepts the unquoted keys and single quotes, and the secondary list is
        // empty.
        controller.setJsonLists(new AdResponse.JsonLists(new ArrayList<>(Arrays.asList(
                new JSONObject("{id: 'admob-1', status: 'admob', ecpm: 1.2, unit: 'banner-unit'}"),
                new JSONObject("{id: 'bidmachine-1', status: 'bidmachine', ecpm: 2.5, unit: 'banner-placement'}"),
                new JSONObject("{id: 'admob-2', status: 'admob', ecpm: 0.8, unit: ''}"))), new ArrayList<>()));
        AdStateListener<AdObject, Object, Object> listener =
                (event, request, details) -> System.out.println(event + ": " + request.getId());
        UnifiedBannerParams params = RecordingCallback.params(false, 320, false);
        Map<String, String> sizes = new HashMap<>();
        Map<String, View> views = new HashMap<>();

        // The request is marked started before any unit is polled.
        controller.updateRequesting(listener, true);
        JSONObject config;
        // With both flags off and an empty secondary list, index 0 gives the configs in list
        // order, and null ends the loop.
        while ((config = controller.pollJson(0, false, false)) != null) {
            AdRequest2 request = new AdRequest2(config.getString("id"), config.getString("status"));
            // The status picks the adapter: admob uses AdmobBanner and anything else uses
            // BidMachineBannerAdapter. The other adapter is created but never loaded.
            boolean admob = "admob".equals(request.getStatus());
            AdmobBanner admobBanner = new AdmobBanner();
            BidMachineBannerAdapter bidMachineBanner = new BidMachineBannerAdapter();
            AdObject ad = new AdObject(request, admob ? admobBanner : bidMachineBanner,
                    Collections.singletonList(PLACEMENT), config.getDouble("ecpm"));
            // Registering, listing and starting all come before load, so a callback finds its
            // request open.
            controller.addRequest(request);
            controller.addLoadingAd(ad);
            controller.markRequestStarted(ad);
            UnifiedBannerCallback callback = new UnifiedBannerCallback() {
                @Override
                public void onAdLoaded(View view, int width, int height) {
                    System.out.println("Loaded: " + request.getId() + " " + width + "x" + height);
                    sizes.put(request.getId(), width + "x" + height);
                    views.put(request.getId(), view);
                    // A loaded ad leaves the loading list, joins the ready list, competes for the
                    // placement and gets its Successful result, in that order.
                    controller.removeLoadingAd(ad);
                    controller.addReadyAd(ad);
                    controller.putAdIfBetter(ad);
                    controller.markRequestSuccessful(ad);
                }

                @Override
                public void onAdLoadFailed(LoadingError error) {
                    System.out.println("Failed: " + request.getId() + " " + error);
                    // A failed ad leaves the loading list, and its request records the result the
                    // error carries, e.g. NoFill.
                    controller.removeLoadingAd(ad);
                    controller.finishRequestWithError(request, error);
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdExpired() {
                }

                @Override
                public void printError(String message, Object code) {
                    // Adapter error text goes through the controller, which per
                    // AdRequestControllerTest logs it only while the request is open.
                    controller.logErrorMessage(request, message, code);
                }

                @Override
                public void onAdInfoRequested(Map<String, String> adInfo) {
                    System.out.println("Ad info: " + request.getId() + " " + adInfo);
                }
            };
            // Each adapter takes its own config: AdMob gets the unit id and a new AdRequest, and
            // BidMachine gets a configurer holding the placement id.
            if (admob) {
                admobBanner.load(activity, params, new AdmobNetwork.AdmobBannerConfig(
                        config.getString("unit"), false, false, new AdRequest()), callback);
            } else {
                bidMachineBanner.load(activity, params,
                        new BidMachineNetwork.BannerRequestConfigurer(config.getString("unit")), callback);
            }
        }
        // Ends the request once every config has been handed to an adapter.
        controller.updateRequesting(listener, false);

        // Accepts any positive eCPM, so the prices of all three configs pass.
        AdSettings.EcpmChecker ecpmChecker = (context, adType, ecpm) -> ecpm > 0;
        // Picks the ad the controller kept for the placement; its view was stored by id in the
        // callback.
        AdObject chosen = controller.selectAd(PLACEMENT);
        System.out.println("Needs more loading: " + controller.isEligibleForShow(chosen, ecpmChecker, AdType.Banner));
        FrameLayout screen = new FrameLayout(activity);
        // The chosen ad must have loaded, because its view is looked up by its id.
        screen.addView(views.get(chosen.getId()));
        System.out.println("Chosen: " + chosen.getId() + ", eCPM " + chosen.getEcpm() + ", " + sizes.get(chosen.getId()));
        // Prints the entries collectStats returns, one per finished network request.
        for (JSONObject stats : controller.collectStats().getRequestStats()) {
            System.out.println("Stats: " + stats);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG)) {
            System.out.println("Log: " + item.msg);
        }

        // Per AdRequestControllerTest, clearAll frees the ads only after closing, so setClosed
        // comes first.
        controller.setClosed(true);
        controller.clearAll();
        System.out.println("Cleared: " + controller.isDestroyed() + ", ads left: " + controller.getAdsById().size()
                + ", views left: " + screen.getChildCount());
    }
}
