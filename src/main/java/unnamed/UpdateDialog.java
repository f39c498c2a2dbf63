/*
 * Asks the user whether to update, with a scrollable info text and two buttons. onCreate looks up
 * the text views and wires the buttons: later calls UpdateListener.cancel, update calls goDown,
 * and each then dismisses. The setters write into views that exist only once onCreate has run, so
 * they must be called after the dialog is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class UpdateDialog extends Dialog {
    private Context context = null;
    private TextView updateButton;
    private TextView laterButton;
    private TextView headerText;
    private TextView infoText;
    private TextView titleText;

    public UpdateDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mainactivity_update);

        headerText = (TextView) findViewById(R.id.header_text);
        laterButton = (TextView) findViewById(R.id.later_button);
        updateButton = (TextView) findViewById(R.id.update_button);
        infoText = (TextView) findViewById(R.id.update_dialog_text_info);
        titleText = (TextView) findViewById(R.id.update_dialog_text_title);

        // ScrollingMovementMethod lets a long info text scroll inside its TextView.
        infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is not null-checked, so setListener must be called before either button
                // is pressed.
                listener.cancel();
                dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.goDown();
                dismiss();
            }
        });
    }

    public void setDescription(String title, String info) {
        // Concatenating with an empty string turns a null argument into the text "null" instead of
        // throwing.
        titleText.setText("" + title);
        infoText.setText("" + info);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setUpdateBtn(String text) {
        updateButton.setText(text);
    }

    public interface UpdateListener {
        void goDown();

        void cancel();
    }

    private UpdateListener listener;

    public final void setListener(UpdateListener l) {
        listener = l;
    }

}
