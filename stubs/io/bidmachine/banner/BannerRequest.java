// Stand-in for BidMachine's BannerRequest (not the real SDK): it holds the placement id; a
// stand-in ad has no creative, so the size is not kept.
package io.bidmachine.banner;

public class BannerRequest {

    private final String placementId;

    private BannerRequest(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Nothing to release in this stand-in.
     */
    public void destroy() {
    }

    public static class Builder {

        private String placementId;

        public Builder setSize(BannerSize size) {
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public BannerRequest build() {
            return new BannerRequest(placementId);
        }
    }
}
