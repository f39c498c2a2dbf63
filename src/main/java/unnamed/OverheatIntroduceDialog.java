/*
 * Shows a one-button notice about overheat protection: an icon and HTML-formatted text from the
 * overheat_introduce string. The OK button only closes it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class OverheatIntroduceDialog extends Dialog {
    private Context context;
    private ImageView icon;
    private TextView contentText;

    public OverheatIntroduceDialog(Context viewContext) {
        super(viewContext, R.style.ProcessCleanDialog);
        this.context = viewContext;
        // getWindow is called after super, once the dialog's window exists, to make its background
        // transparent.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overheat_introduce);
        this.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                OverheatIntroduceDialog.this.dismiss();
            }
        });
        icon = (ImageView) findViewById(R.id.package_icon);
        // The power-protect icon is drawn at size 24 into the layout's package_icon view.
        BatteryUtils.setSvg(icon, context, R.xml.power_protect_icon, 24);
        contentText = (TextView) findViewById(R.id.introduce_dialog_content);
        // Html.fromHtml renders tags in the string resource as styled text rather than as raw
        // markup.
        contentText.setText(Html.fromHtml(context.getResources().getString(R.string.overheat_introduce)));
    }
}
