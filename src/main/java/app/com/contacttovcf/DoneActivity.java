/*
 * Shows where an exported contacts spreadsheet was saved, and lets the user open it in a viewer or
 * send it as an email attachment. It also hosts ad banners, a promotional panel, contact links and
 * a purchase that turns ads off. onCreate reads the file name passed in the launching intent,
 * rebuilds the storage path and wires every button. Open and send taps also advance a persisted
 * counter, which onActivityResult checks to decide when to show the rating dialog. The purchase
 * path runs from the close-ads button through setupBillingClient to onPurchasesUpdated and
 * handlePurchase, which clear the stored ads flag that onCreate reads before attaching banner
 * listeners.
 */
package app.com.contacttovcf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the purchase listener of the billing client, so results of any billing flow
 * started here arrive in onPurchasesUpdated.
 */
public class DoneActivity extends Activity implements PurchasesUpdatedListener {

    Intent intent;
    LinearLayout linearLayout;
    File sdCard;
    String key;
    File file;
    Button sendusemail;
    String appname;
    /**
     * Store page opened when the user picks the positive answer in the rating dialog.
     */
    String applink="https://play.google.com/store/apps/details?id=com.sendgroupsms.PhonebookSMSBackup";
    AlertDialog dialog1;
    /**
     * Rating-prompt counter stored under "key" in the "My Pref" file. Values 0 to 3 count open and
     * send taps, 3 raises the dialog when a viewer or chooser returns, and 4 means the user
     * answered, after which the counter no longer moves.
     */
    int rate;
    SharedPreferences pref;

    Button contact;
    Button open, send;
    TextView textView;
    String path;
    FrameLayout frameLayout;
    Banner banner1;
    Mrec banner2;
    /**
     * Request code shared by the open and send launches, so returning from either one reaches the
     * rating check in onActivityResult.
     */
    private static final int EXCEL_OPEN_CODE = 1;
    LinearLayout buynow;

    SharedPreferences sharedPreferences;

    /**
     * Static, so one client is visible to every instance; each tap on the close-ads button builds
     * a new client and replaces the one held here.
     */
    public static BillingClient mBillingClient;
    /**
     * True while ads are enabled. It is loaded from "MyPref" with true as the default, and it is
     * stored as false once a purchase succeeds or the item is reported as already owned.
     */
    boolean stopads;
    /**
     * Kept so the anonymous billing listeners can pass this activity to launchBillingFlow.
     */
    Activity activity;

    TextView bulksmssoftware;
    TextView bulksmssoftwaretext;
    ImageView bulksmssoftwareicon;

    Button AdsCross1;

    String TAG = "johndoe";

    LinearLayout cross;

    ImageView img;
    LinearLayout linearads, personalad;

    TextView textView29;

    File file1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(R.layout.activity_done);

        activity = this;

        // The close panel and the promotional panel start hidden, and no code in this class shows
        // them again.
        cross = findViewById(R.id.cross);
        cross.setVisibility(View.GONE);


        // Two separate preference files are used: "MyPref" holds the ads flag and "My Pref", with
        // a space, holds the rating counter. Changing either name makes the stored value
        // unreachable.
        sharedPreferences = this.getSharedPreferences("MyPref", MODE_PRIVATE);
        stopads = sharedPreferences.getBoolean("stopads", true);

        pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
        rate = pref.getInt("key", 0);

        frameLayout = findViewById(R.id.fl_adplaceholder);

        // Name of the spreadsheet file; both the displayed path and the attachment built in send
        // are derived from it.
        key = getIntent().getExtras().getString("filename");
        appname = getResources().getString(R.string.app_name);
        contact = findViewById(R.id.buttonContact);
        sendusemail = findViewById(R.id.buttonEmail);

        buynow = findViewById(R.id.buynow);

        bulksmssoftware = findViewById(R.id.bulksmssoftware);
        bulksmssoftwaretext = findViewById(R.id.bulksmssoftwaretext);
        bulksmssoftwareicon = findViewById(R.id.bulksmssoftwareicon);
        personalad = findViewById(R.id.personalad);
        personalad.setVisibility(View.GONE);

        // Opens an email composer addressed to the preset support address, with the app name in
        // the subject; if no mail app can handle it, a toast is shown instead.
        contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String subject = "User Enquiry";
                String message = "Dear Labelmaker.example Team\nI read about Acme Barcode Label software from " + appname + " and I have following Query:";
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@labelmaker.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject + " from App: " + appname);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(DoneActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Shares promotional text with no preset recipient, so the user picks the address in the
        // mail app.
        sendusemail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, "");
                intent.putExtra(Intent.EXTRA_SUBJECT, "How to Generate Barcode Labels using Acme Barcode Software");
                intent.putExtra(Intent.EXTRA_TEXT, "Acme Barcode Software has all type of popular Barcode fonts, Major Stationary and Labels templates support. It is suitable for Barcode requirements for any type of Businesses and requirements. Acme Barcode Software has maximum compatibility features for international formats.\n \nBesides this, Acme Barcode software has a number of Process automation features such as Batch Processing, Excel data Import features, Exports generated barcodes to various image formats and PDF etc and a number of other automation and designing features as per various industry needs. Software has no such limitations and works with all type of printers including Laser Printers, thermal printers and inkjet printers etc.\n \nYou can order Acme Barcode Label Maker Software online from:\n \nhttp://www.labelmaker.example/labelmaker/order-online.html\n \nYou can choose any transaction currency on order form. Once your transaction is completed, you'll get FULL version download link instantly. You can find all Payment options on order from such as Credit Cards/PayPal/Bank Transfers/FAX etc.\n \nIf you require any further assistance, please feel free to contact support team at: support@labelmaker.example");
                startActivity(Intent.createChooser(intent, "send mail"));
            }
        });

        // Opens the promoted product's website in whatever app handles web links.
        buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.labelmaker.example/"));
                startActivity(intent);
            }
        });

        // Fills the promotional panel, which stays hidden because personalad is set to GONE above.
        bulksmssoftware.setText("Acme Barcode Label Maker Software");
        bulksmssoftwaretext.setText("All type of Barcode fonts for any type of requirements and Businesses.\n \nThis software has all type of supported Barcode fonts, Major Stationary and Labels templates, and is suitable for Barcode requirements for any type of Businesses and requirements with maximum international formats compatibility features. Software has a number of Process automation features such as Batch Processing, Excel data Import features, Exports generated barcodes to various image formats and PDF etc and a number of other automation and designing features as per various industry needs.");
        bulksmssoftwareicon.setImageResource(R.drawable.barcode_pkg);


        AdsCross1 = findViewById(R.id.AdsCross1);

        // The ad strip stays hidden until the first banner reports a received ad, so no empty
        // space appears when no ad arrives.
        linearads = findViewById(R.id.linearads);
        linearads.setVisibility(View.GONE);

        banner1 = findViewById(R.id.banner1);
        banner2 = findViewById(R.id.banner2);

        // Listeners are attached only while ads are enabled. After the flag is cleared, the
        // callbacks that make the ad strip visible never run.
        if (stopads) {
            banner1.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    banner1.loadAd();
                    banner1.setVisibility(View.VISIBLE);
                    linearads.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    banner1.setVisibility(View.GONE);
                    linearads.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

                }

                @Override
                public void onImpression(View view) {

                }
            });

            banner2.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    banner2.loadAd();
                    banner2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    banner2.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

                }

                @Override
                public void onImpression(View view) {

                }
            });
        }

        // Starts the purchase of the "stop.ads" item; any exception thrown while building or
        // connecting the client is swallowed, so a failed tap shows nothing.
        AdsCross1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    setupBillingClient("stop.ads");
                } catch (Exception ignored) {
                }
            }
        });

        img= findViewById(R.id.image_about);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(DoneActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        textView = findViewById(R.id.text_file);
        open = findViewById(R.id.btn_open);
        send = findViewById(R.id.btn_send);



        // variable for our file name.
        String fileName = key;

        // extracting our storage path.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the file lives in the app-specific Documents folder, and older
            // versions use the shared external storage root. The send button repeats this same
            // choice, so the two must be changed together.
            sdCard = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }else {
            sdCard =  Environment.getExternalStorageDirectory();
        }

        File folder = new File(sdCard.getAbsolutePath() + "/Contact to Excel File");

        // The folder is created only when it is missing, and the mkdirs result is ignored; a
        // failed creation shows up later as file.exists() returning false on open.
        if (!folder.isDirectory()){
            folder.mkdirs();
        }


        file = new File(folder, fileName);

        path = file.getAbsolutePath();

        // simply display the data to our text view.
        textView.setText("Your Excel Sheet is stored at : " + path);


        // on below line we are adding click listener to our button.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap advances the counter by one. On a fresh install the first tap goes 0 to
                // 1, the second 1 to 2, and the third 2 to 3, so the viewer launched by the third
                // tap raises the dialog when it returns. At 3 or 4 no branch matches and the value
                // stays as it is.
                if (rate == 0) {
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    rate = 1;

                    editor.putInt("key", rate);
                    // commit writes synchronously, so the new value is stored before the viewer is
                    // launched.
                    editor.commit();

                } else if (rate == 1) {
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 2;
                    editor.putInt("key", rate);
                    editor.commit();

                } else if (rate == 2) {
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 3;
                    editor.putInt("key", rate);
                    editor.commit();

                }

                // checking if the file exists or not.
                if (file.exists()) {
                    // The authority must match the file provider declared for the app, and the
                    // file must lie under a path that provider exposes; otherwise getUriForFile
                    // throws.
                    Uri uri = FileProvider.getUriForFile(DoneActivity.this, "com.sendgroupsms.PhonebookSMSBackup.provider", file);
                    // On below line we are creating an intent to open the file.
                    Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                    // on below line we are setting data and type to our intent.
                    openFileIntent.setDataAndType(uri, "application/vnd.ms-excel");
                    // on below line we are setting flags to our intent.
                    openFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // on below line we are adding flags.
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // on below line we are starting our activity to open the file.
                    try {
                        // Launched for a result only so that onActivityResult runs on return; the
                        // result code itself is never checked.
                        startActivityForResult(openFileIntent, EXCEL_OPEN_CODE);
                    } catch (ActivityNotFoundException e) {

                        // no app can open the Excel file, so we show a dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DoneActivity.this);
                        builder.setMessage("Please install MS-Excel app to view the file.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same counter step as the open button, so taps on open and send count together
                // toward the third.
                if (rate == 0) {
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 1;
                    editor.putInt("key", rate);
                    editor.commit();

                } else if (rate == 1) {
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 2;
                    editor.putInt("key", rate);
                    editor.commit();

                } else if (rate == 2) {
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 3;
                    editor.putInt("key", rate);
                    editor.commit();

                }

                try {
                    final String[] to = {""};

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The path is rebuilt here instead of reusing file, with the same folder
                        // and file name chosen by Android version as in onCreate.
                        file1 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/Contact to Excel File/"+ key);
                    }else {
                        file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Contact to Excel File/" + key);
                    }

                    // Any failure from here on, including getUriForFile rejecting the path, lands
                    // in the catch below and only prints the stack trace.
                    Uri uri = FileProvider.getUriForFile(DoneActivity.this, "com.sendgroupsms.PhonebookSMSBackup.provider", file1);

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    // Put essentials like email address, subject & body text

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Excel File");

                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find your enclosed Phonebook Contact Excel sheet");

                    // This MIME type differs from the one used when opening; for ACTION_SEND it
                    // decides which apps the chooser lists.
                    emailIntent.setType("application/excel");

                    // Attach the Excel file to the email.

                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // Uses the same request code as open, so closing the chooser or the chosen app
                    // can also raise the rating prompt.
                    startActivityForResult(Intent.createChooser(emailIntent, "Send Contact Excel File Using:"), EXCEL_OPEN_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the viewer or the share chooser can raise the prompt, and only while
        // the counter is exactly 3; after an answer (4) or a deferral (0) nothing happens here.
        if (requestCode == EXCEL_OPEN_CODE) {
            if (rate==3){
                showRatingDialog();
            }
        }
    }


    /**
     * Shows the three-choice rating dialog; each button dismisses it and stores the next counter
     * value before taking its action.
     */
    private void showRatingDialog() {
        try {

            final AlertDialog dialog1 = new AlertDialog.Builder(DoneActivity.this).create();
            dialog1.show();
            // The custom layout is set after show(), once the dialog has been created, so it
            // replaces the default alert content; the buttons can be found only after this.
            dialog1.setContentView(R.layout.rate_us);
            // Not cancelable, so the dialog closes only through one of the three buttons, and each
            // of them stores a counter value.
            dialog1.setCancelable(false);

            Button awesome = dialog1.findViewById(R.id.bawesome);
            Button reason = dialog1.findViewById(R.id.breason);
            Button later = dialog1.findViewById(R.id.blater);


            awesome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog1.dismiss();

                    // 4 lies past every branch of the tap counter, so the prompt never returns
                    // after this answer.
                    rate = 4;
                    SharedPreferences prefs1 = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs1.edit();
                    editor.putInt("key", rate);
                    editor.apply();

                    Uri uri = Uri.parse(applink);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);

                }
            });


            reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog1.dismiss();

                    // Also stores 4, so giving feedback ends the prompts just like a positive
                    // answer.
                    rate = 4;
                    SharedPreferences prefs1 = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs1.edit();
                    editor.putInt("key", rate);
                    editor.apply();

                    // Prepares a feedback email to the support address, with a fixed subject and
                    // opening text for the user to complete.
                    String subject = "I did not like your App : SMS & Phonebook Contacts to MS Excel Export";
                    String message = "Hey There! \nI downloaded your App SMS & Phonebook Contacts to MS Excel Export and it doesn’t merit a 5 star rating from me due to following reasons. Please help:";
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@textsuite.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(DoneActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog1.dismiss();

                    // Resetting to 0 means three more open or send taps are needed before the
                    // prompt shows again.
                    rate = 0;
                    pref = DoneActivity.this.getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("key", rate);
                    editor.apply();

                }
            });
        } catch (Exception ed) {
            ed.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first. MainActivity is then started with CLEAR_TOP, so an
        // existing instance lower in the task is brought forward and the activities above it are
        // removed, and the EXIT extra is passed for it to read.
        super.onBackPressed();
        Intent intent = new Intent(DoneActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Builds a fresh client with this activity as purchase listener and connects it. Once setup
     * finishes, it queries details of the single in-app item skuID and launches the purchase
     * screen for the first match. Nothing happens if the query fails or returns an empty list.
     */
    private void setupBillingClient(String skuID) {
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult resultCode) {
                List<String> skuList = new ArrayList<>();
                skuList.add(skuID);

                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                // Requires an OK code and at least one result; only the first
                                // entry is used, since exactly one ID was requested.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null
                                        && !skuDetailsList.isEmpty()) {

                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    mBillingClient.launchBillingFlow(activity, flowParams);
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
     * Called by the billing library when a purchase flow started by setupBillingClient ends, with
     * the result code and any purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // One purchased entry is enough to clear the flag; entries in any other state, such as
            // pending, leave ads on.
            boolean purchased = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased = true;
                    }
                }
            }
            if (purchased && stopads) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("stopads", false);
                editor.apply();
                stopads = false;
            }
            // finish only marks this screen to close, so the remaining code still runs:
            // MainActivity is started and each purchase is then handed to handlePurchase.
            finish();
            Intent intent = new Intent(DoneActivity.this, MainActivity.class);
            startActivity(intent);

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An earlier purchase of the item that was never consumed also turns ads off, without
            // consuming it here.
            if (stopads) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("stopads", false);
                editor.apply();
                stopads = false;
            }
        }
    }

    /**
     * Consumes a completed purchase so the in-app item can be bought again; ad removal depends on
     * the stored flag, not on still owning the item.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consume = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Log.i(TAG, billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Usually already false because onPurchasesUpdated cleared it before
                        // consuming, so this branch only acts when that step did not.
                        if (stopads) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("stopads", false);
                            editor.apply();
                            stopads = false;
                        }
                    }
                }
            };
            // Runs asynchronously, and its result arrives in the listener above.
            mBillingClient.consumeAsync(consume, listener);

        }

    }
}
