/*
 * Subclasses expose the held object through typed getters over unwrap; a wrong target type throws
 * ClassCastException at the caller.
 */
package unnamed;

/** Holds a map provider's own object (Google's or Huawei's) behind a provider-neutral class. */
public abstract class MapObjectWrapper {
    private final Object instance;

    protected MapObjectWrapper(Object instance) {
        this.instance = instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T unwrap() {
        return (T) instance;
    }
}
