/*
 * Lets the user edit a saver mode in a dialog. The constructor clones the given bean, and every
 * row's tap listener changes only that clone: brightness and screen timeout step through fixed
 * cycles, and the boolean settings toggle between two icons. On OK, when a callback is set, the
 * clone's fields and the typed header are copied into the original bean, which is then passed to
 * the callback. Cancel, or OK with no callback, closes and leaves the original untouched. Vibrate
 * and mobile data rows are hidden on some API levels, but their values still travel through.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

public final class SaverModeEditDialog extends Dialog implements View.OnClickListener{
    /**
     * The caller's bean, written in place on OK, so any other holder of this object sees the new
     * values; the callback receives this same object, not the clone.
     */
    private SaverModeBean source=null;
    private Context context = null;
    /**
     * Working copy that all row listeners read and write; its values reach source only through the
     * copy in onClick.
     */
    private SaverModeBean editing=null;
    EditCallback callback=null;


    /**
     * The clone is taken here, so changes made to source after construction do not show in the
     * rows and are overwritten on OK.
     */
    public SaverModeEditDialog(Context context,SaverModeBean source) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.source=source;
        this.editing=source.clone();
    }

    @Override
    public final void onClick(View v) {
       // Shared handler for OK and cancel, registered at the end of onCreate; any other id does
       // nothing.
       switch(v.getId()){
           case R.id.ok_button:
               // With no callback set, OK only closes: nothing is copied, so every edit made in
               // the rows is lost.
               if(callback!=null) {
                   EditText et = (EditText) findViewById(R.id.header_edit);
                   // Fields are copied one by one. type, enabled and description have no row in
                   // this dialog, so they go back with their cloned values, and any bean field not
                   // listed here is not written back.
                   source.autoSync=editing.autoSync;
                   source.bluetooth=editing.bluetooth;
                   source.level=editing.level;
                   source.description=editing.description;
                   source.haptic=editing.haptic;
                   source.mobileData=editing.mobileData;
                   source.enabled=editing.enabled;
                   source.timeout=editing.timeout;
                   source.type=editing.type;
                   source.vibrate=editing.vibrate;
                   source.wifi=editing.wifi;
                   // The header is taken from the text box at confirm time rather than from
                   // editing.name, so typed text is kept even though editing is never
                   // updated with it.
                   source.name=et.getText().toString();
                   callback.editMode(source);
               }
               // dismiss runs after the callback returns, so the callback still sees the dialog
               // open.
               dismiss();
           break;
           // Cancel closes without touching source, which discards the clone.
           case R.id.cancel_button: dismiss();
           break;
       }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds the header edit box and the OK and cancel buttons looked up below, as
        // well as the rows.
        setContentView(R.layout.dialog_save_mode_add);
        String t;
        // t and tv are reused through every row block; each block ends with tv on the row's
        // item_name label.
        TextView tv;
        // The header box is seeded from the clone's name; typing in it changes only the box until
        // OK reads it.
        EditText et=(EditText)findViewById(R.id.header_edit);
        et.setText(editing.name);

        //brightness
        {
            View brightnessLayout = findViewById(R.id.brightness_layout);

            // The down arrow is made visible only in the two cycling rows, brightness and timeout;
            // the toggle rows leave it as the layout has it.
            brightnessLayout.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
            tv = (TextView) brightnessLayout.findViewById(R.id.item_info);
            // Level 0 shows the auto text; any other level is shown as a percentage, with the int
            // turned into a string before formatting.
            if (editing.level == 0) {
                tv.setText(context.getString(R.string.activity_savemode_auto));
            } else {
                tv.setText(context.getString(R.string.percent_s,editing.level+""));
            }
            brightnessLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This listener cannot capture tv because tv is reassigned below, so
                            // it looks up the info view again inside the tapped info_layout; every
                            // row's listener uses the same lookup.
                            TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                            // Each tap steps from 0 (auto) to 10, 20, 50, 70, 90, 100 and back to
                            // 0. A level outside these seven, such as 30, hits default and stays
                            // unchanged however often the row is tapped.
                            switch(editing.level){
                                case 0:
                                    editing.level=10;
                                    // Each step sets both the field and the label in the same
                                    // case, so the text changes together with the value.
                                    tv.setText(context.getString(R.string.percent_s,editing.level+""));

                                break;
                                case 10:
                                    editing.level=20;
                                    tv.setText(context.getString(R.string.percent_s,editing.level+""));
                                    break;
                                case 20:
                                    editing.level=50;
                                    tv.setText(context.getString(R.string.percent_s,editing.level+""));
                                    break;
                                case 50:
                                    editing.level=70;
                                    tv.setText(context.getString(R.string.percent_s,editing.level+""));
                                    break;
                                case 70:
                                    editing.level=90;
                                    tv.setText(context.getString(R.string.percent_s,editing.level+""));
                                    break;
                                case 90:
                                    editing.level=100;
                                    tv.setText(context.getString(R.string.percent_s,editing.level+""));
                                    break;
                                case 100:
                                    editing.level=0;
                                    // Wrapping to 0 restores the auto text rather than showing a 0
                                    // percentage.
                                    tv.setText(context.getString(R.string.activity_savemode_auto));
                                    break;
                                default:break;
                            }
                        }
                    }
            );
            tv = (TextView) brightnessLayout.findViewById(R.id.item_name);
            tv.setText(R.string.brightness);

        }

        //screen timeout
        {
            View screenTimeoutLayout = findViewById(R.id.screen_timeout_layout);
            screenTimeoutLayout.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);

            tv = (TextView) screenTimeoutLayout.findViewById(R.id.item_info);
            // Initial text for the seven supported timeouts in seconds; any other value, such as
            // 45, shows an empty label.
            switch (editing.timeout) {
                case 15:
                    t = "15" + context.getString(R.string.activity_savemode_s);
                    break;
                case 30:
                    t = "30" + context.getString(R.string.activity_savemode_s);
                    break;
                case 60:
                    t = "1" + context.getString(R.string.activity_savemode_min);
                    break;
                case 120:
                    t = "2" + context.getString(R.string.activity_savemode_min);
                    break;
                case 300:
                    t = "5" + context.getString(R.string.activity_savemode_min);
                    break;
                case 600:
                    t = "10" + context.getString(R.string.activity_savemode_min);
                    break;
                case 1800:
                    t = "30" + context.getString(R.string.activity_savemode_min);
                    break;
                default:
                    t = "";
                    break;
            }
            tv.setText(t);
            screenTimeoutLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                            // Each tap steps from 15 s to 30 s, then 1, 2, 5, 10 and 30 min, then
                            // back to 15 s. An unlisted timeout hits default, so its label stays
                            // empty and the value never changes.
                            switch(editing.timeout){
                                case 15:
                                    editing.timeout=30;
                                    tv.setText("30"+context.getString(R.string.activity_savemode_s));
                                    break;
                                case 30:
                                    editing.timeout=60;
                                    tv.setText("1"+context.getString(R.string.activity_savemode_min));
                                    break;
                                case 60:
                                    editing.timeout=120;
                                    tv.setText("2"+context.getString(R.string.activity_savemode_min));
                                    break;
                                case 120:
                                    editing.timeout=300;
                                    tv.setText("5"+context.getString(R.string.activity_savemode_min));
                                    break;
                                case 300:
                                    editing.timeout=600;
                                    tv.setText("10"+context.getString(R.string.activity_savemode_min));
                                    break;
                                case 600:
                                    editing.timeout=1800;
                                    tv.setText("30"+context.getString(R.string.activity_savemode_min));
                                    break;
                                case 1800:
                                    editing.timeout=15;
                                    tv.setText("15"+context.getString(R.string.activity_savemode_s));
                                    break;
                                default:break;
                            }
                        }
                    }
            );
            tv = (TextView) screenTimeoutLayout.findViewById(R.id.item_name);
            tv.setText(R.string.screen_timeout);
        }

        //vibrate
        {
                // As in the preview, the vibrate row is hidden only on API level 23. The hidden
                // vibrate value is still copied back unchanged on OK.
                if (Build.VERSION.SDK_INT == 23) {
                    View vibrateLayout = findViewById(R.id.vibrate_layout);
                    vibrateLayout.setVisibility(View.GONE);
                } else {
                    View vibrateLayout = findViewById(R.id.vibrate_layout);
                    tv = (TextView) vibrateLayout.findViewById(R.id.item_info);
                    // The vibrate row edits the bean's vibrate field.
                    if (editing.vibrate) {
                        // The value is shown only by which icon resource is passed to
                        // BatteryUtils.setSvg; the text is then set to empty.
                        BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                    } else {
                        BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                    }
                    tv.setText("");
                    vibrateLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is flipped first and the icon is redrawn from the
                                    // new value, so the icon matches editing.vibrate; nothing is
                                    // applied to the device here.
                                    editing.vibrate=!editing.vibrate;
                                    TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                                    if (editing.vibrate) {
                                        BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                                    } else {
                                        BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                                    }
                                }
                            }
                    );

                    tv = (TextView) vibrateLayout.findViewById(R.id.item_name);
                    tv.setText(R.string.vibrate);
                }
            }
        //wifi
        {
            View wifiLayout = findViewById(R.id.wifi_layout);
            tv = (TextView) wifiLayout.findViewById(R.id.item_info);
            // The wifi row edits the bean's wifi field.
            if (editing.wifi == true) {
                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);

            } else {
                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
            }
            tv.setText("");
            wifiLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggling changes only the clone; source.wifi changes only when OK is
                            // tapped with a callback set.
                            editing.wifi = !editing.wifi;
                            TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                            if (editing.wifi) {
                                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                            } else {
                                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                            }
                        }
                    }
            );
            tv = (TextView) wifiLayout.findViewById(R.id.item_name);
            tv.setText(R.string.wifi);
        }
        //mobile data
        {
            // Mobile data can be edited only up to API level 19. On later levels mobileData is
            // still carried through unchanged.
            if (Build.VERSION.SDK_INT > 19) {
                View mobileDataLayout = findViewById(R.id.mobile_data_layout);
                mobileDataLayout.setVisibility(View.GONE);
            } else {
                View mobileDataLayout = findViewById(R.id.mobile_data_layout);
                tv = (TextView) mobileDataLayout.findViewById(R.id.item_info);
                if (editing.mobileData == true) {
                    BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                } else {
                    BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                }
                tv.setText("");
                mobileDataLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editing.mobileData = !editing.mobileData;
                                TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                                if (editing.mobileData) {
                                    BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                                } else {
                                    BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                                }
                            }
                        }
                );
                tv = (TextView) mobileDataLayout.findViewById(R.id.item_name);
                tv.setText(R.string.mobile_data);
            }
        }

        //bluetooth
        {
            // Like wifi, the bluetooth row has no API-level check, so it is shown and editable on
            // every level.
            View bluetoothLayout = findViewById(R.id.bluetooth_layout);
            tv = (TextView) bluetoothLayout.findViewById(R.id.item_info);
            // The bluetooth row edits the bean's bluetooth field.
            if (editing.bluetooth == true) {
                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
            } else {
                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
            }
            tv.setText("");
            bluetoothLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same flip-then-redraw order as the other toggles; two taps return
                            // the bluetooth flag and its icon to where they started.
                            editing.bluetooth = !editing.bluetooth;
                            TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                            if (editing.bluetooth) {
                                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                            } else {
                                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                            }
                        }
                    }
            );
            tv = (TextView) bluetoothLayout.findViewById(R.id.item_name);
            tv.setText(R.string.bluetooth);
        }

        //auto sync
        {
            View autoSyncLayout = findViewById(R.id.auto_sync_layout);
            tv = (TextView) autoSyncLayout.findViewById(R.id.item_info);
            // The auto-sync row edits the bean's autoSync field.
            if (editing.autoSync == true) {
                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);

            } else {
                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
            }
            tv.setText("");
            autoSyncLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editing.autoSync = !editing.autoSync;
                            TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                            if (editing.autoSync) {
                                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                            } else {
                                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                            }
                        }
                    }
            );
            tv = (TextView) autoSyncLayout.findViewById(R.id.item_name);
            tv.setText(R.string.auto_sync);
        }

        //haptic feedback
        {
            View hapticLayout = findViewById(R.id.haptic_layout);
            tv = (TextView) hapticLayout.findViewById(R.id.item_info);
            // The haptic row edits the bean's haptic field.
            if (editing.haptic == true) {
                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
            } else {
                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
            }
            tv.setText("");
            hapticLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the preview dialog, which only displays haptic, this dialog
                            // lets it be toggled like the other flags.
                            editing.haptic = !editing.haptic;
                            TextView tv = (TextView) ((View) v).findViewById(R.id.item_info);
                            if (editing.haptic) {
                                BatteryUtils.setSvg(tv,context,R.xml.selected1_icon, 24);
                            } else {
                                BatteryUtils.setSvg(tv,context,R.xml.unselected_icon, 24);
                            }
                        }
                    }
            );
            tv = (TextView) hapticLayout.findViewById(R.id.item_name);
            tv.setText(R.string.haptic);
        }

        // OK and cancel are wired last, to this dialog's own onClick, after every row's listener
        // is in place.
        this.findViewById(R.id.ok_button).setOnClickListener(this);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
    }



    /**
     * editMode receives the original source object, already updated with the edited values and the
     * header text.
     */
    public interface EditCallback{
        public void editMode(SaverModeBean  mode);
    }

    /**
     * Read only when OK is tapped, so it may be set before or after show; if it is still null at
     * that moment, OK discards the edits.
     */
    public final void setListener(EditCallback listener) {
        callback = listener;
    }


}
