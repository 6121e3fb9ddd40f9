/*
 * Shows the screen reached after an export file has been written. It builds the file's path in a
 * fixed external-storage folder from the "filename" extra and lets the user open the file in a
 * spreadsheet viewer or share it. Each open or send tap moves a stored counter from 0 up to 3.
 * When a viewer or chooser started with request code 1 returns with the counter at 3, a rating
 * dialog appears; its buttons set the counter to 4, which stops further prompts, or back to 0. A
 * banner shows only while the "stopads" preference is true, and the cross button starts an in-app
 * purchase that turns that flag off.
 */
package app.com.contacttovcf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DoneActivity2depec extends Activity implements PurchasesUpdatedListener {
    /**
     * File name taken from the launching intent, joined to the export folder for both opening and
     * sharing.
     */
    String key;
    TextView textView;
    Button open;
    Button send;
    File file;
    /**
     * Rating-prompt counter stored under "key" in "My Pref": 0 to 3 count open or send taps, and 4
     * means the user chose to rate or to give feedback.
     */
    int rate;
    ImageView img;
    SharedPreferences pref;
    AlertDialog dialog1;
    Banner banner1;
    Button AdsCross1;
    String applink = "https://play.google.com/store/apps/details?id=com.sendgroupsms.PhonebookSMSBackup";
    FrameLayout frameLayout;
    /**
     * Opened on "MyPref", a different preferences file from "My Pref", and holds only the
     * "stopads" flag.
     */
    SharedPreferences sharedPreferences;
    String path;
    TextView textView29;
    LinearLayout linearads;
    LinearLayout linearLayout;
    /**
     * True while ads may be shown; the purchase callbacks set it to false and persist that.
     */
    Boolean stopads;
    /**
     * Built anew on every cross tap, and reused by handlePurchase to consume the purchase.
     */
    BillingClient mBillingClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splash, return ads and automatic interstitials are all disabled, so the banner below is
        // the only ad this screen can show.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(R.layout.activity_done2);

        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Defaults to true, so ads show until a purchase has stored false.
        stopads = sharedPreferences.getBoolean("stopads", true);

        frameLayout = findViewById(R.id.fl_adplaceholder);

        // The launching intent must carry extras with "filename"; getExtras() returns null when no
        // extras were set, and this line would then throw.
        key=getIntent().getExtras().getString("filename");
        textView=findViewById(R.id.text_file);
        open=findViewById(R.id.btn_open);
        send=findViewById(R.id.btn_send);
        // Same rate preferences that the click handlers and the rating dialog write to.
        pref = getSharedPreferences("My Pref", MODE_PRIVATE);
        rate = pref.getInt("key", 0);

        img = findViewById(R.id.image_about);
        img.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(DoneActivity2depec.this, AboutActivity.class);
                        startActivity(i);
                    }
                }
        );

        // The folder is created if missing so the path shown and used below points at the export
        // location.
        File sdCard=Environment.getExternalStorageDirectory();
        File dir=new File(sdCard.getAbsolutePath()+"/Message to Excel File");
        if(!dir.isDirectory()){
            dir.mkdirs();
        }
        // The file is not checked here; open tests exists() before launching, while send builds a
        // URI without that check.
        file=new File(dir,key);
        path=file.getAbsolutePath();
        textView.setText("Your Excel Sheet is stored at : "+path);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the counter by one and stops at 3; for example, taps one to
                // three give 0 to 1, 1 to 2 and 2 to 3, and later taps leave 3 or 4 unchanged.
                // commit() writes synchronously, so the new value is stored before the viewer
                // starts.
                if (rate == 0) {
                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    rate = 1;
                    edit.putInt("key", rate);
                    edit.commit();
                }else if (rate == 1) {
                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    rate = 2;
                    edit.putInt("key", rate);
                    edit.commit();
                }else if (rate == 2) {
                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    rate = 3;
                    edit.putInt("key", rate);
                    edit.commit();
                }
                // If the file is missing, the tap only updates the counter and nothing opens.
                if(file.exists()){
                    Uri uri = FileProvider.getUriForFile(DoneActivity2depec.this, "com.sendgroupsms.PhonebookSMSBackup.provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,"application/vnd.ms-excel");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Without this read grant the receiving viewer could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // Request code 1 is what onActivityResult checks before it may show the
                        // rating dialog.
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DoneActivity2depec.this, "Please install MS-Excel app to view the file.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same counter step as the open button, so opening and sending count together
                // toward the third tap.
                if (rate == 0) {
                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    rate = 1;
                    edit.putInt("key", rate);
                    edit.commit();
                }else if (rate == 1) {
                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    rate = 2;
                    edit.putInt("key", rate);
                    edit.commit();
                }else if (rate == 2) {
                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    rate = 3;
                    edit.putInt("key", rate);
                    edit.commit();
                }
                try {
                    String[] TO = {""};
                    // Rebuilds the same path as the file field from the folder name and key.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Message to Excel File/" + key);
                    Uri uri = FileProvider.getUriForFile(DoneActivity2depec.this, "com.sendgroupsms.PhonebookSMSBackup.provider", file);
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Message Excel File");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find your enclosed SMS Message Excel Sheet");
                    emailIntent.setType("application/excel");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // The chooser also uses request code 1, so returning from a share can trigger
                    // the rating prompt too.
                    startActivityForResult(Intent.createChooser(emailIntent, "Send Contact Excel File Using:"), 1);


                }catch(Exception e){
                    // Any failure, such as FileProvider rejecting the path, is only logged, and
                    // the user sees nothing.
                    e.printStackTrace();
                }
            }
        });

        AdsCross1 = findViewById(R.id.AdsCross1);
        linearads = findViewById(R.id.linearads);
        // Kept hidden until an ad arrives; when ads are off no listener is set, so the container
        // stays hidden.
        linearads.setVisibility(View.GONE);
        banner1 = findViewById(R.id.banner1);
        if(stopads){
            banner1.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    banner1.loadAd();
                    // Banner and container are shown together only once an ad has been received.
                    banner1.setVisibility(View.VISIBLE);
                    linearads.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // On failure both stay hidden, so no empty ad space is left on screen.
                    banner1.setVisibility(View.GONE);
                    linearads.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {

                }
            });
        }
        AdsCross1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts the purchase flow for the in-app product "stop.ads"; any exception
                    // thrown while setting up is swallowed.
                    setupBillingClient("stop.ads");
                }
                catch (Exception e){

                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both open and send use code 1; for example, the third tap sets rate to 3, and the prompt
        // then appears when the user comes back. At rate 4 this never shows again until "later"
        // resets it.
        if (requestCode == 1) {
            if (rate == 3) {
                showRatingDialog();
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick one of the three buttons; its content is
     * set after show(), which replaces the AlertDialog's default layout with the rate_us layout.
     */
    private void showRatingDialog() {
        try {
            final AlertDialog dialog1 = new AlertDialog.Builder(DoneActivity2depec.this).create();
            dialog1.show();
            dialog1.setContentView(R.layout.rate_us);
            dialog1.setCancelable(false);
            Button awesome = dialog1.findViewById(R.id.bawesome);
            Button reason = dialog1.findViewById(R.id.breason);
            Button later = dialog1.findViewById(R.id.blater);

            awesome.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();

                            // Rate 4 is outside both the 0 to 2 increments and the check for 3, so
                            // the prompt stops until the counter is reset.
                            rate = 4;
                            SharedPreferences.Editor edit2 = getSharedPreferences(
                                    "My Pref", MODE_PRIVATE).edit();
                            edit2.putInt("key", rate);
                            // apply() writes in the background, unlike the commit() used by the
                            // tap handlers.
                            edit2.apply();

                            // Opens the store listing held in applink with whatever app handles
                            // the URL.
                            Uri uri = Uri.parse(applink);
                            Intent browserintent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browserintent);
                        }
                    }
            );

            reason.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            //code to disable showing dialog later........................
                            rate = 4;
                            SharedPreferences.Editor edit2 = getSharedPreferences("My Pref", MODE_PRIVATE).edit();
                            edit2.putInt("key", rate);
                            edit2.apply();

                            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps,
                            // and the recipient, subject and body are filled in from the extras.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});
                            String subject = "I did not like your App : SMS & Phonebook Contacts to MS Excel Export";
                            String body = "Hey There! \nI downloaded your App SMS & Phonebook Contacts to MS Excel Export and it doesn’t merit a 5 star rating from me due to following reasons. Please help:";

                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                            try {
                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(DoneActivity2depec.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
            );

            later.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            // Resetting to 0 means three more open or send taps bring the prompt
                            // back.
                            rate = 0;
                            pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("key", rate);
                            edit.apply();
                        }
                    }
            );
        } catch (Exception e) {
            // A failure here, for example a button id missing from rate_us, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; MainActivity is then started with CLEAR_TOP, which removes
        // any activities above it, and the EXIT extra is passed along for it to read.
        super.onBackPressed();
        Intent i = new Intent(this,MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT",true);
        startActivity(i);
    }

    @Override
    protected void onStart() {

        super.onStart();

    }


    // Connects to billing and launches the purchase flow for the given SKU.

    private void setupBillingClient(String skuID) {
        // enablePendingPurchases() is required by the billing library, and setListener(this) sends
        // purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Once the connection is set up, details are queried for the one SKU, and the
                // purchase flow is launched from that callback.
                List<String> skuList = new ArrayList<>();

                skuList.add(skuID);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                    // The purchase screen uses the first SKU detail returned; it
                                    // runs only on an OK response with a non-null list.
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    mBillingClient.launchBillingFlow(DoneActivity2depec.this, billingFlowParams);
                                }
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }



    /**
     * Receives the result of the purchase flow started in setupBillingClient.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean purchased = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Any purchase in the PURCHASED state counts, while pending ones are skipped;
                    // a single match is enough.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased = true;
                    }
                }
            }
            // Checking stopads avoids rewriting the preference when ads are already off.
            if(purchased && stopads){
                SharedPreferences.Editor adds=sharedPreferences.edit();
                adds.putBoolean("stopads",false);
                adds.apply();
                stopads=false;
            }
            // Leaves this screen and opens MainActivity, and the purchases are consumed after that
            // through the same billing client.
            finish();
            startActivity(new Intent(this, MainActivity.class));

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            if(stopads){
                SharedPreferences.Editor adds=sharedPreferences.edit();
                adds.putBoolean("stopads",false);
                adds.apply();
                stopads=false;
            }
        }

    }



    /**
     * Consuming a PURCHASED item releases ownership of the in-app product, so it can be bought
     * again. The consume callback clears stopads again if it is still true.
     */
    void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult,
                                              String s) {

                    // Logs the billing library's debug message for every consume result, whether
                    // it succeeded or failed.
                    Log.i("ContentValues", billingResult.getDebugMessage());

                    // Handle the success of the consume operation.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // update shared prefrences

                        if(stopads){

                            SharedPreferences.Editor adds=sharedPreferences.edit();
                            adds.putBoolean("stopads",false);
                            adds.apply();
                            stopads=false;
                        }

                    }
                }
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

}
