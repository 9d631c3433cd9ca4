/*
 * Callback with a single method that receives a draw time as a long.
 */
package frame.callback;

public interface FrameCallback {

    void request(long p_drawtime);
}
