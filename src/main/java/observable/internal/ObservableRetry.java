package observable.internal;

/**
 * Resubscribes to the source as retryWhen does, with mapper as the handler. Stores its settings
 * alongside the source. capacityHint, delayError and eagerDispose are kept exactly as given.
 */
public final class ObservableRetry extends SourceObservable {
    final io.reactivex.functions.Function mapper;
    final int capacity;
    final boolean delayError;
    final boolean eager;

    public ObservableRetry(io.reactivex.ObservableSource source,
                           int capacityHint,
                           boolean delayError,
                           boolean eagerDispose,
                           io.reactivex.functions.Function mapper) {
        super(source);
        this.capacity = capacityHint;
        this.delayError = delayError;
        this.eager = eagerDispose;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(io.reactivex.Observer observer) {
        io.reactivex.Observable.wrap(source).retryWhen(mapper).subscribe(observer);
    }
}
