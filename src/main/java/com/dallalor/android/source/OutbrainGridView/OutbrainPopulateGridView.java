/*
 * Builds a GridView in code from an Outbrain response, listing each recommendation's content text
 * in a two-column grid through a simple ArrayAdapter.
 */
package com.dallalor.android.source.OutbrainGridView;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dallalor.android.source.R;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;

import java.util.ArrayList;
import java.util.List;

// A two-column grid of an Outbrain response's recommendations (their titles); null when it has none
public class OutbrainPopulateGridView {

    public View populateGridView(Activity activity, OBRecommendationsResponse response) {
        // A null or empty response returns null, so callers must check before adding the view.
        if (response == null || response.getAll().isEmpty()) {
            return null;
        }
        List<String> titles = new ArrayList<>();
        for (OBRecommendation recommendation : response.getAll()) {
            titles.add(recommendation.getContent());
        }
        GridView grid = new GridView(activity);
        // Gives the grid a fixed resource id so it can be found later by that id.
        grid.setId(R.id.outbrain_gridview);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        return grid;
    }
}
