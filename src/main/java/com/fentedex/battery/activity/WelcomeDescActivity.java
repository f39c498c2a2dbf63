/*
 * Shows a guide screen with a login panel, feature icons and padded labels. The panel is hidden
 * when a current access token already exists at creation, or when a login through the button later
 * succeeds. Login results arrive through onActivityResult, which passes them to the callback
 * manager so the callback registered on the button can run.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fentedex.battery.R;

public class WelcomeDescActivity extends BaseActivity {

    /**
     * Created in onCreate before the button registers with it; onActivityResult depends on it
     * being non-null.
     */
    private CallbackManager callbackManager; 
    private TextView fontText;
    private LoginButton loginButton;  

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login flow's result never reaches the button's callback, so
        // onSuccess would not hide the panel.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_desc);

        callbackManager = CallbackManager.Factory.create();

        fontText=(TextView) findViewById(R.id.img_welcome_back);
        BatteryUtils.setSvg(fontText, this, R.xml.back_icon, 24);

        loginButton = (LoginButton)findViewById(R.id.login_button);  
        // Only the user_friends read permission is requested at login.
        loginButton.setReadPermissions("user_friends");  
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {  
            @Override  
            public void onSuccess(LoginResult loginResult) {  
                // A successful login hides the panel; cancelling or an error leaves it as it was.
                View mLoginView=findViewById(R.id.login_layout);
                mLoginView.setVisibility(View.GONE);
            }  

            @Override  
            public void onCancel() {  
            }  

            @Override  
            public void onError(FacebookException exception) {  
            }  
        });  

        // Four dp are converted to pixels once, and this gap between each label and its compound
        // drawable is shared by all eight labels.
        int padding=BatteryUtils.dpToPx(this, 4);
        TextView text1=(TextView) findViewById(R.id.save_ranking_text1);
        text1.setCompoundDrawablePadding(padding);
        TextView text2=(TextView) findViewById(R.id.save_ranking_text2);
        text2.setCompoundDrawablePadding(padding);
        TextView text3=(TextView) findViewById(R.id.green_ranking_text1);
        text3.setCompoundDrawablePadding(padding);
        TextView text4=(TextView) findViewById(R.id.green_ranking_text2);
        text4.setCompoundDrawablePadding(padding);
        TextView text5=(TextView) findViewById(R.id.today_usage_text1);
        text5.setCompoundDrawablePadding(padding);
        TextView text6=(TextView) findViewById(R.id.today_usage_text2);
        text6.setCompoundDrawablePadding(padding);

        TextView text7=(TextView) findViewById(R.id.today_usage_text3);
        text7.setCompoundDrawablePadding(padding);
        TextView text8=(TextView) findViewById(R.id.history_list_text1);
        text8.setCompoundDrawablePadding(padding);

        findViewById(R.id.img_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_center_title)).setText(getResources().getString(R.string.community_guide));

        // The token is checked only once at creation, so a login during this screen hides the
        // panel only through onSuccess.
        if(AccessToken.getCurrentAccessToken()==null) {  
            View mLoginView=findViewById(R.id.login_layout);  
            mLoginView.setVisibility(View.VISIBLE);
        }    else{
            View mLoginView=findViewById(R.id.login_layout);
            mLoginView.setVisibility(View.GONE);
        }

        // Each icon is drawn from an XML vector resource at size 24.
        ImageView saverImg=(ImageView) findViewById(R.id.celcome_saver_img);
        BatteryUtils.setSvg(saverImg, this, R.xml.saver_icon, 24);
        ImageView cersImg=(ImageView) findViewById(R.id.welcome_cers_img);
        BatteryUtils.setSvg(cersImg, this, R.xml.cers_icon, 24);
        ImageView powerImg=(ImageView) findViewById(R.id.welcome_power_img);
        BatteryUtils.setSvg(powerImg, this, R.xml.usage_icon, 24);
        ImageView historyImg=(ImageView) findViewById(R.id.welcome_history_img);
        BatteryUtils.setSvg(historyImg, this, R.xml.history_icon, 24);
    }
}
