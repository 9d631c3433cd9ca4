package observable.internal;

/**
 * Passes each value of the source through accept to the observer. accept ignores every value.
 * selfConsumer refers to this same instance.
 */
public final class NoOpObserver extends SourceObservable implements io.reactivex.functions.Consumer {

    final io.reactivex.functions.Consumer selfConsumer = this;


    public NoOpObserver(io.reactivex.ObservableSource source) {
        super(source);
    }


    @Override
    protected void subscribeActual(io.reactivex.Observer observer) {
        io.reactivex.Observable.wrap(source).doOnNext(selfConsumer).subscribe(observer);
    }


    @Override
    public void accept(Object o) {

    }
}
