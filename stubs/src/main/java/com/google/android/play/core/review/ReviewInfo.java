// Stand-in for Play In-App Review (com.google.android.play.core.review.ReviewInfo): the handle a request
// gives and a launch takes.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
