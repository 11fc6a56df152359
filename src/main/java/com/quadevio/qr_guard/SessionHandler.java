/*
 * Keeps the login session, user details and a queue of offline scans in a private
 * SharedPreferences file. All writes go through one editor made in the constructor and are
 * committed synchronously. The offline scans are one Gson-serialised JSON list under a single key:
 * adding a scan reads the whole list, appends to it and rewrites it, and deleting removes the key.
 * Static helpers install a TLS socket factory for HttpsURLConnection and probe network
 * reachability.
 */
package com.quadevio.qr_guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadevio.qr_guard.Services.OfflineQr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SessionHandler {

    /**
     * The server root can be overridden through the portal.url system property; otherwise the
     * built-in default is used.
     */
    public static final String BASE_URL = System.getProperty("portal.url", "https://www.portal.example");

    private static final String PREF_NAME = "UserSession";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_COGRP = "cogrp";
    private static final String KEY_IS_LOGED_IN = "is_loged_in";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_EMPTY = "";
    private static final String KEY_OFFLINE_QR = "offline_qr_list";

    /**
     * Mutable and shared by the whole process. QRScanner reads it both when sending a scan and
     * when queuing one offline.
     */
    static String DOOR_IN_OUT_STATUS = "SCAN";

    private Context mContext;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private Boolean isInternetAvailable = null;

    /**
     * Opens the session's shared preferences and their editor.
     */
    public SessionHandler(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is reused by every method, so each method commits its own changes before
        // returning.
        mEditor = mPreferences.edit();
    }

    /**
     * Stores the user's details, but not the password, and marks the session as logged in.
     */
    public void loginUser(String username, String cogrp, String password, String full_name ) {
        mEditor.putString(KEY_USERNAME, username);
        mEditor.putString(KEY_COGRP, cogrp);
        // The password argument is ignored, and any stored password is removed.
        mEditor.remove(KEY_PASSWORD);
        mEditor.putString(KEY_FULL_NAME, full_name);
        mEditor.putBoolean(KEY_IS_LOGED_IN, true);
        mEditor.commit();
    }

    /**
     * Returns whether a user is already logged in or not.
     *
     * @return boolean
     */
    public boolean isLoggedIn() {
        return mPreferences.getBoolean(KEY_IS_LOGED_IN, false);
    }

    /**
     * Returns the details of the logged in user, or null if no
     * user is logged in.
     *
     * @return User | null
     */
    public User getUserDetails() {
        if (!isLoggedIn())
            return null;

        User user = new User();
        user.setUsername(mPreferences.getString(KEY_USERNAME, KEY_EMPTY));
        user.setCogrp(mPreferences.getString(KEY_COGRP, KEY_EMPTY));
        user.setFullName(mPreferences.getString(KEY_FULL_NAME, KEY_EMPTY));
        // Because loginUser removes the password key, this normally yields the empty default.
        user.setPassword(mPreferences.getString(KEY_PASSWORD, KEY_EMPTY));
        return user;
    }

    /**
     * Clears the user session in Shared Preferences
     */
    public void logoutUser() {
        // Only the flag is cleared. Username, cogrp and the offline queue stay, but getUserDetails
        // returns null until the next login.
        mEditor.putBoolean(KEY_IS_LOGED_IN, false);
        mEditor.commit();
    }

    /**
     * Clears all data in Shared Preferences
     */
    public void clearAllPreferences() {
        // Also wipes the offline scan queue, not just the login data.
        mEditor.clear();
        mEditor.commit();
    }

    public void saveOfflineData(List<OfflineQr> offlineQrList) {

        Gson gson = new Gson();
        // The whole list replaces the previous JSON string. An empty list is stored as "[]", which
        // getOfflineQrList reads back as an empty list, not null.
        String json = gson.toJson(offlineQrList);
        mEditor.putString(KEY_OFFLINE_QR, json);
        mEditor.commit();
    }

    public List<OfflineQr> getOfflineQrList() {
        String str = mPreferences.getString(KEY_OFFLINE_QR, KEY_EMPTY);

        // A missing key gives null rather than an empty list, so callers must check for null, as
        // addSingleOfflineQr does.
        if(str.isEmpty()){
            Log.d("TEST0","Pref is empty");
            return null;
        }

        Log.d("TEST1",str);

        // TypeToken keeps the generic element type, so Gson builds OfflineQr objects instead of
        // generic maps.
        Type type = new TypeToken<List<OfflineQr>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(str, type);
    }

    public String getOfflineQrListJson() {

        String str = mPreferences.getString(KEY_OFFLINE_QR, KEY_EMPTY);

        if(str.isEmpty()){
            Log.d("TEST0","Pref is empty");
            return null;
        }
        Log.d("TEST1",str);
        return str;
    }

    /**
     * Read-modify-write: with two queued scans, the list is read, a third is appended, and all
     * three are written back.
     */
    public void addSingleOfflineQr(OfflineQr offlineQr) {
        List<OfflineQr> offlineQrList = getOfflineQrList();
        if(offlineQrList == null) {

            offlineQrList = new ArrayList<>();
        }
        offlineQrList.add(offlineQr);
        saveOfflineData(offlineQrList);
    }

    /**
     * Removes only the queue key and leaves the login data untouched.
     */
    public void deleteOfflineQr() {
        Log.d("TEST", "Offline QR Flushed");
        mEditor.remove(KEY_OFFLINE_QR);
        mEditor.commit();
    }

    public static void sslCertificates() {
        // Install an SSL context that uses the system's default trust managers
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Null key and trust managers make the context use the platform defaults. The
            // resulting factory then becomes the process-wide default for HttpsURLConnection.
            sc.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

    }

    public static boolean isInternetReachable() {
        try {
            Socket sock = new Socket();
            // Host and port come from system properties, with built-in defaults. The connect call
            // blocks for up to 1500 ms, so callers should run it off the main thread.
            sock.connect(new InetSocketAddress(System.getProperty("internet.check.host", "8.8.8.8"), Integer.getInteger("internet.check.port", 53)), 1500);
            sock.close();
            // Any completed TCP connect counts as reachable; any IOException counts as
            // unreachable.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isInternetAvailable() {
        String host_name = "google.com";
        try {
            // Resolves a fixed host name, and any exception during the lookup yields false.
            return !InetAddress.getByName(host_name).equals("");
        } catch (Exception e) {
            return false;
        }
    }
}
