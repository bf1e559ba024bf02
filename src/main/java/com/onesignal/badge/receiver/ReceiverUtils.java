/*
 * Checks whether any broadcast receiver on the device matches an intent.
 */
package com.onesignal.badge.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ReceiverUtils {
   public static boolean hasBroadcastReceiver(Context context, Intent intent) {
      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
      // A null result and an empty list both count as no receiver.
      return receivers != null && receivers.size() > 0;
   }
}
