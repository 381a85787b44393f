/*
 * Static helpers that start activities through implicit intents: a web link, the store page, mail
 * and a share chooser. They also show a short toast and check whether a service of this app is
 * running.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valsalix.flashalerts.R;

/**
 * Plain intents for the drawer, toasts, and the running-service check.
 */
public class IntentUtils {

    /**
     * Both the class name and the package must match, so a same-named service of another app does
     * not count; Integer.MAX_VALUE asks for the whole list.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())
                    && context.getPackageName().equals(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void openLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateApp(Context context) {
        // The market scheme opens the store app's page for this package.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void sendFeedback(Activity activity, String email, String subject) {
        // SENDTO with a mailto URI limits the choice to email apps; only the subject is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a space, then the store web link for this package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser is shown every time, titled with the app name, instead of going straight to
        // a saved default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
