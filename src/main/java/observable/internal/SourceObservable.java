/*
 * Base for observables that delegate to one stored source; the constructor throws
 * NullPointerException with "source is null" for null.
 */
package observable.internal;

import io.reactivex.internal.functions.ObjectHelper;

abstract class SourceObservable extends io.reactivex.Observable {
    protected final io.reactivex.ObservableSource source;


    SourceObservable(io.reactivex.ObservableSource source) {
        this.source = ObjectHelper.requireNonNull(source, "source is null");
    }


}
