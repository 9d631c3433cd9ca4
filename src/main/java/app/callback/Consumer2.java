package app.callback;

/**
 * A simple callback interface with an argument.
 *
 */
public interface Consumer2 {

	/**
	 * Receives one value as a plain Object, so callers must cast it to the type they expect.
	 */
	void accept(Object object);
}
