/*
 * Observable base whose subclasses must implement subscribeActual, taking an Action that accepts a
 * Subscription.
 */
package unnamed;

public abstract class AbstractEmitter<T> extends Observable<T> {
    public AbstractEmitter(Observable.OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    public abstract void subscribeActual(Action<? super Subscription> callback);
}
