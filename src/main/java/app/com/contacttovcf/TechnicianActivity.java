package app.com.contacttovcf;

import android.app.Activity;
import android.os.Bundle;

/**
 * Technician support screen, opened from AboutActivity.
 */
public class TechnicianActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician);
    }
}
