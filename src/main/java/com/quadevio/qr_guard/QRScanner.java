/*
 * Shows a camera QR scanner and reports each decoded code for the logged-in user. On a decode it
 * checks connectivity through InternetCheck. When online, sendQrCode posts the code text,
 * username, cogrp and SessionHandler.DOOR_IN_OUT_STATUS as a JSON POST through the shared Volley
 * queue. When offline, or when the request fails, a dialog is shown, and pressing OK stores the
 * scan as an OfflineQr through SessionHandler and closes the activity. onResume and onPause take
 * and give back the camera, so preview only runs while the activity is in the foreground.
 */
package com.quadevio.qr_guard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadevio.qr_guard.Services.InternetCheck;
import com.quadevio.qr_guard.Services.OfflineQr;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanner extends AppCompatActivity {

    private CodeScanner mCodeScanner;
    private ProgressDialog pDialog;
    private TextView textViewTitle;
    private TextView textViewDetails;
    SessionHandler session;
    /**
     * JSON field names for the request body that sendQrCode builds; the server reads its
     * parameters from these keys.
     */
    private String KEY_COGRP = "cogrp";
    private String KEY_USERNAME = "username";
    private String KEY_QRCODE = "qr_code";
    private String KEY_IN_OUT = "in_out";
    /**
     * Built from SessionHandler.BASE_URL when the class is loaded, so a change to the base after
     * that point does not reach this endpoint.
     */
    static final String qr_code_url = SessionHandler.BASE_URL + "/php-server-api/qr_code.php";
    private String after_Scan_Url = "https://www.portal.example";
    /**
     * Keys read from the server reply: a status of 0 means the code was accepted, and any other
     * value comes with a message to show.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    Button btnCancel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        setTitle("Scanning QR Code...");

        final CodeScannerView scannerView = findViewById(R.id.scanner_view);
        session = new SessionHandler(getApplicationContext());
        mCodeScanner = new CodeScanner(this, scannerView);
        btnCancel = findViewById(R.id.btnCancel);
        pDialog = new ProgressDialog(this);
        textViewTitle = findViewById(R.id.textviewTitle);
        textViewDetails = findViewById(R.id.textviewDetails);

        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        // Display Activity Status on the TextViewTitle
        textViewTitle.setText("- ACTION -\nSCAN qRClock");
        // Assumes a logged-in session: getUserDetails returns null when the login flag is unset.
        String username = session.getUserDetails().getUsername();


        //Show the current date time and action status
        Calendar cal = Calendar.getInstance();
        // The header time shows year-month-day, a vertical bar, then 24-hour time; this is for
        // display only and is never stored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss");
        String timeStamp = sdf.format(cal.getTime());
        String textStatusDetails = "Username:"+username+"\nStatus:ACTION = SCAN\n"+timeStamp;
        textViewDetails.setText(textStatusDetails);


        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                // Moves the work to the main thread, because the toasts and dialogs below must be
                // created there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives a Boolean that may be null. Null is treated the
                        // same as false, so an unknown state takes the offline path.
                        new InternetCheck(internet -> {
                            // Internet Available...
                            if(internet != null && internet) {

                                sendQrCode(session.getUserDetails().getUsername(),session.getUserDetails().getCogrp(),result.getText(),SessionHandler.DOOR_IN_OUT_STATUS);

                            }else{
                                // Internet Not Available...
                                Toast.makeText(getApplicationContext(), "Internet Disconnected", Toast.LENGTH_LONG).show();

                                Calendar cal = Calendar.getInstance();
                                // Offline records use a plain "yyyy-MM-dd HH:mm:ss" timestamp,
                                // without the bar used in the header. The time is taken when the
                                // scan is decoded, not when OK is pressed.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                final String timeStamp = sdf.format(cal.getTime());

                                // Store the scan offline once the user confirms
                                showMessageOKCancel("-SUCCESSFUL SCAN-\nmake sure you have internet access soon.\n\n User-ID: "+session.getUserDetails().getUsername()+"\n Time: "+timeStamp,
                                        (dialog, which) -> {
                                            // Runs only on OK. The appended record reuses the
                                            // decoded text and the timestamp captured above, and
                                            // then the scanner closes.
                                            session.addSingleOfflineQr(new OfflineQr(result.getText(), session.getUserDetails().getUsername(), SessionHandler.DOOR_IN_OUT_STATUS, timeStamp));
                                            finish();
                                        }, null);

                            }
                        });


                    }
                });
            }
        });

        // Tapping the scanner view calls startPreview again, so the camera can be restarted
        // without leaving the screen.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
                Toast.makeText(QRScanner.this, "Start Preview Method", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Takes the camera each time the activity returns to the foreground, which pairs with the
        // release in onPause.
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Releases the camera before super.onPause so the device is freed whenever the activity
        // leaves the foreground.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    /**
     * Shows the blocking loader, builds the body, and queues the POST. Every response and error
     * branch dismisses the loader. Status 0 leads to a success dialog and finish. Any other status
     * shows the server message in a toast and leaves the scanner open. A network error offers to
     * store the scan offline.
     */
    private void sendQrCode(final String username, final String cogrp, final String qr_code, final String in_out){
        displayLoader();


        JSONObject request = new JSONObject();
        // With these fixed, non-null keys and String values, put is not expected to throw. If it
        // did, the request would still be sent with whatever fields had been added.
        try {
            //Populate the request parameters
            request.put(KEY_COGRP, cogrp);
            request.put(KEY_USERNAME, username);
            request.put(KEY_QRCODE, qr_code);
            request.put(KEY_IN_OUT, in_out);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, qr_code_url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pDialog.dismiss();
                try {
                    //Check if the QR code was accepted
                    Log.d("TEST1",response.toString());
                    // A reply without an integer status makes getInt throw, which lands in the
                    // catch below and shows the exception message instead.
                    if (response.getInt(KEY_STATUS) == 0) {
                        // Prints the request body that was accepted, which is useful for matching
                        // a reply with what was sent.
                        System.out.println("qr:"+request.toString());

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        final String timeStamp = sdf.format(cal.getTime());

                        //Display the message and close the scanner on Alert Dialog OK Button
                        showMessageOKCancel("-SUCCESSFUL SCAN-\n\n User-ID: "+session.getUserDetails().getUsername()+"\n Time: "+timeStamp,
                                (dialog, which) -> {
                                    // Closing the scanner happens only after the user acknowledges
                                    // the success dialog.
                                    finish();
                                }, null);




                    }else{
                        // On rejection the activity stays open. Scanning can resume because the
                        // camera is still held until onPause.
                        Toast.makeText(getApplicationContext(),
                                response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TEST2","Issue-"+e.getMessage());
                    Toast.makeText(getApplicationContext(),
                            e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error listener runs when Volley could not get a usable reply, for example on
                // a timeout or a connection failure.
                pDialog.dismiss();
                Log.d("TEST3","Issue-"+error.getLocalizedMessage());
                //Display error message whenever volley cannot connect to server
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String timeStamp = sdf.format(cal.getTime());

                // Offers to store the scan offline even though a request was attempted. The stored
                // record uses the method's own arguments, so it matches what was sent, with a
                // timestamp from when the error arrived.
                showMessageOKCancel("-SUCCESSFUL SCAN-\nmake sure you have internet access soon.\n\n User-ID: "+session.getUserDetails().getUsername()+"\n Time: "+timeStamp,
                    (dialog, which) -> {
                        session.addSingleOfflineQr(new OfflineQr(qr_code, username, in_out, timeStamp));
                        finish();
                    }, null);
            }
        });

        //Volley requests are not sent immediately. They are stored in RequestQueue.
        //Get the Singleton RequestQueue Object and add the jsObjRequest to it
        MySingleton.getInstance(QRScanner.this).addToRequestQueue(jsObjRequest);
    }

    private void displayLoader() {

        // The loader cannot be cancelled, so the user cannot dismiss it; only the Volley callbacks
        // in sendQrCode close it.
        pDialog.setMessage("Sending QR Code to Server.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    /**
     * Builds a dialog with only an OK button and setCancelable(false), so the back key cannot
     * dismiss it and OK is the only way out. The third parameter is not used.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(QRScanner.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }


}
