/*
 * Renders each StatusNotification as an item_app row showing its icon, label and chosen state.
 * ArrayAdapter keeps the list given to the constructor and supplies getItem and the row count.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalix.flashalerts.R;

import java.util.ArrayList;

import model.StatusNotification;

/**
 * A row of the app list: icon, label and whether the app is chosen.
 */
public class AppListAdapter extends ArrayAdapter<StatusNotification> {

    public AppListAdapter(Context context, int resource, ArrayList<StatusNotification> apps) {
        super(context, resource, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; otherwise a new one is inflated with attachToRoot
        // false, because the list view attaches rows itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);
        // All three views are set on every call, so a recycled row never keeps the checkbox state
        // of the app it showed before.
        StatusNotification app = getItem(position);
        ((ImageView) row.findViewById(R.id.ivAppIcon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.tvAppName)).setText(app.getLabel());
        ((CheckBox) row.findViewById(R.id.cbAppSelected)).setChecked(app.isSelected());
        return row;
    }
}
