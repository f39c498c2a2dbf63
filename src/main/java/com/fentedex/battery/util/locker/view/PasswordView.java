/*
 * Builds a numeric keypad as a vertical layout of four horizontal rows of Buttons, and every
 * button reports to this view's own click and long-click handlers. onClick tells the keys apart by
 * object identity. OK only reaches the listener. Backspace first trims the last kept character.
 * Any other button appends its own label to the kept digits and reports the whole string. The
 * bottom row is rebuilt by placeBottomRow whenever switchButtons changes, so the same three Button
 * objects are only reordered and never recreated.
 */
package com.fentedex.battery.util.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Numeric PIN pad of the app lock: rows 1-2-3, 4-5-6, 7-8-9 and OK-0-backspace (backspace-0-OK
 * with switched buttons). The typed digits are kept here; the listener is told after each key.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private final StringBuilder password = new StringBuilder();
    /**
     * Indexed by the digit each button shows: slots 1 to 9 are filled in the row loop and slot 0
     * afterwards. The style setters iterate over all ten, so every slot must be set by the end of
     * the constructor.
     */
    private final Button[] numberButtons = new Button[10];
    private final Button okButton;
    private final Button backButton;
    private final LinearLayout bottomRow;
    private OnPasswordInputListener listener;
    private boolean tactileFeedback = false;
    private boolean switchButtons = false;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = newRow();
            for (int col = 0; col < 3; col++) {
                // Numbers run row by row starting at 1; for example, row 1 and column 2 give 1 * 3
                // + 2 + 1 = 6.
                int number = row * 3 + col + 1;
                numberButtons[number] = newButton(String.valueOf(number));
                line.addView(numberButtons[number], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // The fourth row is added here while it is still empty; placeBottomRow fills it once
        // okButton, the 0 key and backButton exist.
        bottomRow = newRow();
        okButton = newButton("OK");
        numberButtons[0] = newButton("0");
        // Backspace has no visible text, so the content description gives it a spoken name.
        backButton = newButton("");
        backButton.setContentDescription("Delete");
        placeBottomRow();
    }

    private LinearLayout newRow() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    private Button newButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        return button;
    }

    private void placeBottomRow() {
        // Emptying the row first lets this run again to reorder the buttons, because Android
        // refuses to add a view that already has a parent.
        bottomRow.removeAllViews();
        // Width 0 with weight 1 on each of the three buttons splits the row into equal thirds.
        bottomRow.addView(switchButtons ? backButton : okButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomRow.addView(numberButtons[0], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomRow.addView(switchButtons ? okButton : backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (v == okButton) {
            if (listener != null) {
                listener.onOkButton();
            }
        } else if (v == backButton) {
            // Backspace on an empty buffer leaves it unchanged but still calls onBackButton.
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
            if (listener != null) {
                listener.onBackButton();
            }
        } else {
            // onStart fires whenever a digit goes into an empty buffer, which includes after
            // backspace, a long press or clearPassword has emptied it.
            if (password.length() == 0 && listener != null) {
                listener.onStart();
            }
            // The digit is taken from the button's label, so digit keys must keep a single digit
            // as their text.
            password.append(((Button) v).getText());
            if (listener != null) {
                listener.onNumberButton(password.toString());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == okButton) {
            if (listener != null) {
                listener.onOkButtonLong();
            }
            return true;
        } else if (v == backButton) {
            // Returning true below consumes the long press, so no ordinary click follows; the
            // buffer is simply emptied.
            password.setLength(0);
            if (listener != null) {
                listener.onBackButtonLong();
            }
            return true;
        }
        // Digit keys don't consume a long press, so releasing still delivers the normal click and
        // the digit is typed.
        return false;
    }

    public void setListener(OnPasswordInputListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    public void setPassword(String value) {
        password.setLength(0);
        password.append(value);
    }

    public void clearPassword() {
        password.setLength(0);
    }

    /** Swaps the places of the OK and backspace keys. */
    public void setSwitchButtons(boolean switchButtons) {
        this.switchButtons = switchButtons;
        placeBottomRow();
    }

    /**
     * backButton is left out here and gets its background from setBackSpaceButtonBackground.
     */
    public void setButtonBackgrounds(int drawableRes) {
        for (Button button : numberButtons) {
            button.setBackgroundResource(drawableRes);
        }
        okButton.setBackgroundResource(drawableRes);
    }

    public void setBackSpaceButtonBackground(int drawableRes) {
        backButton.setBackgroundResource(drawableRes);
    }

    public void setButtonTextColors(int colorRes) {
        // colorRes is a color resource id resolved through Resources, not a packed color value.
        int color = getResources().getColor(colorRes);
        for (Button button : numberButtons) {
            button.setTextColor(color);
        }
        okButton.setTextColor(color);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Told about each key; onNumberButton gets everything typed so far. */
    public interface OnPasswordInputListener {
        void onStart();

        void onNumberButton(String password);

        void onBackButton();

        void onBackButtonLong();

        void onOkButton();

        void onOkButtonLong();
    }
}
