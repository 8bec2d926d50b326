/*
 * Holds an ordered list of locales behind LocaleListBackend: the platform LocaleList on API 24 and
 * above, and a LegacyLocaleList on older releases. Every query, as well as equality and hashing,
 * delegates to that backend. forLanguageTags turns comma-separated language tags into a list,
 * while parseLocale splits a single tag on hyphens or underscores into language, country and
 * variant.
 */
package unnamed;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Built through create, so its backend type follows the device's API level.
     */
    public static final LocaleListCompat EMPTY = LocaleListCompat.create(new Locale[0]);
    public final LocaleListBackend impl;

    public LocaleListCompat(LocaleListBackend iface) {
        this.impl = iface;
    }

    public static LocaleListCompat create(Locale ... locales) {
        // Build.VERSION_CODES.N is API 24, where android.os.LocaleList first appeared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleListCompat.wrap(LocaleListHelper.toLocaleList(locales));
        }
        return new LocaleListCompat(new LegacyLocaleList(locales));
    }

    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags != null && !tags.isEmpty()) {
            // The -1 limit keeps trailing empty pieces, so "en,fr," yields three tags, the last
            // one empty.
            String[] parts = tags.split(",", -1);
            int n = parts.length;
            Locale[] locales = new Locale[n];
            for (int i = 0; i < n; ++i) {
                locales[i] = LocaleConstants.forTag(parts[i]);
            }
            return LocaleListCompat.create(locales);
        }
        // Null or empty input returns the shared EMPTY instance.
        return LocaleListCompat.getEmptyLocaleList();
    }

    public static LocaleListCompat getEmptyLocaleList() {
        return EMPTY;
    }

    public static Locale parseLocale(String string) {
        // Hyphens are tried before underscores, and pieces past the third are dropped, so
        // "en-US-x-y" becomes language en, country US, variant x.
        if (string.contains("-")) {
            String[] parts = string.split("-", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        } else {
            // With no separator, the whole string is the language.
            if (!string.contains("_")) {
                return new Locale(string);
            }
            String[] parts = string.split("_", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        }
        throw new IllegalArgumentException("Can not parse language tag: [" + string + "]");
    }

    public static LocaleListCompat wrap(LocaleList localeList) {
        return new LocaleListCompat(new PlatformLocaleList(localeList));
    }

    public final Locale get(int n) {
        return this.impl.get(n);
    }

    @Override
    public final boolean equals(Object object) {
        // Only another LocaleListCompat can be equal, and only when the two backends are equal.
        return object instanceof LocaleListCompat && this.impl.equals(((LocaleListCompat)object).impl);
    }

    public final boolean isEmpty() {
        return this.impl.isEmpty();
    }

    public final int size() {
        return this.impl.size();
    }

    public final String toLanguageTags() {
        return this.impl.toLanguageTags();
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.toString();
    }

    public abstract static class LocaleConstants {
        public static final Locale[] EMPTY_LOCALES = new Locale[]{new Locale("", ""), new Locale("", "")};

        public static Locale forTag(String string) {
            return Locale.forLanguageTag(string);
        }
    }

    public abstract static class LocaleListHelper {

        public static LocaleList toLocaleList(Locale ... locales) {
            return new LocaleList(locales);
        }
    }

}
