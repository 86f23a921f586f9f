package com.dallalor.android.source.OutbrainGridView;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;

// The Outbrain response of the story page on screen, kept across pages and rotation
public class OutbrainSingletonResponse {

    private static final OutbrainSingletonResponse instance = new OutbrainSingletonResponse();
    private OBRecommendationsResponse response;

    public static OutbrainSingletonResponse Instance() {
        return instance;
    }

    public OBRecommendationsResponse getResponse() {
        return response;
    }

    public void setResponse(OBRecommendationsResponse response) {
        this.response = response;
    }
}
