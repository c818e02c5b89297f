// Stand-in for BidMachine's BannerView (not the real SDK): a load answers at once, and the
// loaded ad expires after EXPIRATION_MS.
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerView extends View {

    public static final long EXPIRATION_MS = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private final Runnable expiration = () -> listener.onAdExpired(this);
    private AuctionResult auctionResult;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> listener.onAdClicked(this));
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Loaded, or an incorrect ad unit when the placement id is empty.
     */
    public void load(BannerRequest request) {
        if (TextUtils.isEmpty(request.getPlacementId())) {
            listener.onAdLoadFailed(this, new BMError(BMError.INCORRECT_AD_UNIT, "Placement id is empty"));
            return;
        }
        auctionResult = new AuctionResult(UUID.randomUUID().toString(), request.getPlacementId());
        handler.postDelayed(expiration, EXPIRATION_MS);
        listener.onAdLoaded(this);
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    /**
     * Cancels the expiration and takes the view off its parent.
     */
    public void destroy() {
        handler.removeCallbacks(expiration);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
