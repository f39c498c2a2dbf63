/*
 * Shows download progress with a stop button. setProgress writes to the bar found in onCreate, so
 * it works only after the dialog is shown; stop calls DownloadListener.stopDownload and then
 * dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class UpdateDownloadDialog extends Dialog {
    private Context context = null;
    private ProgressBar progressBar;
    private TextView stopButton;

    public UpdateDownloadDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mainactivity_updatedownload);
        progressBar = (ProgressBar) findViewById(R.id.update_dialog_layout_progressbar);
        stopButton = (TextView) findViewById(R.id.stop_download_button);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.stopDownload();
                dismiss();
            }
        });
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }


    public interface DownloadListener {
        void stopDownload();
    }

    /**
     * There is no setter, so this field must be assigned directly from the same package, and it
     * must be non-null before stop is pressed because the click handler calls it unchecked.
     */
    DownloadListener listener;


}
