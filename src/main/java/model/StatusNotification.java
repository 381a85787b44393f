/*
 * Holds one installed app's label, icon and chosen flag for AppListAdapter. Its package name has
 * no getter and leaves only through toNotificationItem.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * A row of the app list: an installed launcher app and whether it is chosen.
 */
public class StatusNotification {
    private String label;
    private String packageName;
    private Drawable icon;
    private boolean selected;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The result equals any stored item with the same package name, so a row can be matched
     * against the saved list.
     */
    public NotificationItem toNotificationItem() {
        return new NotificationItem(packageName);
    }
}
