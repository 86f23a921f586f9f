// Stand-in for the Outbrain SDK (not served): a recommendations response; the stand-in's responses hold no recommendations.
package com.fentario.OBSDK.Entities;

import java.util.ArrayList;

public class OBRecommendationsResponse {

    private final ArrayList<OBRecommendation> recommendations = new ArrayList<>();

    public ArrayList<OBRecommendation> getAll() {
        return recommendations;
    }
}
