package com.dallalor.android.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUGCFormTest {

    private ViewUGCForm form;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", 0).edit().putString("ga_android_id", "UA-1").putInt("masterContainerCount", 1).apply();
        MainAppDelegate.getDataSource().createButton("Submit an Event", "news@wdlr.example,desk@wdlr.example", "community", "action_ugc_form", "Community", "");
        MainAppDelegate.getInstance().configureGA();
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_ugc_form", "Submit an Event", "news@wdlr.example,desk@wdlr.example", "community", "Community", "", "", false);
        form = Robolectric.buildActivity(ViewUGCForm.class, intent).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void eventFormEndsInAnEmailChooser() {
        fill(R.id.submit_nameentry, "Ann Lee");
        fill(R.id.submit_titleentry, "Food drive");
        fill(R.id.submit_dateentry, "Dec 12, 9 AM");
        fill(R.id.submitentry, "Bring cans to the fire hall.");
        form.findViewById(R.id.submit_post).performClick();

        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertArrayEquals(new String[]{"news@wdlr.example", "desk@wdlr.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("New User Submitted Event Alert", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Submitted by: Ann Lee\n\nTitle: Food drive\n\nDec 12, 9 AM\n\nBring cans to the fire hall.", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void formWithAnEmptyFieldIsNotSent() {
        fill(R.id.submit_nameentry, "Ann Lee");
        fill(R.id.submitentry, "Bring cans to the fire hall.");
        form.findViewById(R.id.submit_post).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
