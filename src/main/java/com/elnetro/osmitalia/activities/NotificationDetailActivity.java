package com.elnetro.osmitalia.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.fragments.NotificationFragment;

/**
 * Shows the notification list. A tap on a notification tied to a course ends this activity with
 * RESULT_OK and the course id under "trainingIdFk" (set by NotificationFragment).
 */
public class NotificationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        findViewById(R.id.notification_back).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.notification_fragment_container, new NotificationFragment()).commit();
    }
}
