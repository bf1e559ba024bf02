/*
 * Declares the contract for updating a launcher's badge count and naming the launcher classes it
 * supports.
 */
package com.onesignal.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface BadgeHandler {
   void updateBadgeCount(Context context, ComponentName componentName, int badgeCount) throws BadgeException;

   List<String> getLauncherClassNames();
}
