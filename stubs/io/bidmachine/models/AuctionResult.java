// Stand-in for BidMachine's AuctionResult (not the real SDK).
package io.bidmachine.models;

public class AuctionResult {

    private final String id;
    private final String placementId;

    public AuctionResult(String id, String placementId) {
        this.id = id;
        this.placementId = placementId;
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }
}
