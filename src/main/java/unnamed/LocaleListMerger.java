/*
 * Merges two locale lists into one ordered list with no duplicates or nulls.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public abstract class LocaleListMerger {
    public static LocaleCollection union(LocaleCollection list1, LocaleCollection list2) {
        Set<Locale> set = new LinkedHashSet<>();
        // One index runs across both lists and reads list2 at i − list1.size() once list1 is used
        // up. The LinkedHashSet keeps first occurrences, so [en, fr] and [fr, de] give [en, fr,
        // de].
        for (int i = 0; i < list1.size() + list2.size(); i++) {
            Locale locale = i < list1.size() ? list1.get(i) : list2.get(i - list1.size());
            if (locale != null) {
                set.add(locale);
            }
        }
        return LocaleCollection.create(set.toArray(new Locale[set.size()]));
    }

    /**
     * A null or empty list1 yields the empty list even when list2 has entries.
     */
    public static LocaleCollection unionOrEmpty(LocaleCollection list1, LocaleCollection list2) {
        return (list1 == null || list1.isEmpty()) ? LocaleCollection.getEmptyLocaleList() : union(list1, list2);
    }
}
