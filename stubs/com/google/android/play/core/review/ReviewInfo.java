// Stand-in for Play's review token.
package com.google.android.play.core.review;

public class ReviewInfo {
}
