/*
 * Shows one dialog layout in one of four setups, chosen once in onCreate from which listener and
 * which data were supplied before the dialog is shown. The constructor stores the context and an
 * optional ProcessInfo2, and setDetailsListener or setAutoStartListener must be called before
 * onCreate runs, since the setup is never re-chosen later. On the ok button, onClick calls
 * whichever listeners are set, details first and then auto-start with the list built in onCreate,
 * and then dismisses; cancel only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

public final class AutoStartItemDialog extends Dialog implements View.OnClickListener {
    TextView contentText;
    private Context context;
    TextView descText;
    TextView headerText;
    ImageView iconView;
    private DetailsListener detailsListener;
    private ProcessInfo2 appInfo;
    private ContentHolder<ProcessInfo2> autoStartItem;
    /**
     * Set only by the single-item branch of onCreate; in every other setup it stays null, and that
     * null is what onSettingAutoStart receives on ok.
     */
    private List<ContentHolder<ProcessInfo2>> autoStartList;
    private AutoStartListener autoStartListener;
    private ProgressBar loadingProgress;
    Button okButton;

    public interface AutoStartListener {
        void onSettingAutoStart(List<ContentHolder<ProcessInfo2>> pkgList);
    }

    public interface DetailsListener {
        void onDetails(ProcessInfo2 pkgInfo);
    }

    public AutoStartItemDialog(Context context2, ProcessInfo2 appInfo2) {
        super(context2, R.style.ProcessCleanDialog);
        // A transparent window background keeps the style's default window drawable from showing
        // behind the layout.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        appInfo = appInfo2;
        context = context2;
    }

    public final void setDetailsListener(DetailsListener listener) {
        detailsListener = listener;
    }

    /**
     * Passing a null item with a listener selects the item-less setup in onCreate, which hides the
     * icon and shows only the ok text.
     */
    public final void setAutoStartListener(AutoStartListener listener, ContentHolder<ProcessInfo2> item) {
        autoStartListener = listener;
        autoStartItem = item;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // If both listeners were set, both fire on one click, details before auto-start.
                if (detailsListener != null) {
                    detailsListener.onDetails(appInfo);
                }
                if (autoStartListener != null) {
                    autoStartListener.onSettingAutoStart(autoStartList);
                }
                dismiss();
                return;
            case R.id.cancel_button:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_autostart_item);
        headerText = (TextView) findViewById(R.id.header_text);
        okButton = (Button) findViewById(R.id.ok_button);
        descText = (TextView) findViewById(R.id.desc_text);
        contentText = (TextView) findViewById(R.id.content_text);
        loadingProgress = (ProgressBar) findViewById(R.id.pb_auto_loading_progress);
        iconView = (ImageView) findViewById(R.id.iv_autostart_app_icon);
        // This branch wins whenever a details listener and appInfo are both present, even if an
        // auto-start listener is also set, turning the dialog into an info view with red warning
        // text and a details button; 0 is View.VISIBLE.
        if (detailsListener != null && appInfo != null) {
            descText.setVisibility(0);
            headerText.setText(appInfo.getName());
            okButton.setText(getContext().getString(R.string.apk_detail));
            contentText.setText(getContext().getString(R.string.sys_cannot_disable_tips));
            contentText.setTextColor(getContext().getResources().getColor(R.color.danger_red_color));
            descText.setText(getContext().getString(R.string.default_undisable_desc));
            iconView.setImageDrawable(BatteryUtils.getPackageIcon(context, appInfo.pkgName));
        } else if (autoStartListener != null && autoStartItem != null) {
            // The single item is wrapped in a new one-element list, because the listener takes a
            // list.
            List<ContentHolder<ProcessInfo2>> pList = new ArrayList<>();
            iconView.setImageDrawable(BatteryUtils.getPackageIcon(context, autoStartItem.getContent().pkgName));
            pList.add(autoStartItem);
            autoStartList = pList;
            okButton.setText(getContext().getString(R.string.ok_string));
            headerText.setText(autoStartItem.getContent().getName());
            autoStartItem.getContent();
        } else if (autoStartListener != null && autoStartItem == null) {
            // 8 is View.GONE, so the icon takes no space rather than leaving a blank area.
            iconView.setVisibility(8);
            okButton.setText(getContext().getString(R.string.ok_string));
        } else if (autoStartListener == null && detailsListener == null && appInfo != null) {
            // loading state: no buttons, not cancelable
            iconView.setImageDrawable(BatteryUtils.getPackageIcon(context, appInfo.pkgName));
            // With both buttons GONE, onClick can never run in this setup, so whoever shows the
            // dialog must dismiss it.
            contentText.setVisibility(8);
            findViewById(R.id.ll_auto_loading_progress).setVisibility(0);
            descText.setVisibility(0);
            headerText.setText(appInfo.getName());
            okButton.setText(getContext().getString(R.string.ok_string));
            okButton.setClickable(false);
            loadingProgress.setVisibility(0);
            findViewById(R.id.cancel_button).setVisibility(8);
            findViewById(R.id.ok_button).setVisibility(8);
            setCancelable(false);
        }
        // Click handlers are attached after the branch in every setup, including the one where the
        // buttons are hidden.
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }
}
