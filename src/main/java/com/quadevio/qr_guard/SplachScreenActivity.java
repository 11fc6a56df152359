/*
 * Shows the splash layout, waits 700 ms on a background thread, then opens DashboardActivity and
 * closes itself so Back does not return to the splash.
 */
package com.quadevio.qr_guard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SplachScreenActivity extends AppCompatActivity {

    private SessionHandler session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splach_screen);

        session = new SessionHandler(getApplicationContext());


        // Sleeping on a separate thread keeps the main thread free to draw the splash layout
        // during the delay.
        Thread background = new Thread() {
            public void run() {
                try {
                    // Thread will sleep for 0.7 seconds
                    sleep(700);

                    Intent i = new Intent(SplachScreenActivity.this, DashboardActivity.class);
                    startActivity(i);

                    //close the splash screen.
                    finish();

                } catch (Exception e) {
                    // This catch runs on the background thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(() -> Toast.makeText(SplachScreenActivity.this, "Error occured",
                            Toast.LENGTH_LONG).show());
                }
            }
        };

        // Start Thread
        background.start();
    }
}
