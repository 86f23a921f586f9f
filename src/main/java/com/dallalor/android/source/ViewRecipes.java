/*
 * Reads the title, ad zone, container, tracker and feed path from the launching Intent, builds the
 * tracker string, shows a banner and fetches the recipe feed on a background task. The task
 * replaces the data source's recipes with the feed's, and back on the UI thread the list is filled
 * from the data source. A tapped row hands its position to RecipeSlideActivity.
 */
package com.dallalor.android.source;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

// The recipe list (action_recipes): the recipes of the feed the button's data names, as cards;
// a tapped card opens the recipe pager at that recipe
public class ViewRecipes extends BaseActivity {
    RecyclerView list;
    String title;
    String wnszNum;
    String trackerString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.listview_recipes, frameLayout);

        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        wnszNum = extras.getString("adzone");
        setContainer(extras.getString("container"));
        trackerString = extras.getString("trackerString", "");
        // setContainer above must run first, because an empty tracker falls back to the container:
        // with container "News" and title "Recipes" this gives "News/Recipes".
        trackerString = (trackerString.equals("") ? container : trackerString) + "/" + title;

        // false asks for the 320x50 banner, and no content URL is given.
        new AdViewHelper().setupAdView(findViewById(R.id.adview), wnszNum, this, this, false, "");

        list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showRecipe(position);
            }
        }));

        // The path is the feed address that came as the button's data.
        new DownloadRecipesTask().execute(extras.getString("path"));
    }

    void showRecipe(int position) {
        Intent intent = new Intent(this, RecipeSlideActivity.class);
        // The position is the row's index in the list that getAllRecipes returned when the adapter
        // was built.
        intent.putExtra("startPage", position);
        intent.putExtra("title", title);
        intent.putExtra("container", container);
        intent.putExtra("adzone", wnszNum);
        intent.putExtra("trackerString", trackerString);
        startActivity(intent);
    }

    // Replaces the kept recipes with the feed's, then shows what is kept
    class DownloadRecipesTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            JSONObject json = new JSONParser().parseJSONGet(urls[0]);
            try {
                if (json != null) {
                    // The old recipes are deleted only when the feed parsed, so a failed fetch
                    // leaves the earlier recipes to be shown.
                    MainAppDelegate.getDataSource().deleteAllRecipes();
                    RecipeSlideActivity.saveRecipes(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after the download, and it reads back the stored recipes
            // rather than the parsed JSON.
            list.setAdapter(new LazyRecipeAdapter(MainAppDelegate.getDataSource().getAllRecipes(), ViewRecipes.this, null, null));
        }
    }
}
