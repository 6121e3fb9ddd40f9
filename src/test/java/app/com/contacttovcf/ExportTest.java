package app.com.contacttovcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.contacts.PhoneContactsProvider;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private ContentResolver contacts;

    @Before
    public void setUp() throws Exception {
        ScreensTest.forgetStorageFoldersOfEarlierTests();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        contacts = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private long contact(String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        return ContentUris.parseId(contacts.insert(ContactsContract.Contacts.CONTENT_URI, values));
    }

    private void data(long contactId, String mimetype, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        contacts.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Types the name on MainActivity, taps Export and waits for DisplayActivity's "Completed". */
    static DisplayActivity export(String name) throws InterruptedException {
        MainActivity main = MainActivityTest.typeAndExport(name);
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView processing = display.findViewById(R.id.processing);
        for (int waited = 0; !"Completed".contentEquals(processing.getText()); waited += 20) {
            assertTrue("export did not complete", waited < 30000);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return display;
    }

    private static String[][] rows(File sheetFile) throws Exception {
        Sheet sheet = Workbook.getWorkbook(sheetFile).getSheet(0);
        String[][] rows = new String[sheet.getRows()][13];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 13; c++) {
                rows[r][c] = sheet.getCell(c, r).getContents();
            }
        }
        return rows;
    }

    @Test
    public void exportsContactsWithPhoneNumbersToExcelAndShowsDoneScreen() throws Exception {
        long nobody = contact("No Phone");
        data(nobody, Email.CONTENT_ITEM_TYPE, Email.DATA, "nophone@example.com", Email.TYPE, "1");
        long ann = contact("Ann Full");
        data(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "111", Phone.TYPE, "" + Phone.TYPE_HOME);
        data(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "222", Phone.TYPE, "" + Phone.TYPE_WORK);
        data(ann, Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@home.example", Email.TYPE, "" + Email.TYPE_HOME);
        data(ann, Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@other.example", Email.TYPE, "" + Email.TYPE_OTHER);
        data(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Met at the fair");
        data(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Home Road",
                StructuredPostal.TYPE, "" + StructuredPostal.TYPE_HOME);
        data(ann, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Boss");
        long bob = contact("Bob Mobile");
        data(bob, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "333", Phone.TYPE, "" + Phone.TYPE_MOBILE);

        String[][] expected = {
                {"Name", "Phone Number 1", "Phone Number 2", " Phone Number 3", " Address1", " Address2", "Address 3",
                        "Email Id 1", " Email Id 2", " Email Id 3", " Note", " Organisation", " Title"},
                {"Ann Full", "222", "111", "222", "1 Home Road", "1 Home Road", "", "ann@other.example",
                        "ann@home.example", "ann@other.example", "Met at the fair", "Acme", "Boss"},
                {"Bob Mobile", "333", "", "", "", "", "", "", "", "", "", "", ""}};
        File sheet = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "Contact to Excel File/contacts.xls");
        DisplayActivity display = export("contacts");
        assertArrayEquals(expected, rows(sheet));
        display = export("contacts");
        assertArrayEquals(expected, rows(sheet));

        display.findViewById(R.id.btn_done).performClick();
        Intent done = shadowOf(display).getNextStartedActivity();
        assertEquals("contacts.xls", done.getStringExtra("filename"));
        Activity doneScreen = Robolectric.buildActivity(DoneActivity.class, done).setup().get();
        assertEquals("Your Excel Sheet is stored at : " + sheet.getAbsolutePath(),
                ((TextView) doneScreen.findViewById(R.id.text_file)).getText().toString());
    }

    @Test
    public void exportScreenOpensSharesAsksForRatingAndShowsHouseAd() throws Exception {
        ScreensTest.storedCount().edit().putInt("key", 1).commit();
        DisplayActivity display = export("empty");
        File sheet = new File(display.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Contact to Excel File/empty.xls");
        assertEquals(1, rows(sheet).length);
        display.findViewById(R.id.open).performClick();
        Intent view = ScreensTest.next(display);
        display.findViewById(R.id.share).performClick();
        ScreensTest.assertOpensAndShares(view, ScreensTest.next(display), sheet);
        assertEquals(3, ScreensTest.storedCount().getInt("key", 0));

        shadowOf(display).receiveResult(view, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bawesome).performClick();
        assertEquals(4, ScreensTest.storedCount().getInt("key", 0));
        assertEquals(display.applink, ScreensTest.next(display).getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        display.findViewById(R.id.open).performClick();
        assertEquals(ScreensTest.NO_VIEWER, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ScreensTest.assertHouseAdLinks(display,
                "http://www.smsvendor.example/bulk-sms/order-bulk-sms-software-android-mobilephone.html");
    }
}
