/*
 * Runs on a background thread to fetch an XMLTV guide, save it under the app's files directory and
 * then reload the guide store. run calls downloadGuide, which builds the URL and reads the whole
 * response once to size it. It then shows a progress dialog on the UI thread and streams the same
 * URL again to disk through downloadFile. Both methods share totalBytes, downloadedBytes and
 * progressDialog, and downloadFile updates the dialog as each chunk arrives. Once the dialog is
 * dismissed, the store is reloaded and the live channel adapter is refreshed on the UI thread.
 */
package app.epg.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;

import com.valbelor.xtremeplay.pro.Models.GuideProv;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.HttpUtils;
import com.valbelor.xtremeplay.pro.Utils.DialogUtils;

import app.network.PlayerApiClient;
import app.profile.LiveListFragment;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GuideDownloader implements Runnable {

    private final Activity activity;
    private final int position;
    /**
     * Gains one entry per downloadGuide call and position then indexes it, so on a fresh instance
     * only position 0 exists and any other value throws before the try block.
     */
    private final List<GuideProv> guides = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Character count of the fetched response, used both as the dialog maximum and as the
     * denominator for the percentage.
     */
    private int totalBytes = 0;
    /**
     * Running total across every downloadFile call on this instance, unlike the per-call bytesSum.
     */
    private long downloadedBytes = 0;

    public GuideDownloader(Activity activity, int position) {

        this.activity = activity;
        this.position = position;

    }

    /**
     * Picks the largest unit for which the value is still at least 1, keeping at most two fraction
     * digits; for example 1500 bytes gives 1500/1024 = 1.46 KB.
     */
    private String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        double size = bytes;

        try {
            if (size < 1024)
                return df.format(bytes) + " Byte";
            else if (size < 1024 * 1024)
                return df.format(size / 1024) + " KB";
            else if (size < 1024 * 1024 * 1024)
                return df.format(size / (1024 * 1024)) + " MB";
            else if (size < 1024 * 1024 * 1024 * 1024L)
                return df.format(size / (1024 * 1024 * 1024)) + " GB";
            else
                return df.format(size / (1024 * 1024 * 1024 * 1024L)) + " TB";
        } catch (Exception e) {
            return bytes + " Byte";
        }
    }

    private void downloadFile(final Activity activity, String saveFilePath, String fileUrl) {

        try (BufferedInputStream in = new BufferedInputStream(new URL(fileUrl).openStream());
             FileOutputStream fileOutputStream = new FileOutputStream(saveFilePath);) {
            byte dataBuffer[] = new byte[1024];
            int bytesRead;
            int bytesSum = 0;

            while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                fileOutputStream.write(dataBuffer, 0, bytesRead);
                bytesSum += bytesRead;
                downloadedBytes += bytesRead;

                // For example 512 bytes read of 2048 gives 25; a zero total throws
                // ArithmeticException, which the catch below turns into a dismissed dialog.
                int totalProgress = (int) (downloadedBytes * 100 / totalBytes);
                DialogUtils.setProgress(activity, progressDialog, totalProgress);
                DialogUtils.setProgress(activity, progressDialog, Integer.parseInt(String.valueOf(downloadedBytes)));
                DialogUtils.setMessage(activity, progressDialog, formatSize(bytesSum) + "/" + formatSize(totalBytes));
            }

        } catch (Exception e) {
            DialogUtils.dismiss(activity, progressDialog);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void downloadGuide() {
        var serverUrl = new PlayerApiClient().buildXmltvUrl(activity);
        guides.add(new GuideProv("EPGList", serverUrl, "epg.xml"));

        GuideProv guide = guides.get(position);

        try {

            String stringXml = HttpUtils.getResponse(guide.getUrl());
            // nothing fetched: leave without reloading the guide
            if (stringXml == null) {
                return;
            }
            totalBytes = stringXml.length();
            CountDownLatch dialogShown = new CountDownLatch(1);
            activity.runOnUiThread(() -> {
                progressDialog = DialogUtils.showProgressDialog(activity,activity.getString(R.string.epg_download_title),totalBytes);

                // Only responses over 1 KB keep the dialog open; smaller ones dismiss it at once.
                if (totalBytes > 1024) {
                    progressDialog.setMax(totalBytes);
                } else {
                    DialogUtils.dismiss(activity, progressDialog);
                }
                dialogShown.countDown();
            });
            // The download reports to the dialog, so it waits until the UI thread has made it.
            dialogShown.await();

            String saveFilePath = StoreConfig.filesDir + "/" + guide.getFile();
            downloadFile(activity, saveFilePath, guide.getUrl());
        } catch (Exception e) {
            DialogUtils.dismiss(activity, progressDialog);
        } finally {
            DialogUtils.dismiss(activity, progressDialog);
        }

        // Runs after the dialog is dismissed, even when the download threw, but not after the
        // early return above.
        StoreHolder.guideStore.load(activity, 0);
        activity.runOnUiThread(() -> LiveListFragment.channelAdapter.notifyDataSetChanged());
    }


    @Override
    public void run() {
        downloadGuide();
    }
}
