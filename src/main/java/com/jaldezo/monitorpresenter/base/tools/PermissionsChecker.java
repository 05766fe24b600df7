/*
 * Reports whether a runtime permission is currently denied, checked against the application
 * context; true means the permission is missing.
 */
package com.jaldezo.monitorpresenter.base.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
        public static boolean lacksPermission(Context context,String permission) {
            Context mContext = context.getApplicationContext();
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED; }
    }
