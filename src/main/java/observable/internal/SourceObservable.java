package observable.internal;

import r5.b_2;

/**
 * Shared base that stores the upstream source for the wrapping observables.
 */
abstract class SourceObservable extends j5.f_2 {
    protected final la.a_2 source;


    SourceObservable(la.a_2 source) {
        this.source = b_2.d(source, "source is null");
    }


}
