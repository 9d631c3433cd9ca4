package activation;

/**
 * A media source that holds its decoder only while active: exporters activate the sources playing
 * at the frame they render and deactivate the ones that stopped, so few decoders are open at once.
 */
public interface MediaActivation {

    void activate();

    void deactivate();
}
