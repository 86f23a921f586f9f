/*
 * Collects a user story or, when the launch type is "community", an event with a date, and hands
 * it to an email app through a chooser. The launching intent supplies the container, the
 * comma-separated recipients ("data"), the form type and the screen title. The story form can
 * attach photos: pickPhoto opens the image picker, and onActivityResult resolves the chosen image
 * to a file path and adds it to the static photos list. startSubmission turns those paths into
 * file URIs on a multi-attachment send intent, then clears the list and closes the form. onStart
 * and onStop start and stop the measurement client only when both device flags set in onCreate are
 * false.
 */
package com.dallalor.android.source;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewUGCForm extends BaseActivity {
	EditText name = null;
	EditText title = null;
	EditText textdesc = null;
	EditText eventdate = null;
	TextView photoCount = null;
	String container = null;
	String emailString = null;
	String formType = null;
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	LinearLayout subContainer;
	RelativeLayout mainContainer;
	/**
	 * Static, so it outlives this activity instance; it is emptied on a fresh create and after
	 * each submission, and keeps photos in the order they were picked.
	 */
	public static List<String> photos = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			photos.clear(); // a new form: no photo of a form left earlier
		}
		// Set up content view
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.view_ugc_form, frameLayout);
		mainContainer = findViewById(R.id.main_container);
		subContainer = findViewById(R.id.sub_container);
		
		// These two flags are read in onStart and onStop, which run after onCreate, so they are
		// already set when measurement is decided.
		final String manufacturer = android.os.Build.MANUFACTURER;
		isAmazonDevice = manufacturer.equalsIgnoreCase("amazon");
		
		final PackageManager pm = getPackageManager();
		final String installerPackageName = pm.getInstallerPackageName(getPackageName());
		
		if (installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia")) {
			fromAmazonStore = true;
		}
		
		// formType is later compared with equals and emailString is split, so the launching intent
		// must supply "type" and "data".
		Bundle extras = getIntent().getExtras();
		container = extras.getString("container");
		setContainer(container);
		// Split on commas at submit time, so two comma-separated entries give two recipients.
		emailString = extras.getString("data");
		formType = extras.getString("type");
		// This local shadows the title field, which is why the field is reached through this.title
		// below.
		String title = extras.getString("title");
		
		MainAppDelegate.getGaTracker().setScreenName(container + "/" + title);

		TextView titleView = findViewById(R.id.submit_post_title);
		titleView.setText(title);
		TextView titlelabel = findViewById(R.id.submit_titlelabel);
		TextView submitlabel = findViewById(R.id.submitlabel);
		TextView infotext = findViewById(R.id.submit_info_text);
		TextView datelabel = findViewById(R.id.submit_datelabel);
		
		name = findViewById(R.id.submit_nameentry);
		this.title = findViewById(R.id.submit_titleentry);
		textdesc = findViewById(R.id.submitentry);
		eventdate = findViewById(R.id.submit_dateentry);
		photoCount = findViewById(R.id.submit_photolabel);
		name.setText("");
		this.title.setText("");
		textdesc.setText("");
		
		OnClickListener cancelListener = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		
		Button cancel = findViewById(R.id.submit_cancel);
		cancel.setOnClickListener(cancelListener);
		
		OnClickListener submitListener = new OnClickListener() {
			public void onClick(View v) {
				startSubmission();	
			}
		};
		Button post = findViewById(R.id.submit_post);
		post.setOnClickListener(submitListener);
		
		OnClickListener photoListener = new OnClickListener() {
			public void onClick(View v) {
				pickPhoto();	
			}
		};
		Button uploadphotos = findViewById(R.id.submit_photobtn);
		uploadphotos.setOnClickListener(photoListener);
		
		// The event form relabels the fields, shows the date entry and hides the photo controls,
		// so no photo can be picked for an event.
		if(formType.equals("community")){
			titlelabel.setText("Event Title*:");
			submitlabel.setText("Description*:");
			infotext.setText("Fill out all fields below to submit an event.");
			datelabel.setVisibility(View.VISIBLE);
			eventdate.setVisibility(View.VISIBLE);
			photoCount.setVisibility(View.GONE);
			uploadphotos.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
			// Matches the request code used in pickPhoto; any other result, such as settings' code
			// 1, falls through the switch.
			case 999:
				if (resultCode == RESULT_OK) {
					Uri selectedImage = data.getData();
					// Asks the media provider for its DATA column, which holds the image's file
					// path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						
						String columnName = filePathColumn[0];
						String filePath = cursor.getString(cursor.getColumnIndex(columnName));
						
						photos.add(filePath);
						
						// The count label is made visible when a photo is attached.
						if(photoCount.getVisibility() == View.GONE){
							photoCount.setVisibility(View.VISIBLE);
						}
						
						// One photo gives "1 Photo Attached."; three give "3 Photos Attached."
						if(photos.size() > 1){
							photoCount.setText(photos.size() + " Photos Attached.");
						} else {
							photoCount.setText(photos.size() + " Photo Attached.");
						}
					}
					cursor.close();
	
					
				}
				break;
		}
	} 
	
	public void pickPhoto() {	
		 Intent intent = new Intent(Intent.ACTION_PICK);
		 intent.setType("image/*");
		 startActivityForResult(intent, 999);
	}
	
	/**
	 * Name, title and description must be non-empty; the event date is added to the body but not
	 * required.
	 */
	public void startSubmission(){
		if (!name.getText().toString().equals("")
		    && !textdesc.getText().toString().equals("")
		    && !title.getText().toString().equals("")
		    ) {
			String subject = "New User Submitted Story Alert";
			String body = "Submitted by: " + name.getText() + "\n\nTitle: " + title.getText() + "\n\n" + textdesc.getText();
			String extrabit = "Story";
			
			if(formType.equals("community")){
				subject = "New User Submitted Event Alert";
				body = "Submitted by: " + name.getText() + "\n\nTitle: " + title.getText() + "\n\n" + eventdate.getText() + "\n\n" + textdesc.getText();
				extrabit = "Event";
			}
			// The multiple-send action lets EXTRA_STREAM carry a list of attachments; with no
			// photos the list is empty.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailString.split(","));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			ArrayList<Uri> uris = new ArrayList<Uri>();
		    
	        for (int i = 0; i < photos.size(); i++ ){
	        	File fileIn = new File(photos.get(i));  
	        	Uri u = Uri.fromFile(fileIn);
	        	uris.add(u);
	        }
		        
		    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);		       
			startActivity(Intent.createChooser(emailIntent, "Email " + extrabit));
			// Clearing here keeps the next form from inheriting attachments, and finish closes the
			// form while the chooser is shown.
			photos.clear();
			finish();
		} else {
			// The dialog's button only dismisses it, leaving the typed text in place for
			// correction.
			if(formType.equals("community")){
				new AlertDialog.Builder(ViewUGCForm.this)
			 	.setTitle("Error")
	            .setMessage("You must fill out all fields to submit an event.")
	            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) { 
	                    return;} }).show();
			} else {
				new AlertDialog.Builder(ViewUGCForm.this)
			 	.setTitle("Error")
		        .setMessage("You must fill out all fields to submit a story.")
		        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		                return;} }).show();
			}
			
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		// Refresh is consumed with no action on this form.
		if (menuId == R.id.menu_refresh) {
			return true;
		}
		 else if (menuId == R.id.menu_settings) {
			startActivityForResult(new Intent(this, SettingsActivity.class), 1);
			return true;
		}
		else{
			return super.onOptionsItemSelected(item);
		}
    }	
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	}
	@Override
	public void onStart() {
	   super.onStart();
       
	   MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
       
	   // Same condition as onStop, so every activityStart is paired with an activityStop.
	   if (isAmazonDevice == false && fromAmazonStore == false) {
		   String[] quantcastTags = {"Stations." + getString(R.string.call_letters)};
		   QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, quantcastTags);
	   }
	}

	@Override
	public void onStop() {
	   super.onStop();
	   if (isAmazonDevice == false && fromAmazonStore == false)
		   QuantcastClient.activityStop();
	}
}
