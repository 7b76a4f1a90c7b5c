// Stand-in for IronSource's ad placement.
package com.ironsource.mediationsdk.model;

public class Placement {
    /**
     * Carries no reward, unlike IronSource's.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
