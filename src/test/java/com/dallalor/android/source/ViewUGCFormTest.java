/*
 * Robolectric tests of the user-submission form, opened through the intent that ActionHandler
 * builds for an action_ugc_form button whose data holds the recipient addresses. Filling the
 * fields and clicking submit_post should start a chooser wrapping an ACTION_SEND_MULTIPLE email,
 * while a form with an empty field starts nothing. A photo picked on one form must not be attached
 * when a later form is sent.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewUGCFormTest {

    private ViewUGCForm form;

    @Before
    public void setUp() {
        // masterContainerCount is set to 1 alongside the analytics id before the form opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit().putString("ga_android_id", "UA-1").putInt("masterContainerCount", 1).apply();
        // The button's data lists two comma-separated addresses, which the email must carry as a
        // two-element EXTRA_EMAIL array.
        MainAppDelegate.getDataSource().createButton("Submit an Event", "news@wdlr.example,desk@wdlr.example", "community", "action_ugc_form", "Community", "");
        MainAppDelegate.getInstance().configureGA();
        // The intent uses the same title, addresses and container as the button row created above.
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
        // The body is "Submitted by: " plus the name, "Title: " plus the title, then the date,
        // then the text, each part separated by a blank line.
        assertEquals("Submitted by: Ann Lee\n\nTitle: Food drive\n\nDec 12, 9 AM\n\nBring cans to the fire hall.", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void formWithAnEmptyFieldIsNotSent() {
        fill(R.id.submit_nameentry, "Ann Lee");
        fill(R.id.submitentry, "Bring cans to the fire hall.");
        form.findViewById(R.id.submit_post).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aPickedPhotoGoesOnlyWithItsOwnStory() {
        Intent story = new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_ugc_form", "Submit a Story", "news@wdlr.example", "", "About", "", "", false);
        ViewUGCForm left = Robolectric.buildActivity(ViewUGCForm.class, story).setup().get();
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/7");
        // The cursor answers a query on the picked Uri with one DATA row holding a file path,
        // which is how the form is expected to resolve the picked image.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{"/sdcard/DCIM/bridge.jpg"}});
        shadowOf(left.getContentResolver()).setCursor(picked, row);
        left.findViewById(R.id.submit_photobtn).performClick();
        // Feeds the picker's started intent back as RESULT_OK with the picked Uri, which makes the
        // label read "1 Photo Attached.".
        shadowOf(left).receiveResult(shadowOf(left).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("1 Photo Attached.", ((TextView) left.findViewById(R.id.submit_photolabel)).getText().toString());
        left.findViewById(R.id.submit_cancel).performClick();

        form = Robolectric.buildActivity(ViewUGCForm.class, story).setup().get();
        fill(R.id.submit_nameentry, "Dana");
        fill(R.id.submit_titleentry, "Bridge reopens");
        fill(R.id.submitentry, "The bridge is open.");
        form.findViewById(R.id.submit_post).performClick();
        Intent email = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // An empty EXTRA_STREAM list shows that the photo picked on the cancelled form did not
        // carry over.
        assertEquals(0, email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
