/*
 * Holds one stored scan as four strings with no setters, so its values are fixed once built.
 * DashboardActivity copies each field into the JSON body it posts, and the session keeps a list of
 * these until the list is deleted.
 */
package com.quadevio.qr_guard.Services;

// A scan stored on the phone until it can be sent to the portal.
public class OfflineQr {

    private String qr_code;
    private String username;
    private String in_out;
    private String time;

    public OfflineQr(String qr_code, String username, String in_out, String time) {
        this.qr_code = qr_code;
        this.username = username;
        this.in_out = in_out;
        this.time = time;
    }

    public String getQrCode() {
        return qr_code;
    }

    public String getUsername() {
        return username;
    }

    public String getInOut() {
        return in_out;
    }

    public String getTime() {
        return time;
    }
}
