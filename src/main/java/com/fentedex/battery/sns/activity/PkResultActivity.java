/*
 * Shows one finished PK and holds the helpers PkRecordActivity reuses. onCreate takes the
 * PkInfoBean from the intent and hands it to showPk. fromJson turns saved JSON text into the same
 * bean, and showPk writes the versus, date and state lines, with resultText choosing the winner
 * text. showPk works on any activity whose layout has the three PK text views.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.sns.bean.PkInfoBean;

import org.json.JSONObject;

/**
 * Shows one finished PK: the two users, its date and who won. Started from the PK result
 * notification with the result in the "pkinfo" extra.
 */
public class PkResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_result);
        ImageView returnImage = (ImageView) findViewById(R.id.imgReturn);
        BatteryUtils.setSvg(returnImage, this, R.xml.back_icon, 24.0f);
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.action_title)).setText(R.string.pk_result);
        // A missing extra gives null, so the screen shows the none text rather than failing.
        showPk(this, (PkInfoBean) getIntent().getSerializableExtra("pkinfo"));
    }

    /** Reads a PK as the push message carries it (the keys of PkInfoBean); null if unreadable. */
    static PkInfoBean fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jb = new JSONObject(json);
            PkInfoBean bean = new PkInfoBean();
            // Absent keys keep the opt defaults: 0 for id and result, so a PK without a result
            // reads as a draw, and the empty string for the names and date. The Facebook ids and
            // device ids are never read and stay null.
            bean.id = jb.optInt("id");
            bean.a_username = jb.optString("a_username");
            bean.b_username = jb.optString("b_username");
            bean.pk_date = jb.optString("pk_date");
            bean.result = jb.optInt("result");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the versus, date and state lines of a PK screen. Result 1 means a won, 2 that b won,
     * anything else a draw. Without a PK the state line says there is none.
     */
    static void showPk(BaseActivity activity, PkInfoBean bean) {
        TextView versus = (TextView) activity.findViewById(R.id.tv_pk_versus);
        TextView date = (TextView) activity.findViewById(R.id.tv_pk_date);
        TextView state = (TextView) activity.findViewById(R.id.tv_pk_state);
        // Without a PK the versus and date lines keep whatever the layout gives them.
        if (bean == null) {
            state.setText(R.string.pk_record_none);
            return;
        }
        versus.setText(activity.getString(R.string.pk_versus, bean.a_username, bean.b_username));
        date.setText(bean.pk_date);
        state.setText(resultText(activity, bean));
    }

    /**
     * Both winner cases fill the same format with the winning name: result 2 puts b_username into
     * pk_result_winner, while 0 or 3 give pk_result_draw.
     */
    static String resultText(Context context, PkInfoBean bean) {
        if (bean.result == 1) {
            return context.getString(R.string.pk_result_winner, bean.a_username);
        } else if (bean.result == 2) {
            return context.getString(R.string.pk_result_winner, bean.b_username);
        }
        return context.getString(R.string.pk_result_draw);
    }
}
