/*
 * Holds the lock screen settings, read once in the constructor from a Preferences built for the
 * given context and isBox value; the Context itself is not kept. Most fields are final, so a later
 * settings change needs a new instance. visible, lockType, patternStealth and patternSize can
 * still be reassigned.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.R;

import java.io.Serializable;

/**
 * Настройки экрана блокировки.
 *
 */
public final class LockSettings implements Serializable {

    private boolean prefsEnabled = true;

    /**
     * View is visible
     */
    public boolean visible = true;

    /**
     * Тип экрана блокировки.
     */
    public int lockType;

    /**
     * Ориентация экрана блокировки.
     */
    public final String orientation;

    /**
     * Сообщение о том, что настройки экрана блокировки изменилились(пороль или еще что то).
     */
    public final Boolean changed;

    /**
     * Сообщение экрана блокировки.
     */
    public final String lockMessage;

    /**
     * Фон экрана блокировки.
     */
    public final String background;

    /**
     * Тип анимации показа.
     */
    public final int showAnimType;

    /**
     * Время анимации, в мс.
     */
    public final int showMillis;

    /**
     * Тип анимации скрытия.
     */
    public final int hideAnimType;

    /**
     * Время анимации, в мс.
     */
    public final int hideMillis;

    /**
     * Пароль.
     */
    public final String password;

    /**
     * Смена кнопок.
     */
    public final boolean switchButtons;

    /**
     * Графический пароль.
     */
    public final String pattern;

    /**
     * Расширинные настройки графического пароля. Видимость трэкинга кадра.
     */
    public boolean patternStealth;

    /**
     * Расширинные настройки графического пароля. Видимость ошибок.
     */
    public final boolean patternHideError;

    /**
     * Расширинные настройки графического пароля. Размер паттерна.
     */
    public int patternSize;

    /**
     * Each field is filled from prefs. Where a default resource id is passed it serves as the
     * fallback; the other reads pass only the key.
     */
    public LockSettings(Context context, int isBox) {

        Preferences prefs = new Preferences(context,
                isBox);

        // lockType comes as an int from getCurrentLockTypeInt rather than from a string key.
        lockType = prefs.getCurrentLockTypeInt();

        orientation = prefs.getString(R.string.pref_key_orientation);

        // changed is always false for a freshly built snapshot.
        changed = false;

        lockMessage = prefs.getString(R.string.pref_key_lock_message);

        if (prefsEnabled) {
            background = prefs
                    .getString(R.string.pref_key_background, R.string.pref_def_background);

            prefs.getString(R.string.pref_key_anim_show_type, R.string.pref_def_anim_show_type);

            int anim = 0;

            showAnimType = anim;

            // showMillis, and hideMillis below, are parsed to int by prefs.parseInt, with the
            // matching default string resource as fallback.
            showMillis = prefs
                    .parseInt(R.string.pref_key_anim_show_millis, R.string.pref_def_anim_show_millis);

            prefs.getString(R.string.pref_key_anim_hide_type, R.string.pref_def_anim_hide_type);

            anim = 0;

            hideAnimType = anim;

            hideMillis = prefs
                    .parseInt(R.string.pref_key_anim_hide_millis, R.string.pref_def_anim_hide_millis);
        } else {
            background = context.getString(R.string.pref_def_background);
            context.getString(R.string.pref_def_anim_show_type);
            int anim = 0;
            showAnimType = anim;
            showMillis = Integer.parseInt( context.getString(R.string.pref_def_anim_show_millis));
            context.getString(R.string.pref_def_anim_hide_type);
            anim = 0;
            hideAnimType = anim;

            hideMillis = Integer.parseInt( context.getString(R.string.pref_def_anim_hide_millis));
        }

        password = prefs.getString(R.string.pref_key_password);

        // The boolean options take their defaults from bool resources, not string resources.
        switchButtons = prefs.getBoolean(R.string.pref_key_switch_buttons, R.bool.pref_def_switch_buttons);

        pattern = prefs.getString(R.string.pref_key_pattern);

        patternStealth = prefs.getBoolean(R.string.pref_key_pattern_stealth, R.bool.pref_def_pattern_stealth);

        patternHideError = prefs.getBoolean(R.string.pref_key_pattern_hide_error, R.bool.pref_def_pattern_error_stealth);

        // patternSize goes through the same parseInt path as the animation times.
        patternSize = prefs.parseInt(R.string.pref_key_pattern_size, R.string.pref_def_pattern_size);
    }
}
