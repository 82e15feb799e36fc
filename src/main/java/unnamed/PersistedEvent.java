/*
 * Immutable value that pairs a stored event's row id with its TransportContext and Event.
 * Equality, hashing and the text form all cover the same three fields. The constructor rejects a
 * null context or event with NullPointerException, so equals and hashCode can dereference both
 * without checks.
 */
package unnamed;

public final class PersistedEvent extends PersistedEventModel {
  public final long id;
  public final TransportContext transportContext;
  public final Event event;

  public PersistedEvent(long id, TransportContext transportContext, Event event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public Event getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any PersistedEventModel is compared through its getters, so another implementation holding
    // the same id, context and event counts as equal.
    if (o instanceof PersistedEventModel) {
      PersistedEventModel that = (PersistedEventModel) o;
      return this.id == that.getId()
          && this.transportContext.equals(that.getTransportContext())
          && this.event.equals(that.getEvent());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field in declaration order. The long id is folded to
    // an int by XORing its high and low halves: id 5 gives 5, and id 2^32 gives 1.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{" +
        "id=" + id +
        ", transportContext=" + transportContext +
        ", event=" + event +
        "}";
  }
}
