/*
 * Mutable box for one value of any type; toString prints "null" while the box is empty.
 */
package unnamed;

public class ValueHolder<T> {
    public T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        T t = this.value;
        return t == null ? "null" : t.toString();
    }
}
