/*
 * Inflates the home layout into BaseActivity's content frame, marks the screen as the "home"
 * container, then adds one Button per home button from the data source, each routed to
 * NavigationSlide.performBtnClick. Last in onCreate, it reads the launching intent's extras to
 * open a module or a story straight away.
 */
package com.dallalor.android.source;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

// The home screen: the home buttons from the setup file, and the navigation menu of the containers
public class MainActivity extends BaseActivity {

    private NavigationSlide navigationSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: it sets frameLayout and the drawer that setContainer fills.
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_main, frameLayout);
        setContainer("home");

        navigationSlide = new NavigationSlide(this);
        LinearLayout homeButtons = findViewById(R.id.home_buttons);
        for (ButtonSetup homeButton : MainAppDelegate.getDataSource().getAllHomeButtons()) {
            Button button = new Button(this);
            button.setText(homeButton.getTitle());
            button.setOnClickListener(v -> navigationSlide.performBtnClick(homeButton));
            homeButtons.addView(button);
        }
        // Runs after navigationSlide is built, because openFromExtras uses it.
        openFromExtras(getIntent());
    }

    // A push or widget names a module (mn) or a story (url = story id, st = its title)
    private void openFromExtras(Intent intent) {
        String module = intent.getStringExtra("mn");
        String storyId = intent.getStringExtra("url");
        // A module name wins over a story id when both are present, and an unknown module opens
        // nothing.
        if (module != null) {
            ButtonSetup button = MainAppDelegate.getDataSource().getSingleButtonFromTitle(module);
            if (button != null) {
                navigationSlide.performBtnClick(button);
            }
        } else if (storyId != null) {
            String title = intent.getStringExtra("st");
            startActivity(new ActionHandler(this).getSingleIntent("action_get_url", title == null ? "" : title, storyId, "false", "home", getSharedPreferences("GDM", MODE_PRIVATE).getString("default_adzone", ""), "Push Notification", false));
        }
    }
}
