/*
 * Static helpers that hand off to other apps: one composes a feedback email prefilled with device
 * and app details, and the other opens this app's store listing.
 */
package com.renvato.liga1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import classic.soccer.league.uefa.champs.R;

import java.util.Locale;

public class ShareUtils {

    public static void sendFeedbackEmail(Context context) {

        String appVersion = null;
        String appPackage = null;
        String appVersionCode = null;

        // If the package lookup fails, the three fields stay null, so the subject omits the
        // package and the body shows the text null for them.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appPackage = pinfo.packageName;
            appVersion = pinfo.versionName;
            appVersionCode = String.valueOf(pinfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","feedback@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Android - " +
                context.getString(R.string.app_name) + " " + (appPackage == null ? "" : appPackage));

        String apiVersion = Build.VERSION.RELEASE;
        StringBuilder body = new StringBuilder();
        // Produces a line such as Android SDK: 30 (11), pairing the numeric API level with the
        // release name.
        body.append("Android SDK: ").append(Build.VERSION.SDK_INT).append(" (").append(apiVersion).append(")\n");
        body.append("Device Model: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        body.append("Display language: ").append(Locale.getDefault().getLanguage()).append('\n');
        body.append("Package Name: ").append(appPackage).append("\n");
        body.append("Package Version: ").append(appVersion).append("\n");
        body.append("Version Code: ").append(appVersionCode).append("\n");
        body.append("========================= \n\n");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

        // The chooser lets the user pick which email app sends the message.
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    public static void openStorePage(Context context){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A boolean resource flag chooses between two store URI schemes, both built from the
            // package name.
            if (context.getResources().getBoolean(R.bool.is_on_amazon))
                intent.setData(Uri.parse("amzn://apps/android?p=" + context.getApplicationContext().getApplicationInfo().packageName));
            else
                intent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getApplicationInfo().packageName));
            // If no installed app handles the URI, the exception is caught and nothing opens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
        }
    }
}
