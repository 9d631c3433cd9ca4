package app.message;

import java.io.Serializable;
import java.util.Locale;

/**
 * String format interface.
 */
public interface MessageTemplate extends Serializable {
    /**
     * String format counterpart.
     *
     * @param locale locale to localize template into
     * @return localized template
     */
    String format(final Locale locale);
}
