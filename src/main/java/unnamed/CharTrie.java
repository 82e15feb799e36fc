package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class CharTrie {
    public int dataLength;
    public boolean latin1Lookup;
    public int options;
    public int indexLength;
    public char[] index;
    public ValueMapper valueMapper;

    public abstract int getSupplementaryValue(final char lead, final char trail);


    /**
     * Option bit that is clear when the trie holds 16-bit values.
     */
    private static final int DATA_BIT_SET = 0x100;

    /**
     * Maps a value read from the trie.
     */
    public interface ValueMapper {
        int map(int initialValue);
    }

    /**
     * Trivial mapper that merely returns the original value.
     */
    public static class IdentityMapper implements ValueMapper {
        @Override
        public int map(int c) {
            return c;
        }
    }

    /**
     * Big-endian header: signature, options, index length, data length, then indexLength chars of
     * index.
     */
    public CharTrie(InputStream inputStream, ValueMapper valueMapper) throws IOException {
        DataInputStream input = new DataInputStream(inputStream);
        // Signature and options
        int signature = input.readInt();
        options       = input.readInt();

        // isValidHeader reads the options field, so options must be assigned before this check.
        if (!isValidHeader(signature)) {
            throw new IllegalArgumentException("ICU data file error: Trie header authentication failed, please check if you have the most updated ICU data file");
        }

        if (valueMapper != null) {
           this.valueMapper = valueMapper;
        } else {
           this.valueMapper = new IdentityMapper();
        }

        latin1Lookup = ((options & HEADER_OPTIONS_LATIN1_IS_LINEAR_MASK) != 0);
        indexLength = input.readInt();
        dataLength  = input.readInt();

        // A second DataInputStream over the same stream works because DataInputStream keeps no
        // buffered bytes of its own.
        readIndex(inputStream);
    }

    public void readIndex(InputStream input) throws IOException {
        index = new char[indexLength];
        DataInputStream inputStream = new DataInputStream(input);
        for (int i = 0; i < indexLength; i++) {
            index[i] = inputStream.readChar();
        }
    }

    public final int getCodePointValue(int ch) {
        if (ch < 0) {
            return -1;
        }

        // Code points below 0xD800 use index offset 0, and 0xD800 to 0xFFFF go through
        // getLeadValue. Negative values and values above 0x10FFFF give -1.
        if (ch < 0xD800) {
            return getRawValue(0, (char)ch);
        }

        if (ch < 0x10000) // BMP code point
        {
            return getLeadValue((char)ch);
        }

        if (ch <= 0x10FFFF) { // Supplementary code points
            // The second argument is the low 10 bits, not a trail surrogate: U+1F600 gives lead
            // 0xD83D and 0x200.
            return getSupplementaryValue(UTF16.getLeadSurrogate(ch),
                                         (char)(ch & 0x3FF));
        }

        return -1;
    }

    public final int getBmpValue(char ch) {
        return getRawValue(0, ch);
    }

    public final int getRawValue(int offset, char ch) {
        // For ch 0x41: index[0x41 >> 5 = 2] shifted left by 2, plus 0x41 & 0x1F = 1.
        return (index[offset + (ch >> 5)] << 2) + (ch & 0x1F);
    }

    // Lead surrogates are looked up in a separate index block.
    public final int getLeadValue(char ch) {
        return getRawValue(ch >= '\uD800' && ch <= '\uDBFF' ? 320 : 0,
                      ch);
    }

    @Override
    public int hashCode() {
        // Equal tries always have equal hash codes, but every trie lands in the same hash bucket.
        return 42; // any arbitrary constant will do
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {// reference equality check
            return true;
        }

        if (!(o instanceof CharTrie)) { // instance of check
            return false;
        }

        CharTrie other = (CharTrie)o;
        // valueMapper is not compared, so tries with different mappers can be equal.
        return this.latin1Lookup == other.latin1Lookup
               && this.options == other.options
               && this.dataLength == other.dataLength
               && Arrays.equals(this.index, other.index);
    }

    /**
     * Mask for the 4-bit fields of the options word.
     */
    private static final int HEADER_OPTIONS_SHIFT_MASK = 0xF;
    /**
     * Shift of the second 4-bit field of the options word.
     */
    private static final int HEADER_OPTIONS_INDEX_SHIFT = 4;

    private static final int HEADER_OPTIONS_LATIN1_IS_LINEAR_MASK = 0x200;


    /**
     * Checks the signature ("Trie") and the two 4-bit fields of the options word.
     *
     * @param signature
     * @return true if the header is valid
     */
    public final boolean isValidHeader(int signature) {
        if (signature != 0x54726965) {
            return false;
        }
        // The low 4 bits of options must be 5 and the next 4 bits must be 2.
        return (options & HEADER_OPTIONS_SHIFT_MASK) == 5
            && ((options >> HEADER_OPTIONS_INDEX_SHIFT) & HEADER_OPTIONS_SHIFT_MASK) == 2;
    }

    /**
     * Returns true if the Trie has option to return 16 bit values.
     */
    public final boolean hasShortValues() {
        // Bit 0x100 clear means 16-bit values.
        return (options & DATA_BIT_SET) == 0;
    }
}
