package observable.internal;

/**
 * accept ignores every value. selfConsumer refers to this same instance.
 */
public final class NoOpObserver extends SourceObservable implements io.reactivex.functions.Consumer {

    final io.reactivex.functions.Consumer selfConsumer = this;


    public NoOpObserver(io.reactivex.ObservableSource source) {
        super(source);
    }


    @Override
    public void accept(Object o) {

    }
}
