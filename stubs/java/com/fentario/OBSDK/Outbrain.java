// Stand-in for the Outbrain SDK (not served): a recommendation service that answers every fetch with an empty response, posted to the main thread.
package com.fentario.OBSDK;

import android.os.Handler;
import android.os.Looper;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.OBRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

public class Outbrain {

    private static boolean testMode;

    public static void setTestMode(boolean testMode) {
        Outbrain.testMode = testMode;
    }

    public static void fetchRecommendations(OBRequest request, final RecommendationsListener listener) {
        final OBRecommendationsResponse response = new OBRecommendationsResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOutbrainRecommendationsSuccess(response);
            }
        });
    }
}
