/*
 * Unchecked exception for the DAO layer; the format variants pass their arguments to
 * String.format.
 */
package top.weldenix.simple;

public class SimpleException extends RuntimeException {

    /**
     * A lone string argument selects this constructor, so any % in it is never treated as a format
     * specifier.
     */
    public SimpleException(String message) {
        super(message);
    }

    public SimpleException(String format, Object... args) {
        super(String.format(format, args));
    }

    public SimpleException(Throwable cause, String message) {
        super(message, cause);
    }

    public SimpleException(Throwable cause, String format, Object... args) {
        super(String.format(format, args), cause);
    }

    SimpleException(Throwable cause) {
        super(cause);
    }
}
