package unnamed;

/**
 * After the normal render, it combines its state through a fresh frame.
 */
public final class SpanMerger extends StateFrame {

    public SpanMerger(Marker handler) {
        super(handler);
    }

    // After rendering, merges this state into a fresh one and takes over the result.
    @Override
    public void render(int i, int i2, SymbolEntry symbol, SymbolTable table) {
        super.render(i, i2, symbol, table);
        // The temporary frame has no handler; copyFrom then replaces this frame's state with the
        // merged result.
        StateFrame spanTypeCombiner = new StateFrame(null);
        mergeInto(table, spanTypeCombiner, 0);
        copyFrom(spanTypeCombiner);
    }
}
