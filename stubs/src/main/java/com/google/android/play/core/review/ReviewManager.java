// Stand-in for Play In-App Review (com.google.android.play.core.review.ReviewManager): no store is here, so
// the request gives a ReviewInfo for this app and the launched flow completes without showing a card, as
// the real flow does when the store decides not to show one.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager(Context context) {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
