package de.galvevel.jdbc.meta.api;

/**
 * An error answer of the Meta Graph API; the message holds the Graph error body.
 */
public class MetaHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The fetchers detect invalid metrics by searching this message text.
     */
    public MetaHttpException(String message) {
        super(message);
    }

    public MetaHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
