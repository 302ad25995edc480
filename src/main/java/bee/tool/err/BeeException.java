/*
 * Unchecked error whose message fills {} placeholders from args, or wraps a cause.
 */
package bee.tool.err;

import org.slf4j.helpers.MessageFormatter;

public class BeeException extends RuntimeException {

    public BeeException(String message, Object... args) {
        // Placeholders are filled in order, so ("table [{}]", "orders") gives "table [orders]".
        super(MessageFormatter.arrayFormat(message, args).getMessage());
    }

    public BeeException(Throwable cause) {
        super(cause);
    }
}
