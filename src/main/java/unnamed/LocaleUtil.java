/*
 * Reports a language tag for the default locale and tests text for Chinese characters.
 */
package unnamed;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocaleUtil {
    public static String getDefaultLanguageDetailStr() {
        Locale defaultLocale = Locale.getDefault();

        if (defaultLocale.getLanguage().equals("zh")) {
            // Chinese locales keep their country, so zh_TW gives "zh-TW"; every other language
            // collapses to "en".
            return defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
        }

        return "en";
    }

    public static boolean isChinese(String str) {
        String regex = "[\\u4e00-\\u9fa5]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        // find() matches anywhere in the string, so a single CJK ideograph among Latin letters is
        // enough to return true.
        if (m.find())
            return true;
        return false;
    }
}
