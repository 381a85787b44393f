package notificationaccess;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import androidx.core.app.NotificationManagerCompat;

import com.valsalix.flashalerts.services.NotificationService;

import util.IntentUtils;

/**
 * Checks notification access and gets NotificationService bound by the system again.
 */
public class NotificationListenerHelper {

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        return IntentUtils.isServiceRunning(serviceClass, context);
    }

    /**
     * True when the user has switched this app on in the notification access settings.
     */
    public static boolean hasNotificationAccess(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Disabling and enabling the listener component makes the system bind it again.
     */
    public static void enableListener(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, NotificationService.class);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void rebindListener(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, NotificationService.class));
        }
    }
}
