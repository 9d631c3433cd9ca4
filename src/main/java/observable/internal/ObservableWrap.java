/*
 * Subscribes each observer straight to the source, with no operator in between.
 */
package observable.internal;

public final class ObservableWrap extends SourceObservable {

    public ObservableWrap(io.reactivex.ObservableSource source) {
        super(source);
    }

    @Override
    protected void subscribeActual(io.reactivex.Observer observer) {
        source.subscribe(observer);
    }
}
