/*
 * Exports the device's contacts to an Excel sheet in two passes, then offers ways to open, share
 * and rate the result, next to banner ads and a one-time purchase that turns them off.
 * Mytask.doInBackground walks the contacts provider and gathers phone, email, note, postal and
 * organisation data for each contact into shared fields. It stores each contact through
 * DataBaseAdapter and publishes a percentage to the three progress bars as it goes. When that
 * finishes, onPostExecute runs a short animated count to 100, and on the last step it calls
 * readContacts on the UI thread, which reads the user table back, writes one row per record with
 * jxl and only then reveals the open and share buttons. The rate counter in the "My Pref"
 * preferences is advanced by open and share and, through onActivityResult, decides when the rating
 * dialog appears, while the "stopads" flag in "MyPref" gates banner setup and is cleared by the
 * billing callbacks.
 */
package app.com.contacttovcf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * The activity also receives Play Billing purchase results through PurchasesUpdatedListener, which
 * setupBillingClient registers on the client it builds.
 */
public class DisplayActivity extends Activity implements PurchasesUpdatedListener {
    /**
     * The three bars are always set together, to the same value; pb2 is hidden once the export
     * completes.
     */
    ProgressBar pb, pb1, pb2;
    /**
     * tv shows the percentage, tv1 shows the contact being processed or "Completed", and
     * processing switches to "Completed" once the sheet is written.
     */
    TextView tv, tv1, processing;
    /**
     * Step counter for the animation after the scan; onPostExecute resets it to 0 and its worker
     * thread raises it one step at a time to 100.
     */
    private int progressStatus = 0;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the animation thread run on the UI thread, where changing views and calling readContacts is
     * allowed.
     */
    private Handler handler = new Handler();
    SQLiteDatabase db;
    Cursor c;
    SimpleCursorAdapter adapter;
    /**
     * Shared scratch fields. The lowercase names are filled per contact in doInBackground and
     * passed to insertContact, while the capitalised names hold each database row as readContacts
     * copies it into the sheet. A value carries over from one contact to the next unless a step
     * resets it first.
     */
    String name, Name, Number, number, orgName, Orgname, title, Email, email, Number1, Number2, PoBox, poBox, street, Street, city, City, country, Country, state, City1, City2, State, State1, State2, Country1, Country2, postalcode, Postalcode, Postalcode1, Postalcode2, Email1, Email2, Note, note, PoBox1, PoBox2, Street1, Street2, number1, number2, email1, email2, poBox1, poBox2, street1, city1, state1, country1, postalcode1, street2, city2, state2, postalcode2, country2;
    /**
     * Gets the display name once per phone row, so a contact with three numbers appears three
     * times; onProgressUpdate reads from it by the contact counter.
     */
    ArrayList<String> processedNames = new ArrayList<String>();
    ImageView img, open, share;
    String id;
    /**
     * type is reused for both phone and postal type codes; emailType holds the email type code of
     * the current email row.
     */
    int type, emailType;
    /**
     * Starts at 1 and is raised before each contact's progress is published, so it stays one ahead
     * of the number of contacts visited.
     */
    int valueincrease;
    ListView list;
    File file, file1;
    /**
     * Static, so the client built in setupBillingClient stays reachable from the purchase
     * callbacks and from handlePurchase when it consumes a purchase.
     */
    public static BillingClient mBillingClient;
    File sdCard;
    Button contact;
    String appname;
    Intent intent;
    Button sendusemail;
    TextView textView;
    String path;
    String address, address1;
    String address2 = "";
    /**
     * In readContacts this holds the sheet row being written (cursor position plus one, which
     * keeps row 0 for headers); the phone loop and the animation callbacks also write it.
     */
    int i = 0;
    /**
     * Step counter for the rating prompt, persisted under "key" in the "My Pref" file. Values 0 to
     * 3 count opens and shares, 3 lets onActivityResult show the dialog, and 4 records that the
     * user chose to rate or to give feedback.
     */
    int rate;
    String fileName;
    LinearLayout buynow;
    TextView bulksmssoftware;
    TextView bulksmssoftwaretext;
    ImageView bulksmssoftwareicon;
    Button btn_done;
    LinearLayout linearLayout;

    Banner banner1;
    Mrec banner2;
    Button AdsCross1;
    LinearLayout linearads;
    SharedPreferences sharedPreferences;
    /**
     * True while ads should be shown; it defaults to true and is set to false only by the billing
     * callbacks.
     */
    boolean stopads;
    LinearLayout cross;
    /**
     * Starts as a single space, but readContacts overwrites it with the title of each row it
     * copies.
     */
    String Title = " ";
    SharedPreferences pref;
    /**
     * dbhelper opens the database for reading in readContacts; dataadapter is the writer created
     * per contact in doInBackground, and readContacts also closes it.
     */
    DatabaseOpenHelper dbhelper;
    DataBaseAdapter dataadapter;
    LinearLayout personalad;
    Activity activity;
    /**
     * Log tag for cursor counts, progress values and consume results.
     */
    String TAG="ContactExport";
    /**
     * Store page opened by the rating dialog's positive button.
     */
    String applink = "https://play.google.com/store/apps/details?id=com.sendgroupsms.PhonebookSMSBackup";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Initialises the ad SDK, then turns off return ads, the splash screen and automatic
        // interstitials, so on this screen ads appear only through the two banner views wired up
        // below.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(R.layout.activity_display);

        activity = this;
        // "MyPref" (no space) holds the ad flag; it is a different preferences file from "My
        // Pref", which holds the rating counter.
        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The default of true means a fresh install shows ads.
        stopads = sharedPreferences.getBoolean("stopads", true);
        cross = findViewById(R.id.cross);
        cross.setVisibility(View.GONE);
        pref = getSharedPreferences("My Pref", MODE_PRIVATE);
        // The stored rating counter, or 0 if none was ever saved.
        rate = pref.getInt("key", 0);
        open = findViewById(R.id.open);
        share = findViewById(R.id.share);

        // Both buttons stay hidden until readContacts has written the file, because their handlers
        // rely on file and on the export path already existing.
        open.setVisibility(View.GONE);
        share.setVisibility(View.GONE);


        // Replaces the stored counter with the value passed by the starting intent, so the
        // preference read above matters only if the caller forwards it.
        rate = getIntent().getExtras().getInt("rate");
        pb = findViewById(R.id.pb);
        pb1 = findViewById(R.id.myProgress);
        pb2 = findViewById(R.id.myProgress1);
        tv = findViewById(R.id.tv);
        processing = findViewById(R.id.processing);
        tv.setText("0%");
        tv1 = findViewById(R.id.tv2);
        img = findViewById(R.id.image_cross1);
        btn_done = findViewById(R.id.btn_done);
        // Passes the export name on to DoneActivity; fileName is assigned in onStart.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(DisplayActivity.this, DoneActivity.class);
                in.putExtra("filename", fileName);
                startActivity(in);
            }
        });

        // Starts the export as soon as the layout is bound. The progress and completion callbacks
        // are delivered on this same UI thread, so they cannot run before onCreate returns and the
        // views and listeners below are in place.
        new Mytask().execute();


        appname = getResources().getString(R.string.app_name);
        contact = findViewById(R.id.buttonContact);
        sendusemail = findViewById(R.id.buttonEmail);
        buynow = findViewById(R.id.buynow);
        bulksmssoftware = findViewById(R.id.bulksmssoftware);
        bulksmssoftwaretext = findViewById(R.id.bulksmssoftwaretext);
        bulksmssoftwareicon = findViewById(R.id.bulksmssoftwareicon);
        personalad = findViewById(R.id.personalad);
        personalad.setVisibility(View.GONE);
        // Opens a chooser for an email to the support address with a prefilled subject and query
        // text; the catch shows a toast when no email app is available.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@smsvendor.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "User Enquiry from App: " + appname);
                intent.putExtra(Intent.EXTRA_TEXT, "Dear smsvendor.example Team\n" +
                        "I read about Acme Bulk SMS software from " + appname + " and I have following Query:");
                String title = "Send mail...";
                try {
                    startActivity(Intent.createChooser(intent, title));
                } catch (ActivityNotFoundException ex1) {
                    Toast.makeText(DisplayActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Prefills an email draft with the product description and the steps for using it, which
        // the user can address and send on.
        sendusemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, "");
                intent.putExtra(Intent.EXTRA_SUBJECT, "How to send SMS using Acme Bulk SMS Software");
                intent.putExtra(Intent.EXTRA_TEXT, "Acme Bulk SMS Software works the same way as you are sending messages from your Phone. You can send messages to any type of mobile device. Software can be used from anywhere and you can send messages to any location.\n" +
                        " \n" +
                        "Acme Bulk SMS software also support Excel (XLS, XLSX) import, text file import, copy-paste as well as manual input for mobile Numbers and SMS Texts data entry. Besides this software also has many excel based advanced features. You can use dynamic SMS feature of Acme Bulk SMS software that picks names and other personalized details automatically from your excel and sends personalized SMS to each recipients.\n" +
                        " \n" +
                        "Software is available for Windows as well as for Mac based computers. Here are the steps for sending SMS using Acme Bulk SMS Software:\n" +
                        " \n" +
                        "1.       Download Acme Bulk SMS Software in your computer,\n" +
                        "2.       Connect your mobile Device using USB Cable,\n" +
                        "3.       Run Acme Bulk SMS Software and select your mobile Device,\n" +
                        "4.       Enter Mobile numbers from Excel or TEXT File or Copy Paste or Manually and Send SMS.\n" +
                        " \n" +
                        "Product’s Price written on website is one time charge. Once installed, software never expires. You can order Acme Bulk SMS Software from following website:\n" +
                        " \n" +
                        "http://www.smsvendor.example\n" +
                        " \n" +
                        "You can choose any transaction currency on order form. Once your transaction is completed, you'll get FULL version download link instantly. You can find all Payment option on order from.\n" +
                        " \n" +
                        "If you require any further assistance, please feel free to Support team at: support@smsvendor.example\n" +
                        " \n" +
                        "Regards");
                startActivity(Intent.createChooser(intent, "send mail"));
            }
        });


        // Opens the product order page in a browser and shows a toast when none is installed.
        buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.smsvendor.example/bulk-sms/order-bulk-sms-software-android-mobilephone.html")));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(DisplayActivity.this, "There is no browser installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Fills the promotional card with fixed heading, description and icon.
        bulksmssoftware.setText("Acme Bulk SMS Software");
        bulksmssoftwaretext.setText("Send Mobile Text SMS from your Computer to any mobile device at any location. Acme Bulk SMS Software sends bulk SMS from your computer and supports all type of Android phones, Multiple Mobile Devices as well as USB Modems for SMS sending. Software has all major business enabled features such as Personalized Dynamic messages (from Excel import, Text files and copy-paste/manual user inputs), Unicode as well as English characters support, capabilities of sending Flash/Notification messages.");
        bulksmssoftwareicon.setImageResource(R.drawable.sms_pkg_offer);
        AdsCross1 = findViewById(R.id.AdsCross1);

        linearads = findViewById(R.id.linearads);


        // The ad strip starts hidden and is shown only when banner1 reports an ad.
        linearads.setVisibility(View.GONE);
        banner1 = findViewById(R.id.banner1);
        banner2 = findViewById(R.id.banner2);
        // Banner listeners are registered only while stopads is true; after a purchase clears the
        // flag, later launches skip this block, and nothing here makes the banners or their strip
        // visible.
        if (stopads) {
            banner1.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    // On a received ad the banner is loaded again and shown together with its
                    // strip.
                    banner1.loadAd();
                    banner1.setVisibility(View.VISIBLE);

                    linearads.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // On a failed ad both the banner and the strip are hidden, so no empty ad area
                    // is left on screen.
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

            banner2.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    // banner2 toggles only its own visibility; it does not touch the ad strip.
                    banner2.loadAd();
                    banner2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    banner2.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {

                }
            });

        }

        // The close button on the ad strip starts the purchase flow for the "stop.ads" product
        // rather than only hiding the ads; any exception during setup is ignored.
        AdsCross1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setupBillingClient("stop.ads");
                } catch (Exception e) {

                }
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each open advances the counter one step and stops at 3; at 3 or 4 nothing
                // changes. From a fresh 0, the third open or share sets it to 3, and returning
                // from that viewer or chooser shows the rating dialog.
                if (rate == 0) {

                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 1;
                    editor.putInt("key", rate);
                    // commit writes synchronously, so the new step is on disk before the viewer
                    // starts.
                    editor.commit();
                } else if (rate == 1) {

                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 2;
                    editor.putInt("key", rate);
                    editor.commit();
                } else if (rate == 2) {

                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 3;
                    editor.putInt("key", rate);
                    editor.commit();
                }

                // Does nothing if the file is missing; file is assigned in readContacts, which
                // runs before this button becomes visible.
                if (file.exists()) {
                    // The authority must match a FileProvider declared for the app; otherwise
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(DisplayActivity.this, "com.sendgroupsms.PhonebookSMSBackup.provider", file);
                    Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                    openFileIntent.setDataAndType(uri, "application/vnd.ms-excel");
                    // setFlags replaces every flag, so the read grant has to be added afterwards
                    // with addFlags, or the viewer could not read the content URI.
                    openFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // Request code 1 makes onActivityResult check the rating counter when the
                        // viewer returns.
                        startActivityForResult(openFileIntent, 1);

                    } catch (ActivityNotFoundException e) {

                        // Shown when no installed app handles the Excel MIME type.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DisplayActivity.this);
                        builder.setMessage("Please install MS-Excel app to view the file.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });


                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stepping of the counter as the open button, so opens and shares together
                // count toward the prompt.
                if (rate == 0) {

                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 1;
                    editor.putInt("key", rate);
                    editor.commit();
                } else if (rate == 1) {

                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 2;
                    editor.putInt("key", rate);
                    editor.commit();
                } else if (rate == 2) {

                    pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    rate = 3;
                    editor.putInt("key", rate);
                    editor.commit();
                }

                try {
                    // The recipient list holds one empty string, which leaves the address for the
                    // user to fill in.
                    String[] TO = {""};
                    // Rebuilds the path from MainActivity.fileName with the same directory rule as
                    // readContacts (the app documents folder on Android 10 and later, the external
                    // storage root before), so it points at the file just written.
                    String filename = MainActivity.fileName;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        file1 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/Contact to Excel File/" + filename);
                    } else {
                        file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Contact to Excel File/" + filename);
                    }
                    Uri uri = FileProvider.getUriForFile(DisplayActivity.this, "com.sendgroupsms.PhonebookSMSBackup.provider", file1);
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Excel File");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find your enclosed Phonebook Contact Excel sheet from App " + getResources().getString(R.string.app_name) + ". I have downloaded this FREE app from play store\n\ncom.sendgroupsms.PhonebookSMSBackup");
                    emailIntent.setType("application/excel");
                    // The sheet is attached as a content URI from the same provider as the open
                    // button; request code 1 again sends the return through the rating check.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivityForResult(Intent.createChooser(emailIntent, "Send Contact Excel File Using:"), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the export file. It picks the base directory by API level, creates the "Contact to
     * Excel File" folder if needed, writes a thirteen-column header row, copies every row of the
     * user table into rows 1 onward, then writes and closes the workbook. It runs on the UI thread
     * from the animation callback and needs fileName to be set already. Jxl cell errors and IO
     * errors are printed, not rethrown.
     */
    public void readContacts() {

        // Android 10 and later use the app-specific documents directory; earlier versions use the
        // external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdCard = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            sdCard = Environment.getExternalStorageDirectory();
        }

        // create a File object for the parent directory
        File folder = new File(sdCard.getAbsolutePath() + "/Contact to Excel File");
        // have the object build the directory structure, if needed.
        if (!folder.isDirectory()) {
            // mkdirs also creates any missing parent folders.
            folder.mkdirs();
        }
        // create a File object for the output file
        file = new File(folder, fileName);
        // Absolute path of the export, kept in a field.
        path = file.getAbsolutePath();
        WorkbookSettings wbSettings = new WorkbookSettings();
        // A fixed English locale for the workbook settings, whatever the device locale.
        wbSettings.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook;

        try {

            workbook = Workbook.createWorkbook(file, wbSettings);

            // A single sheet named "Contact" at index 0 holds everything.
            WritableSheet sheet = workbook.createSheet("Contact", 0);

            try {

                // Header row 0. Label takes the column first, then the row; setColumnView sets the
                // width in characters, 20 for name, numbers, note, organisation and title and 30
                // for addresses and emails.
                sheet.addCell(new Label(0, 0, "Name"));
                sheet.setColumnView(0, 20);

                sheet.addCell(new Label(1, 0, "Phone Number 1"));
                sheet.setColumnView(1, 20);

                sheet.addCell(new Label(2, 0, "Phone Number 2"));
                sheet.setColumnView(2, 20);

                sheet.addCell(new Label(3, 0, " Phone Number 3"));
                sheet.setColumnView(3, 20);

                sheet.addCell(new Label(4, 0, " Address1"));
                sheet.setColumnView(4, 30);

                sheet.addCell(new Label(5, 0, " Address2"));
                sheet.setColumnView(5, 30);

                sheet.addCell(new Label(6, 0, "Address 3"));
                sheet.setColumnView(6, 30);

                sheet.addCell(new Label(7, 0, "Email Id 1"));
                sheet.setColumnView(7, 30);

                sheet.addCell(new Label(8, 0, " Email Id 2"));
                sheet.setColumnView(8, 30);

                sheet.addCell(new Label(9, 0, " Email Id 3"));
                sheet.setColumnView(9, 30);

                sheet.addCell(new Label(10, 0, " Note"));
                sheet.setColumnView(10, 20);

                sheet.addCell(new Label(11, 0, " Organisation"));
                sheet.setColumnView(11, 20);

                sheet.addCell(new Label(12, 0, " Title"));
                sheet.setColumnView(12, 20);
                dbhelper = new DatabaseOpenHelper(this);
                db = dbhelper.getReadableDatabase();
                // Reads back every contact row the background pass inserted; the column names used
                // below must match the table, because getColumnIndex returns -1 for an unknown
                // name.
                c = db.rawQuery("SELECT * FROM user", null);
                // An empty table goes straight to closing the cursor and the database, which
                // leaves a sheet with only the header row.
                if (c.getCount() > 0 && c != null) {

                    if (c.moveToFirst()) {

                        do {
                            // Each row supplies the name, three numbers, three emails, the note,
                            // three street values, the organisation and the title.
                            Name = c.getString(c.getColumnIndex("name"));
                            Number = c.getString(c.getColumnIndex("number"));
                            Number1 = c.getString(c.getColumnIndex("number1"));
                            Number2 = c.getString(c.getColumnIndex("number2"));
                            Email = c.getString(c.getColumnIndex("email"));
                            Email1 = c.getString(c.getColumnIndex("email1"));
                            Email2 = c.getString(c.getColumnIndex("email2"));
                            Note = c.getString(c.getColumnIndex("note"));
                            PoBox = c.getString(c.getColumnIndex("pobox"));
                            PoBox1 = c.getString(c.getColumnIndex("pobox1"));
                            PoBox2 = c.getString(c.getColumnIndex("pobox2"));
                            Street = c.getString(c.getColumnIndex("street"));
                            Street1 = c.getString(c.getColumnIndex("street1"));
                            Street2 = c.getString(c.getColumnIndex("street2"));
                            Orgname = c.getString(c.getColumnIndex("organisation"));
                            Title = c.getString(c.getColumnIndex("title"));
                            address = Street + City + State + Country + Postalcode + PoBox;
                            address1 = Street1 + City1 + State1 + Country1 + Postalcode1 + PoBox1;
                            address2 = Street2 + City2 + State2 + Country2 + Postalcode2 + PoBox2;
                            // Cursor position 0 becomes sheet row 1, keeping row 0 for the
                            // headers; for example, the fifth record (position 4) lands in row 5.
                            i = c.getPosition() + 1;


                            sheet.addCell(new Label(0, i, Name)); // Name
                            sheet.addCell(new Label(1, i, Number)); // Phone Number
                            sheet.addCell(new Label(2, i, Number1)); // Phone Number
                            sheet.addCell(new Label(3, i, Number2)); // Phone Number
                            // The three address columns get only the street part of each postal
                            // record.
                            sheet.addCell(new Label(4, i, Street)); // Address
                            sheet.addCell(new Label(5, i, Street1)); // Address
                            sheet.addCell(new Label(6, i, Street2)); // Address
                            sheet.addCell(new Label(7, i, Email)); // Email
                            sheet.addCell(new Label(8, i, Email1)); // Email Home
                            sheet.addCell(new Label(9, i, Email2)); // Email Other
                            sheet.addCell(new Label(10, i, Note)); // Note
                            sheet.addCell(new Label(11, i, Orgname)); // Organization
                            sheet.addCell(new Label(12, i, Title)); // Title
                        }
                        while (c.moveToNext());
                        c.close();

                    } else {
                        // Reached only if moveToFirst fails even though getCount reported rows.
                        Toast.makeText(DisplayActivity.this, "Table is empty", Toast.LENGTH_SHORT).show();
                    }
                    // Closes the database, the adapter left over from the last insert, and the
                    // cursor.
                    db.close();
                    dataadapter.close();
                    c.close();
                } else {
                    c.close();
                    db.close();
                }
            } catch (RowsExceededException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }

            // write must come before close; close finishes the file. Both run only if
            // createWorkbook succeeded.
            workbook.write();

            try {
                workbook.close();
            } catch (WriteException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Scans the contacts off the UI thread and reports a percentage per contact; when it
     * completes, it starts the animation that triggers readContacts.
     */
    private class Mytask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so the 100 sleeps of 10 ms each (about one
            // second) run on a worker thread. Each step posts back through handler, and only the
            // step with status 100 finishes the screen.
            super.onPostExecute(aVoid);
            progressStatus = 0;
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            while (progressStatus < 100) {
                                progressStatus += 1;
                                // status is a per-step copy, so each posted runnable sees its own
                                // step number while progressStatus keeps changing in the worker.
                                final int status = progressStatus;
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            i++;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Only the final step updates the views and writes the
                                        // file, so readContacts runs once per animation; open and
                                        // share appear only after it returns.
                                        if (status == 100) {
                                            processing.setText("Completed");
                                            tv.setText(progressStatus + "%");
                                            pb.setProgress(100);
                                            pb2.setProgress(100);
                                            pb1.setProgress(100);
                                            img.setVisibility(View.VISIBLE);
                                            // The spinner-style bar is removed and the completion
                                            // image shown.
                                            pb2.setVisibility(View.GONE);
                                            readContacts();// Writes the Excel file once progress is complete
                                            open.setVisibility(View.VISIBLE);
                                            share.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // value can exceed 100 because the counter runs one ahead; 100 and above are all shown
            // as 100% and "Completed".
            int value = values[0];
            pb.setProgress(value);
            pb2.setProgress(value);
            pb1.setProgress(value);

            if (value >= 100) {
                tv.setText("100%");
                tv1.setText("Completed");
            } else {
                tv.setText(value + "%");
            }
            try {
                // Indexes by valueincrease - 2, while processedNames grows by one entry per phone
                // row; when there is no entry at that index, the exception is swallowed and tv1
                // keeps its text.
                tv1.setText("Currently Processing " + "\n" + processedNames.get(valueincrease - 2));
                if (value >= 100) {
                    tv1.setText("Completed");
                }
            }
            catch (Exception e){}
            Log.d(TAG, "value in %=" + value);
        }


        @Override
        protected Void doInBackground(Void... voids) {

            // Reset to 1 at the start of each run; the first contact raises it to 2.
            valueincrease = 1;
            final ContentResolver cr = getContentResolver();
            // Queries all contacts with every column; each contact then triggers further provider
            // queries below.
            final Cursor cur = cr.query(Contacts.CONTENT_URI,
                    null, null, null, null);
            if (cur.getCount() > 0) {

                while (cur.moveToNext()) {

                    Log.d(TAG, "cursor count=" + cur.getCount());
                    valueincrease = valueincrease + 1;
                    // Integer percent from the raised counter. With 4 contacts the updates are
                    // 100*2/4 = 50, then 75, 100 and 125, so 100 is reached one contact early and
                    // the last update goes past it.
                    publishProgress(100 * valueincrease / cur.getCount());

                    id = cur.getString(cur.getColumnIndex(Contacts._ID));
                    name = cur.getString(cur.getColumnIndex(
                            Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as a string and parsed; contacts without a phone
                    // number are skipped and never reach the database or the sheet.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            Contacts.HAS_PHONE_NUMBER))) > 0) {


                        // Phone rows for this contact only, matched by CONTACT_ID as a bound
                        // parameter.
                        Cursor pCur = cr.query(Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        // The home and work numbers are cleared for each contact; number ends up
                        // holding the last phone row of any type.
                        number1 = "";
                        number2 = "";
                        while (pCur.moveToNext()) {
                            number = pCur.getString(pCur.getColumnIndex(
                                    Phone.NUMBER));
                            type = pCur.getInt(pCur.getColumnIndex(
                                    Phone.TYPE));
                            processedNames.add(name);
                            i = pCur.getPosition() + 1;
                            // Home numbers go to number1 and work numbers to number2; with several
                            // of one type the last row wins, and other types change only number.
                            switch (type) {
                                case Phone.TYPE_HOME:
                                    number1 = pCur.getString(pCur.getColumnIndex(
                                            Phone.NUMBER));
                                    break;
                                case Phone.TYPE_WORK:
                                    number2 = pCur.getString(pCur.getColumnIndex(
                                            Phone.NUMBER));
                                    break;

                            }
                        }
                        pCur.close();

                        // email ends up as the last address of any type, email1 as the last home
                        // address and email2 as the last address of type other.
                        email = "";
                        email1 = "";
                        email2 = "";
                        Cursor emailCur = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        while (emailCur.moveToNext()) {
                            email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emailType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));


                            switch (emailType) {
                                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                    email1 = emailCur.getString(emailCur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Email.DATA));
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                    email2 = emailCur.getString(emailCur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Email.DATA));
                                    break;

                            }

                        }
                        emailCur.close();


                        // Data rows are filtered by contact id and MIME type, so only note rows
                        // match.
                        String where = ContactsContract.Data.CONTACT_ID +
                                " = ? AND " + ContactsContract.Data.MIMETYPE +
                                " = ?";
                        String[] params = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                        note = "";
                        Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

                        // Only the first note row is used; note stays empty when there is none.
                        if (noteCur.moveToFirst()) {
                            note = noteCur.getString(noteCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Note.NOTE));
                        }
                        noteCur.close();

                        // All eighteen postal fields are reset, so a contact without an address
                        // does not inherit the previous contact's values.
                        poBox = "";
                        street = "";
                        city = "";
                        state = "";
                        postalcode = "";
                        country = "";
                        poBox1 = "";
                        street1 = "";
                        city1 = "";
                        state1 = "";
                        postalcode1 = "";
                        country1 = "";
                        poBox2 = "";
                        street2 = "";
                        city2 = "";
                        state2 = "";
                        postalcode2 = "";
                        country2 = "";
                        String where1 = ContactsContract.Data.CONTACT_ID +
                                " = ? AND " + ContactsContract.Data.MIMETYPE +
                                " = ?";
                        String[] params1 = new String[]{id, StructuredPostal.CONTENT_ITEM_TYPE};
                        Cursor postalCur = cr.query(
                                ContactsContract.Data.CONTENT_URI, null,
                                where1,
                                params1, null);
                        // The unsuffixed fields take the last postal row of any type; home rows
                        // fill the fields ending in 1 and other-type rows fill those ending in 2,
                        // the last row of each type winning.
                        while (postalCur.moveToNext()) {
                            poBox = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.POBOX));
                            street = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.STREET));
                            city = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.CITY));
                            state = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.REGION));
                            postalcode = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.POSTCODE));
                            country = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.COUNTRY));
                            type = postalCur.getInt(postalCur.getColumnIndex(StructuredPostal.TYPE));

                            switch (type) {
                                case StructuredPostal.TYPE_HOME:
                                    poBox1 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.POBOX));
                                    street1 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.STREET));
                                    city1 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.CITY));
                                    state1 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.REGION));
                                    postalcode1 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.POSTCODE));
                                    country1 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.COUNTRY));
                                    break;
                                case StructuredPostal.TYPE_OTHER:
                                    poBox2 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.POBOX));
                                    street2 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.STREET));
                                    city2 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.CITY));
                                    state2 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.REGION));
                                    postalcode2 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.POSTCODE));
                                    country2 = postalCur.getString(postalCur.getColumnIndex(StructuredPostal.COUNTRY));
                                    break;

                            }
                        }
                        postalCur.close();

                        orgName = "";
                        title = "";
                        String[] orgWhereParams = new String[]{id,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                        Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI,
                                null,
                                orgWhere,
                                orgWhereParams,
                                null);
                        // Only the first organisation row is read; for this MIME type DATA is the
                        // company name column.
                        if (orgCur.moveToFirst()) {
                            orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                            title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        }
                        orgCur.close();
                        // A new adapter is opened and closed around each insert, so every contact
                        // is written separately; the last instance stays in the field, where
                        // readContacts closes it.
                        dataadapter = new DataBaseAdapter(DisplayActivity.this);
                        dataadapter.open();



                        // The argument order must match insertContact's parameters: name, the
                        // three numbers, the three emails, the note, then the plain, home and
                        // other address groups, then organisation and title.
                        dataadapter.insertContact(name, number, number1, number2, email, email1, email2, note, poBox, street, city, state, postalcode, country, poBox1, street1, city1, state1, postalcode1, country1, poBox2, street2, city2, state2, postalcode2, country2, orgName, title);

                        dataadapter.close();
                    }
                }

            }
            cur.close();


            // Returning hands control to onPostExecute on the UI thread.
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Copies the export name from MainActivity each time the activity becomes visible;
        // readContacts and the done button read it from this field.
        fileName = MainActivity.fileName;
    }

    /**
     * Builds a fresh client with this activity as purchase listener and connects it. Once setup
     * finishes, it queries details for the single product id and launches the purchase screen; the
     * result arrives later in onPurchasesUpdated.
     */
    private void setupBillingClient(String id) {


        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                List<String> skuList = new ArrayList<>();
                skuList.add(id);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list != null) {
                                // Only one id was requested, so the first entry is the product to
                                // buy.
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                                mBillingClient.launchBillingFlow(activity, billingFlowParams);
                            }
                        }
                    }
                });

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // On OK, a completed purchase clears stopads in memory and in "MyPref"; the activity then
        // finishes, MainActivity starts again, and each returned purchase goes to handlePurchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (stopads && hasCompletedPurchase(list)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("stopads", false);
                editor.apply();
                stopads = false;
            }
            finish();
            startActivity(new Intent(DisplayActivity.this, MainActivity.class));
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {


            // An already-owned product also clears the flag, so the banners are skipped on the
            // next launch.
            if (stopads) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("stopads", false);
                editor.apply();
                stopads = false;
            }
        }
    }

    /**
     * Returns false for a null list and true as soon as one purchase is in the purchased state; a
     * list holding only pending purchases gives false.
     */
    private static boolean hasCompletedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes purchases in the purchased state and skips others, such as pending ones. Consuming
     * the token makes the in-app product purchasable again; a successful consume also clears the
     * ad flag, and the stopads check avoids rewriting the preference if it is already cleared.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.i(TAG, billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (stopads) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("stopads", false);
                            editor.apply();
                            stopads = false;
                        }
                    }
                }
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent databack) {
        super.onActivityResult(requestCode, resultCode, databack);
        // Open and share both use request code 1; the dialog appears only when the counter stands
        // at 3.
        if (requestCode == 1 && rate == 3) {
            showRatingDialog();
        }

    }

    /**
     * Shows a non-cancelable dialog with three buttons. The two answering buttons set the counter
     * to 4, so open and share stop advancing it; "later" resets it to 0, so three more opens or
     * shares bring the prompt back.
     */
    private void showRatingDialog() {

        try {
            final AlertDialog dialog1 = new AlertDialog.Builder(this)
                    .create();

            dialog1.show();
            // The custom layout is set after show(), so it replaces the dialog's default view
            // before the buttons are looked up in it.
            dialog1.setContentView(R.layout.rate_us);
            dialog1.setCancelable(false);

            final Button b_awesome = dialog1.findViewById(R.id.bawesome);
            Button b_reason = dialog1.findViewById(R.id.breason);
            Button b_later = dialog1.findViewById(R.id.blater);

            b_awesome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    rate = 4;
                    SharedPreferences pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("key", rate);
                    // apply writes asynchronously, unlike the commit calls in the open and share
                    // handlers.
                    editor.apply();
                    // Opens the app's store page in a viewer.
                    Uri u = Uri.parse(applink);
                    Intent i = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(i);
                }
            });


            b_reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    rate = 4;
                    SharedPreferences pref = getSharedPreferences("My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("key", rate);
                    editor.apply();
                    // Opens a feedback email to support with a prefilled subject and body; the
                    // catch shows a toast when no email app is available.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@smsvendor.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "I did not like your App : SMS & Phonebook Contacts to MS Excel Export");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey There! " + "\n" + "I downloaded your App SMS & Phonebook Contacts to MS Excel Export and it doesn’t merit a 5 star rating from me due to following reasons. Please help:");
                    String title = "Send mail...";
                    try {
                        startActivity(Intent.createChooser(intent, title));
                    } catch (ActivityNotFoundException ex1) {
                        Toast.makeText(DisplayActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            b_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    // Back to 0, so the three-step count toward the dialog starts over.
                    rate = 0;
                    pref = getSharedPreferences(
                            "My Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("key", rate);
                    editor.apply();
                }
            });


        } catch (Exception e) {
            // An exception while building the dialog or looking up its buttons is printed, and the
            // listeners after that point are not attached.
            e.printStackTrace();
        }

    }

}
