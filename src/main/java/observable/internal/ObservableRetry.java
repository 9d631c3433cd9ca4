package observable.internal;

/**
 * Stores its settings alongside the source. capacityHint, delayError and eagerDispose are kept
 * exactly as given.
 */
public final class ObservableRetry extends SourceObservable {
    final p5.a_2 mapper;
    final int capacity;
    final boolean delayError;
    final boolean eager;

    public ObservableRetry(la.a_2 source,
                           int capacityHint,
                           boolean delayError,
                           boolean eagerDispose,
                           p5.a_2 mapper) {
        super(source);
        this.capacity = capacityHint;
        this.delayError = delayError;
        this.eager = eagerDispose;
        this.mapper = mapper;
    }
}
