/*
 * Dialog with a seek bar for the battery threshold. It starts from the value saved in AppDataPrefs
 * and echoes the progress as a percentage while dragging. On OK it hands the value to the owning
 * MainActivity and closes; any other way of leaving it changes nothing.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.ui.activities.MainActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

/**
 * Picks the battery level, 0 to 100, at or below which no flash is given.
 */
public class BatteryDialog extends Dialog {
    private final MainActivity activity;

    public BatteryDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be a MainActivity, since the OK button calls its setters; any other
        // context fails here with a ClassCastException.
        this.activity = (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery);
        setTitle(R.string.battery);
        final SeekBar seekBar = findViewById(R.id.sbBattery);
        final TextView value = findViewById(R.id.tvBatteryValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // SeekBar calls its listener only when the value changes, so a saved value equal to the
        // current progress, such as 0, would leave the label unset without the next line.
        seekBar.setProgress(AppDataPrefs.getInstance(activity).getBattery());
        value.setText(seekBar.getProgress() + "%");
        findViewById(R.id.btnBatteryOk).setOnClickListener(view -> {
            // For example, progress 15 passes 15 to setBatteryLevel and the text "15%" to
            // setBatteryPercentText.
            activity.setBatteryLevel(seekBar.getProgress());
            activity.setBatteryPercentText(seekBar.getProgress() + "%");
            dismiss();
        });
    }
}
