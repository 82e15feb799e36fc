/*
 * Plain mutable holder with no behavior: several arrays paired with count fields (tokens, chars,
 * nodes, offsets, values), plus text, name, root, start, end and depth.
 */
package unnamed;

public final class ParserState {
    public Token[] tokens;
    public int tokenCount;
    public char[] chars;
    public int charCount;
    public String text;
    public String name;
    public Marker[] nodes;
    public int nodeCount;
    public TreePath root;
    public Marker[] leftNodes;
    public Marker[] rightNodes;
    public int[] offsets;
    public int offsetCount;
    public int start;
    public int end;
    public int depth;
    public Object[] values;
    public int valueCount;
    public Object[] extras;
}
