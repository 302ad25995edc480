package bee.tool.err;

import org.slf4j.helpers.MessageFormatter;

public class BeeException extends RuntimeException {

    /**
     * Each "{}" in the message is filled with the next argument.
     */
    public BeeException(String message, Object... args) {
        super(MessageFormatter.arrayFormat(message, args).getMessage());
    }

    public BeeException(Throwable cause) {
        super(cause);
    }
}
