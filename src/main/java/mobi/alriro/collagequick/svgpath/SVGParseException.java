package mobi.alriro.collagequick.svgpath;

/** An exception that indicates that parsing of an SVG document failed. */
public class SVGParseException extends RuntimeException {

	/**
	 * Default constructor.
	 *
	 * @param message
	 *            Error message
	 */
	public SVGParseException(String message) {
		// This is unchecked because it extends RuntimeException, so a failed parse can propagate
		// without a throws clause.
		super(message);
	}

	/**
	 * Constructor with a preexisting cause.
	 *
	 * @param message
	 *            Error message
	 * @param cause
	 *            Instance of Throwable that caused this exception
	 */
	public SVGParseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with a preexisting cause.
	 *
	 * @param cause
	 *            Instance of Throwable that caused this exception
	 */
	public SVGParseException(Throwable cause) {
		// With only a cause, the message becomes the cause's toString(), or null if the cause is
		// null.
		super(cause);
	}
}
