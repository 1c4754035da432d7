package com.prirovex.concertados.scanner;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Application class named in the manifest. Its helpers give the label and version name that the
 * settings screen shows in its title.
 */
public class MainApplication extends Application {

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The manifest's versionName, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
