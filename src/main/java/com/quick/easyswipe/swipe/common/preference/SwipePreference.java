/*
 * The base row layout that binds one key in the com.well.swipe.setting SharedPreferences file;
 * subclasses add the views. setKey must come before any read or write, since every accessor uses
 * the stored key. Reads fall back to false, 0 or an empty string when the key is absent.
 */
package com.quick.easyswipe.swipe.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SwipePreference
        extends RelativeLayout {
    private SharedPreferences.Editor editor;
    private String key;
    private SharedPreferences preferences;

    public SwipePreference(Context paramContext) {
        this(paramContext, null);
    }

    public SwipePreference(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public SwipePreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        // Mode 0 is MODE_PRIVATE. A single editor is created here and reused by every setValues
        // call.
        this.preferences = paramContext.getSharedPreferences("com.well.swipe.setting", 0);
        this.editor = this.preferences.edit();
    }

    @Keep
    public boolean getBooleanValue() {
        return this.preferences.getBoolean(this.key, false);
    }

    @Keep
    public boolean getBooleanValue(boolean paramBoolean) {
        // Lets the caller pick the default used when the key is absent, instead of false.
        return this.preferences.getBoolean(this.key, paramBoolean);
    }

    public int getIntValue() {
        return this.preferences.getInt(this.key, 0);
    }

    public String getKey() {
        return this.key;
    }

    public String getStringValue() {
        return this.preferences.getString(this.key, "");
    }

    public void setKey(String paramString) {
        this.key = paramString;
    }

    public void setValues(int paramInt) {
        this.editor.putInt(this.key, paramInt);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        this.editor.commit();
    }

    public void setValues(String paramString) {
        this.editor.putString(this.key, paramString);
        this.editor.commit();
    }

    public void setValues(boolean paramBoolean) {
        this.editor.putBoolean(this.key, paramBoolean);
        this.editor.commit();
    }
}
