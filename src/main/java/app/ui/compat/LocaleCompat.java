/*
 * Moves locale lists between Configuration, the platform LocaleList and LocaleListWrapper; the
 * wrapper conversions go through a language-tag string.
 */
package app.ui.compat;

import android.content.res.Configuration;
import android.os.LocaleList;

import locale.LocaleListWrapper;

public abstract class LocaleCompat {
    public static void syncLocales(Configuration source, Configuration target, Configuration dest) {
        LocaleList srcLocales = source.getLocales();
        LocaleList targetLocales = target.getLocales();
        // dest takes target's locales, both the list and the single locale field, only when y_2.z
        // returns false for the target and source lists.
        if (!androidx.emoji2.text.y_2.z(targetLocales, srcLocales)) {
            dest.setLocales(targetLocales);
            dest.locale = target.locale;
        }
    }

    public static LocaleListWrapper fromConfiguration(Configuration config) {
        return LocaleListWrapper.fromLanguageTags(config.getLocales().toLanguageTags());
    }

    public static void setDefaultLocales(LocaleListWrapper list) {
        // Replaces the process-wide default LocaleList.
        LocaleList.setDefault(LocaleList.forLanguageTags(list.locales.toLanguageTags()));
    }

    public static void applyLocales(Configuration config, LocaleListWrapper list) {
        config.setLocales(LocaleList.forLanguageTags(list.locales.toLanguageTags()));
    }
}
