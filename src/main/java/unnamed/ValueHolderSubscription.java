/*
 * Passes its held value synchronously to each subscribing consumer. value is public and mutable,
 * so each subscriber gets whatever it holds when that subscriber subscribes.
 */
package unnamed;

public class ValueHolderSubscription<T> implements Subscribable {

    public T value;

    public ValueHolderSubscription(T value) {
        this.value = value;
    }

    @Override
    public void subscribe(ValueConsumer consumer) {
        consumer.accept(value);
    }

}
