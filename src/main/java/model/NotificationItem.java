package model;

/**
 * One chosen app, stored as JSON in the "apps_list2" list. Two items are equal when their package
 * names are, so contains and remove find an app by its package.
 */
public class NotificationItem {
    private String packageName;

    public NotificationItem(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NotificationItem && String.valueOf(packageName).equals(((NotificationItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return String.valueOf(packageName).hashCode();
    }
}
