/*
 * Appends any object to an Appendable: a given transform decides the text; otherwise text and null
 * go in as is, a Character as one char, and anything else through String.valueOf.
 */
package unnamed;

import java.io.IOException;

public abstract class AppendableKt {
    public static final void appendTo(Appendable appendable, Object object, UnaryFunction transform) throws IOException {
        NullChecks.checkNotNullParameter(appendable, "<this>");
        if (transform != null) {
            appendable.append((CharSequence)transform.invoke(object));
            return;
        }
        // Null takes this branch, and Appendable then writes the four letters null.
        if (object == null ? true : object instanceof CharSequence) {
            appendable.append((CharSequence)object);
        } else if (object instanceof Character) {
            appendable.append(((Character)object).charValue());
        } else {
            appendable.append(String.valueOf(object));
        }
    }
}
