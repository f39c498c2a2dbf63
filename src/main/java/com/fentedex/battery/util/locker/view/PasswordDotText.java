/*
 * Draws its text as a row of circles: one slot per expected digit, filled for typed characters and
 * outlined for the rest. It listens to its own text, so every edit copies the text and redraws.
 * The dot count comes from setTextSize or setPrefType, which also cap input length.
 */
package com.fentedex.battery.util.locker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fentedex.battery.R;

import unnamed.LockSettings;

/**
 * 实现DotText x代表个数 y固定 可自定义颜色
 *
 */
public class PasswordDotText extends AppCompatTextView implements TextWatcher {
    String text;
    Paint paint;
    private final float density;
    private int dotColor;
    private int dotCount;
    private int prefType;

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "";
        dotColor = 0;

        if (attrs != null) {//读xml配置属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LockerPasswordDotView);
            if (typedArray != null) {
                // Dot color comes from index 1 of the styled attributes, falling back to a
                // resource color. Without attrs it stays 0.
                dotColor = typedArray.getColor(1, context.getResources().getColor(R.color.color_FF00C858));
            }

        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Density scales the stroke width and the 6 dp dot radius to pixels.
        density = metrics.density;


        paint = new Paint();
        paint.setStrokeWidth(1.0f * density);
        paint.setAntiAlias(true);
        paint.setColor(dotColor);
        this.addTextChangedListener(this);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        // An unset count becomes four and stays four for later draws.
        if (dotCount == 0) {
            dotCount = 4;
        }
        // Dots are centered in equal slots. A width of 400 with 4 dots gives centers at 50, 150,
        // 250 and 350.
        float temp = width / dotCount;
        int length = text.length();
        for (int i = 0; i < dotCount; i++) {
            // Characters beyond dotCount get no dot.
            if (i >= length) {
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.drawCircle(i * temp + temp / 2, height / 2, 6 * density, paint);
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        text = String.valueOf(s);
        invalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Overloads the float setTextSize rather than overriding it. A 0 argument keeps the current
     * count.
     */
    public void setTextSize(int dotSize) {
        if (dotSize != 0) {
            dotCount = dotSize;
            this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dotCount)});
            this.invalidate();
        }
    }


    /**
     * A stored password of "1234" gives four dots and a four-character limit.
     */
    public void setPrefType(int prefType) {
        this.prefType = prefType;
        Context context = getContext();
        LockSettings lockSettings = new LockSettings(context, this.prefType);
        String passwordstr = lockSettings.password;
        if (passwordstr != null) {
            dotCount = passwordstr.length();
        } else {
            dotCount = 0;
        }
        // With no stored password, input is capped at 6 while onDraw still shows four dots.
        if (dotCount == 0) {
            this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else {
            this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dotCount)});
        }
    }
}
