/*
 * Checks at runtime that the installed package is signed with one expected certificate, and
 * otherwise blocks the activity with a dialog that leads to the store page. getSignatureSha1
 * hashes the first signing certificate with SHA-1 and formats it through toHexFingerprint.
 * checkSignature compares that value with a reference decoded by decodeRot13Base64 and calls
 * showSecurityDialog when they differ. startPeriodicCheck repeats checkSignature every second
 * through the static handler and checkRunnable fields.
 */
package com.valbelor.xtremeplay.pro.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.valbelor.xtremeplay.pro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppInit {

    /**
     * Formats bytes as uppercase two-digit hex joined by colons, so {0x0A, (byte) 0xAB} gives
     * "0A:AB". toHexString sign-extends a negative byte, so 0xAB first becomes "ffffffab" and only
     * its last two characters are kept. An empty array gives an empty string.
     */
    public static String toHexFingerprint(byte[] data) {
        StringBuilder hexadecimal = new StringBuilder(2 * data.length);
        for (int i=0;i<data.length;i++) {
            String halfForm = Integer.toHexString(data[i]);
            int length = halfForm.length();
            if (length==1) { //add a front 0 to make Hexadecimal
                halfForm = "0" + halfForm;
            }
            if (length>2) { //trim to 2 characters
                halfForm = halfForm.substring(length-2, length);
            }
            hexadecimal.append(halfForm.toUpperCase());
            if (i < data.length-1) {
                hexadecimal.append(':');
            }
        }
        return hexadecimal.toString();
    }

    private static Handler handler;
    private static Runnable checkRunnable;

    /**
     * Rotates each ASCII letter by 13 places and leaves digits and other characters unchanged. It
     * then Base64-decodes the result without expecting padding and builds the String with the
     * platform default charset.
     */
    public static String decodeRot13Base64(String input) {
        StringBuilder rot13 = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) {
                c += 13;
            } else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) {
                c -= 13;
            }
            rot13.append(c);
        }
        byte[] decodedBytes = Base64.decode(rot13.toString(), Base64.NO_PADDING);
        return new String(decodedBytes);
    }

    /**
     * The context must be an Activity. The dialog is built and shown on the UI thread, so callers
     * may be on any thread. It cannot be cancelled; its one button opens the store listing, or the
     * web page when nothing handles market: links, and then finishes the activity.
     */
    public static void showSecurityDialog(Context context, String message) {
        ((Activity) context).runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
            builder.setMessage(message).setCancelable(false).setNeutralButton("Play Store", (dialog, id) -> {
                final String appPackageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException ignored) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                ((Activity) context).finish();
            });
            AlertDialog alert = builder.create();
            alert.show();
        });
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureSha1(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        String signSHA1 = null;
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used. Any failure here or below, including an empty
            // signatures array, is caught and leaves the result null.
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            signSHA1 = toHexFingerprint(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signSHA1;
    }

    public static void startPeriodicCheck(Context context) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        handler = new Handler();
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkSignature(context);
                // Reposting from inside run makes a loop with one second between checks; nothing
                // in this class removes checkRunnable.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(checkRunnable, 1000);
    }

    public static void checkSignature(Context context) {
        String sign = getSignatureSha1(context);
        String goodSign = decodeRot13Base64("AQL6ZQL6ZQt6DmH6DmN6ZGx6Amt6AQZ6BQN6DwH6EQp6AmV6EwL6BGV6EwH6ZHL6D0V6AxR6BGH6AwD");
        // A null fingerprint means the read failed, and no dialog is shown for it.
        if (sign != null) {
            // the dialog is shown when the signature does not match
            if (!sign.equalsIgnoreCase(goodSign)) {
                showSecurityDialog(context, context.getString(R.string.security_error));
            }
        }
    }

}
