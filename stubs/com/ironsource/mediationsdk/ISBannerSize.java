// Stand-in for IronSource's banner sizes.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(50);

    /**
     * Only a height is kept; IronSource's sizes also carry a width.
     */
    final int height;

    private ISBannerSize(int height) {
        this.height = height;
    }
}
