package com.android.letv.browser.common.modules.svg;

/**
 * This exception gets throw whenever something goes wrong while loading or parsing
 * an SVG file.
 */
public class SVGParseException extends RuntimeException {

    /**
     * Unchecked, so parse failures reach callers without any throws clause.
     */
    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public SVGParseException(Throwable cause) {
        super(cause);
    }

}
