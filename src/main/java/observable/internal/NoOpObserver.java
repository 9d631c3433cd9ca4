package observable.internal;

/**
 * accept ignores every value. selfConsumer refers to this same instance.
 */
public final class NoOpObserver extends SourceObservable implements p5.d {

    final p5.d selfConsumer = this;


    public NoOpObserver(la.a_2 source) {
        super(source);
    }


    @Override
    public void accept(Object o) {

    }
}
