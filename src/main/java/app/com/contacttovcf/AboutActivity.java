/*
 * Shows an about screen after starting the ad SDK with return ads, the splash and automatic
 * interstitials turned off. It then links views to actions. A button opens TechnicianActivity and
 * closes this screen, one text view opens an email chooser with address, subject and body filled
 * in, and another opens the app's website. A banner listener is attached depending on a flag read
 * from the private "MyPref" preferences.
 */
package app.com.contacttovcf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

public class AboutActivity extends Activity {
	SharedPreferences sharedPreferences;
	ImageView youtube;
	boolean noti,stopads;
	TextView tv1,tv2;
	Button technician;
	Mrec banner1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID", false);
		StartAppSDK.enableReturnAds(false);
		StartAppAd.disableSplash();
		StartAppAd.disableAutoInterstitial();	
		setContentView(R.layout.activity_about);
		technician=findViewById(R.id.techsupport);
		sharedPreferences=getSharedPreferences("MyPref",MODE_PRIVATE);
		// A missing key reads as true, so on a fresh install the banner listener is attached.
		stopads=sharedPreferences.getBoolean("stopads", true);
		technician.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in=new Intent(AboutActivity.this,TechnicianActivity.class);
				startActivity(in);
				// finish() takes this screen off the back stack, so pressing back in
				// TechnicianActivity does not come back here.
				finish();
			}
		});
		
		
		banner1=findViewById(R.id.banner1);
		
		// The banner is only wired up while the "stopads" preference is set
		if(stopads==true){
			banner1.setBannerListener(new BannerListener() {
				@Override
				public void onReceiveAd(View arg0) {
					banner1.loadAd();
					banner1.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailedToReceiveAd(View arg0) {
					// GONE rather than INVISIBLE, so a banner that fails takes no layout space.
					banner1.setVisibility(View.GONE);
				}

				@Override
				public void onClick(View arg0) {

				}

				@Override
				public void onImpression(View arg0) {

				}
			});
		}
	
		
		tv1=findViewById(R.id.textview5);
		tv2=findViewById(R.id.textview7);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_SENDTO);
				// ACTION_SENDTO with a bare mailto URI limits the chooser to apps that handle
				// email, and the recipient comes from EXTRA_EMAIL.
				in.setData(Uri.parse("mailto:"));
				in.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contacts-app.example"});
				in.putExtra(Intent.EXTRA_SUBJECT,"User Enquiry from App: "+AboutActivity.this.getResources().getString(R.string.app_name));
				in.putExtra(Intent.EXTRA_TEXT,"Dear contacts-app.example  Technical Support. I downloaded your App SMS & Phonebook Contacts to MS Excel Export and have following Query: ");
				try {
					startActivity(Intent.createChooser(in, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(AboutActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri =Uri.parse("http://www.contacts-app.example");
				// ACTION_VIEW with an http URI lets the system choose the app that opens the page.
				Intent i=new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

	}

	/**
	 * Both lifecycle overrides only call the superclass and add no setup or teardown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
