/*
 * Shows either a login form or a signed-in panel depending on the session, stores the four typed
 * fields as the login, opens the scanner and logs out. Every time it comes to the front while
 * signed in with scans stored offline, it checks the internet in the background. If the check
 * succeeds, it posts each stored scan to the portal through the shared Volley queue. The store is
 * cleared only after every post is answered with status 0.
 */
package com.quadevio.qr_guard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadevio.qr_guard.Services.InternetCheck;
import com.quadevio.qr_guard.Services.OfflineQr;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private SessionHandler session;
    /**
     * loginForm and userPanel are always shown one at a time, by showSession.
     */
    private View loginForm;
    private View userPanel;
    private TextView tvFullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        session = new SessionHandler(getApplicationContext());
        loginForm = findViewById(R.id.loginForm);
        userPanel = findViewById(R.id.userPanel);
        tvFullName = findViewById(R.id.tvFullName);

        findViewById(R.id.btnLogin).setOnClickListener(view -> login());
        findViewById(R.id.btnScan).setOnClickListener(view -> startActivity(new Intent(this, QRScanner.class)));
        findViewById(R.id.btnLogout).setOnClickListener(view -> {
            session.logoutUser();
            // Without this call the panel would stay visible after logout until the next resume.
            showSession();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from QRScanner, so scans stored there are sent as soon as
        // the dashboard reappears.
        showSession();
        List<OfflineQr> offlineQrList = session.getOfflineQrList();
        if (session.isLoggedIn() && offlineQrList != null) {
            new InternetCheck(internet -> {
                // The null test guards the unboxing; any answer other than true leaves the scans
                // stored for a later resume.
                if (internet != null && internet) {
                    sendOfflineQr(offlineQrList);
                }
            });
        }
    }

    private void login() {
        String username = text(R.id.etUsername);
        String cogrp = text(R.id.etCogrp);
        String password = text(R.id.etPassword);
        String fullName = text(R.id.etFullName);
        // Fields are trimmed first, so a full name of " " counts as empty and is refused.
        if (username.isEmpty() || cogrp.isEmpty() || password.isEmpty() || fullName.isEmpty()) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return;
        }
        session.loginUser(username, cogrp, password, fullName);
        showSession();
    }

    /**
     * The id must belong to an EditText, or the cast fails.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void showSession() {
        boolean loggedIn = session.isLoggedIn();
        loginForm.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        userPanel.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            tvFullName.setText(session.getUserDetails().getFullName());
        }
    }

    // The store is emptied once the portal accepted every scan
    private void sendOfflineQr(List<OfflineQr> offlineQrList) {
        String cogrp = session.getUserDetails().getCogrp();
        // A one-element array lets the response lambdas share a counter. Volley delivers responses
        // on the main thread, so the increments never overlap. With two scans both answered with
        // status 0, the count reaches 2 and the store is deleted. If either answer differs,
        // nothing is deleted and both scans are posted again on a later resume.
        int[] accepted = {0};
        for (OfflineQr offlineQr : offlineQrList) {
            JSONObject request = new JSONObject();
            try {
                request.put("cogrp", cogrp);
                request.put("username", offlineQr.getUsername());
                request.put("qr_code", offlineQr.getQrCode());
                request.put("in_out", offlineQr.getInOut());
                request.put("time", offlineQr.getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each scan is its own POST. With a null error listener, a failed request is never
            // counted and raises nothing.
            MySingleton.getInstance(this).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, QRScanner.qr_code_url, request,
                    response -> {
                        // A reply without "status" counts as 1, that is, not accepted.
                        if (response.optInt("status", 1) == 0 && ++accepted[0] == offlineQrList.size()) {
                            session.deleteOfflineQr();
                        }
                    }, null));
        }
    }
}
