/*
 * Two-field email dialog: the first field must match an email pattern, and the second must equal
 * it and match too. Two flags track validity, and two focus listeners and a text watcher update
 * them. The OK handler first moves focus off both fields so their focus-lost checks run. When both
 * flags hold, it stores the confirmed text through the IBatteryService and in the locker settings,
 * dismisses, then calls back with the AppEntry and ImageView given at construction. Cancel
 * dismisses and calls the callback's cancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.R;

public final class ConfirmAppDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EamilDialogCallback callback;
    private EditText emailEdit;
    private TextView emailWarning;
    private EditText confirmEdit;
    private TextView confirmWarning;
    private View cancelButton;
    private View okButton;
    private AppEntry appLockItem;
    private ImageView iconView;
    private IBatteryService lockManager;
    /**
     * Both flags start false and only the listeners below set them true, so OK saves nothing until
     * each field has passed its check.
     */
    private boolean emailValid = false;
    private boolean confirmValid = false;

    public ConfirmAppDialog(Context context, EamilDialogCallback callback, AppEntry appLockItem, ImageView iconView, IBatteryService lockManager) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.callback = callback;
        this.appLockItem = appLockItem;
        this.iconView = iconView;
        this.lockManager = lockManager;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_btn_ok:
                // Clearing focus fires the focus-lost listener of whichever field held it,
                // refreshing the flags before they are read below.
                emailEdit.clearFocus();
                confirmEdit.clearFocus();
                // Focus goes back to the first field that failed, email before confirmation.
                if (!emailValid) {
                    emailEdit.requestFocus();
                } else if (!confirmValid) {
                    confirmEdit.requestFocus();
                }
                String confirmEmail = "";
                confirmEmail = confirmEdit.getText().toString();
                if (emailValid && confirmValid) {
                    if (lockManager != null) {
                        try {
                            // The service update runs first; if it throws, the catch skips the
                            // preference write, the dismiss and the callback, and the dialog stays
                            // open.
                            lockManager.updateApplockEmail(confirmEmail);
                            // commit() writes the setting synchronously before the dialog is
                            // dismissed.
                            LockerPreferences.getLocalSettingShared(context).edit()
                                  .putString("locker_email", confirmEdit.getText().toString()).commit();
                            dismiss();
                            callback.ok(appLockItem, iconView);
                        } catch (Exception e) {
                        }
                    } else {
                        // With no service the address is not saved; the dialog closes and shows
                        // the result_lose string instead.
                        dismiss();
                        Toast.makeText(context,
                                context.getResources().getString(R.string.result_lose),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.dialog_btn_cancel:
                dismiss();
                callback.cancel();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_lock_email_prompt);

        emailEdit = (EditText) findViewById(R.id.dialog_edit_email);
        emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailWarning = (TextView) findViewById(R.id.dialog_edit_email_warning_content);
        confirmEdit = (EditText) findViewById(R.id.dialog_ok_edit_email);
        confirmEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        confirmWarning = (TextView) findViewById(R.id.dialog_ok_email_warning_content);
        cancelButton = findViewById(R.id.dialog_btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = findViewById(R.id.dialog_btn_ok);
        okButton.setOnClickListener(this);
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Changing the first field can break an earlier match, so confirmValid is
                    // dropped here even though the confirmation field's own listener has not run.
                    if (!emailEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                        confirmValid = false;
                    }
                    if (emailEdit.getText().length() > 0) {
                        // Pattern: an alphanumeric first character, then one or more alphanumerics
                        // each optionally preceded by '-', '|' or '.', then '@', then one or more
                        // domain labels each ending in '.', then at least two letters. A
                        // one-character local part fails because the repeated group needs at least
                        // one more character.
                        if (!emailEdit.getText().toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                            emailWarning.setVisibility(View.VISIBLE);
                            emailValid = false;
                        } else {
                            emailWarning.setVisibility(View.INVISIBLE);
                            emailValid = true;
                        }
                    } else {
                        // An empty field is invalid, but the warning is left as it was.
                        emailValid = false;
                    }

                }
            }
        });
        confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus, a mismatch with the first field shows the warning. A match
                    // hides it, and the flag is set true only if the text also fits the pattern.
                    if (confirmEdit.getText().length() > 0) {
                        if (!emailEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                            confirmWarning.setVisibility(View.VISIBLE);
                            confirmValid = false;
                        } else {
                            confirmWarning.setVisibility(View.INVISIBLE);

                            if (!confirmEdit.getText().toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {

                            } else {
                                confirmValid = true;
                            }
                        }
                    } else {
                        confirmValid = false;
                    }
                }
            }
        });
        confirmEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit of the confirmation field, so typing the matching text sets
                // the flag without leaving the field. A mismatch clears the flag but does not show
                // the warning.
                if (!emailEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                    confirmValid = false;
                } else {
                    confirmWarning.setVisibility(View.INVISIBLE);

                    if (!confirmEdit.getText().toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {

                    } else {
                        confirmValid = true;
                    }
                }
            }
        });
    }

    /**
     * ok receives the AppEntry and ImageView passed at construction, after the address is saved
     * and the dialog dismissed; cancel follows a dismiss by the cancel button.
     */
    public interface EamilDialogCallback {

        public void ok(AppEntry appLockItem, ImageView iconView);

        public void cancel();
    }


}
