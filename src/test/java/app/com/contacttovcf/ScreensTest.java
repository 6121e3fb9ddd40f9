package app.com.contacttovcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static final String NO_VIEWER = "Please install MS-Excel app to view the file.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        forgetStorageFoldersOfEarlierTests();
    }

    /** FileProvider keeps the storage folders it saw first in a static cache; each test has new ones. */
    static void forgetStorageFoldersOfEarlierTests() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static SharedPreferences storedCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("My Pref", 0);
    }

    private <T extends Activity> T start(Class<T> screen, File sheet) throws Exception {
        sheet.getParentFile().mkdirs();
        sheet.createNewFile();
        Intent intent = new Intent(app, screen).putExtra("filename", sheet.getName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private File contactSheet() {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Contact to Excel File/done.xls");
    }

    private File messageSheet() {
        return new File(Environment.getExternalStorageDirectory(), "Message to Excel File/messages.xls");
    }

    /** Checks the viewer intent for the sheet and the chooser that shares it. */
    static void assertOpensAndShares(Intent view, Intent chooser, File sheet) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals("com.sendgroupsms.PhonebookSMSBackup.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/" + sheet.getName()));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Taps the view, comes back from what it started with request 1, and returns the dialog shown last. */
    static Dialog tapAndComeBack(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        return ShadowDialog.getLatestDialog();
    }

    static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertBackExits(Activity screen) {
        screen.onBackPressed();
        Intent main = next(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("EXIT", false));
    }

    /** Starts the done screen for the sheet, checks the path it shows, opens and sends it, then takes the viewer away. */
    private Activity showsOpensAndSends(Class<? extends Activity> screen, File sheet) throws Exception {
        Activity done = start(screen, sheet);
        assertEquals("Your Excel Sheet is stored at : " + sheet.getAbsolutePath(),
                ((TextView) done.findViewById(R.id.text_file)).getText().toString());
        done.findViewById(R.id.btn_open).performClick();
        Intent view = next(done);
        done.findViewById(R.id.btn_send).performClick();
        assertOpensAndShares(view, next(done), sheet);
        shadowOf(app).checkActivities(true);
        return done;
    }

    @Test
    public void doneScreenOpensAndSendsTheSheet() throws Exception {
        Activity done = showsOpensAndSends(DoneActivity.class, contactSheet());
        done.findViewById(R.id.btn_open).performClick();
        assertEquals(NO_VIEWER, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertBackExits(done);
    }

    @Test
    public void messageDoneScreenOpensAndSendsItsSheet() throws Exception {
        Activity done = showsOpensAndSends(DoneActivity2depec.class, messageSheet());
        done.findViewById(R.id.btn_open).performClick();
        assertEquals(NO_VIEWER, ShadowToast.getTextOfLatestToast());
        assertBackExits(done);
    }

    @Test
    public void ratingPromptOnTheThirdOpenOrShareOfTheDoneScreens() throws Exception {
        storedCount().edit().putInt("key", 2).commit();
        Activity done = start(DoneActivity.class, contactSheet());
        Dialog rate = tapAndComeBack(done, R.id.btn_send);
        assertEquals(3, storedCount().getInt("key", 0));
        rate.findViewById(R.id.breason).performClick();
        assertEquals(4, storedCount().getInt("key", 0));
        Intent mail = next(done).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        storedCount().edit().putInt("key", 1).commit();
        ShadowDialog.reset();
        Activity message = start(DoneActivity2depec.class, messageSheet());
        assertNull(tapAndComeBack(message, R.id.btn_open));
        assertEquals(2, storedCount().getInt("key", 0));
        rate = tapAndComeBack(message, R.id.btn_send);
        assertEquals(3, storedCount().getInt("key", 0));
        rate.findViewById(R.id.blater).performClick();
        assertEquals(0, storedCount().getInt("key", 0));
        assertFalse(rate.isShowing());
    }

    @Test
    public void bannersShowWhileAdsAreOn() throws Exception {
        for (boolean ads : new boolean[]{true, false}) {
            app.getSharedPreferences("MyPref", 0).edit().putBoolean("stopads", ads).commit();
            for (Activity screen : new Activity[]{start(DoneActivity.class, contactSheet()),
                    start(DoneActivity2depec.class, messageSheet())}) {
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(ads ? View.VISIBLE : View.GONE, screen.findViewById(R.id.linearads).getVisibility());
                assertEquals(ads ? "Ad" : "", ((TextView) screen.findViewById(R.id.banner1)).getText().toString());
            }
        }
    }

    @Test
    public void removeAdsOnlyWithACompletedPurchase() throws Exception {
        SharedPreferences ads = app.getSharedPreferences("MyPref", 0);
        for (Activity screen : new Activity[]{start(DoneActivity.class, contactSheet()),
                start(DoneActivity2depec.class, messageSheet())}) {
            screen.findViewById(R.id.AdsCross1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ads.getBoolean("stopads", true));
            assertFalse(screen.isFinishing());

            Purchase bought = new Purchase("{\"productId\":\"stop.ads\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "");
            ((PurchasesUpdatedListener) screen).onPurchasesUpdated(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(bought));
            assertFalse(ads.getBoolean("stopads", true));
            assertTrue(screen.isFinishing());
            assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
            ads.edit().clear().commit();
        }
    }

    @Test
    public void aboutScreenLinks() {
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.textview5).performClick();
        Intent mail = next(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        about.findViewById(R.id.textview7).performClick();
        assertEquals(Uri.parse("http://www.contacts-app.example"), next(about).getData());

        Activity done = Robolectric.buildActivity(DoneActivity.class,
                new Intent(app, DoneActivity.class).putExtra("filename", "x.xls")).setup().get();
        done.findViewById(R.id.image_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(done).getComponent().getClassName());
    }

    /** Taps the house ad's mail buttons and order link and checks what each starts. */
    static void assertHouseAdLinks(Activity screen, String orderPage) {
        for (int button : new int[]{R.id.buttonContact, R.id.buttonEmail}) {
            screen.findViewById(button).performClick();
            Intent mail = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        }
        screen.findViewById(R.id.buynow).performClick();
        assertEquals(orderPage, next(screen).getDataString());
    }

    @Test
    public void houseAdPanelLinks() throws Exception {
        assertHouseAdLinks(start(DoneActivity.class, contactSheet()), "http://www.labelmaker.example/");
    }
}
