package app.com.contacttovcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity typeAndExport(String name) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.file_name)).setText(name);
        main.findViewById(R.id.btn_export).performClick();
        return main;
    }

    @Test
    public void emptyNameShowsToastAndStartsNothing() {
        MainActivity main = typeAndExport("  ");
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nameStartsDisplayWithStoredRateOnceContactsMayBeRead() {
        RuntimeEnvironment.getApplication().getSharedPreferences("My Pref", 0).edit().putInt("key", 2).commit();
        MainActivity main = typeAndExport("friends");
        assertEquals("friends.xls", MainActivity.fileName);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent display = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(2, display.getIntExtra("rate", -1));

        typeAndExport("family.xls");
        assertEquals("family.xls", MainActivity.fileName);
    }

    @Test
    public void exitExtraFinishesAtOnce() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXIT", true);
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void techSupportOpensTechnicianScreenAndClosesAbout() {
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.techsupport).performClick();
        assertEquals(TechnicianActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
        Activity technician = Robolectric.setupActivity(TechnicianActivity.class);
        assertNotNull(technician.findViewById(android.R.id.content));
    }
}
