// Stand-in for IronSource's impression data.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String auctionId, adUnit, adNetwork, country, placement, ab, segmentName;
    private final Double revenue, lifetimeRevenue;

    public ImpressionData(String auctionId, String adUnit, String adNetwork, String country, String placement,
                          Double revenue, String ab, String segmentName, Double lifetimeRevenue) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.country = country;
        this.placement = placement;
        this.revenue = revenue;
        this.ab = ab;
        this.segmentName = segmentName;
        this.lifetimeRevenue = lifetimeRevenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getCountry() {
        return country;
    }

    public String getPlacement() {
        return placement;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getAb() {
        return ab;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public Double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    @Override
    public String toString() {
        // Prints only these four fields; IronSource's own string also includes country, revenue,
        // ab, segment name and lifetime revenue.
        return "auctionId=" + auctionId + " adUnit=" + adUnit + " adNetwork=" + adNetwork + " placement=" + placement;
    }
}
