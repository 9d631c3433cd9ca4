package app.callback;

/**
 * A simple cancelable object
 *
 */
public interface Cancelable {
	
	/**
	 * Stops whatever this object stands for; each implementer decides what that means.
	 */
	void cancel();

}
