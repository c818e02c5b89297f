// Stand-in for BidMachine's BannerRequest (not the real SDK): it holds the size and placement id.
package io.bidmachine.banner;

public class BannerRequest {

    private final BannerSize size;
    private final String placementId;

    private BannerRequest(BannerSize size, String placementId) {
        this.size = size;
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

        private BannerSize size;
        private String placementId;

        public Builder setSize(BannerSize size) {
            this.size = size;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public BannerRequest build() {
            return new BannerRequest(size, placementId);
        }
    }
}
