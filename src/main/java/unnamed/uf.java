/*
 * Turns a period's per-unit field array into text. Each stored field holds its count plus one, so
 * 0 means absent, 1 means a count of zero, and the printer receives fields[i] - 1. Method b marks
 * present fields in a bit mask, may drop zero counts and fold the small unit into the large one,
 * finds the first and last marked units, then asks printer c for the prefix, each unit, separators
 * and the suffix. Style d decides whether count and tense reach the prefix and suffix and how
 * separators are placed.
 */
package unnamed;

/**
 * Formatter for periods.
 */
public class uf implements jt1 {

    public vf a;
    public String b;
    public kt1 c;
    public vf.a d;

    public uf(vf type, String label,
            kt1 printer, vf.a style) {
        this.a = type;
        this.b = label;
        this.c = printer;
        this.d = style;
    }

    @Override
    public String a(ft1 period) {
        if (!period.h()) {
            // Unset periods are rejected rather than formatted.
            throw new IllegalArgumentException("period is not set");
        }
        return b(period.a, period.b, period.c);
    }

    public final String b(int dur, boolean isNegative, int[] fields) {

        // set bit for each field that has non-zero value
        int dateTime = 0;
        // Bit i is set when fields[i] > 0, so {0, 3, 1} gives 0b110.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] > 0) {
                dateTime |= 1 << i;
            }
        }

        // Unless the printer allows zero counts, units with stored value 1 are dropped, and a
        // period with nothing left yields null.
        if (!this.c.a()) {
            int currentUnit = 1;
            for (int i = 0; i < fields.length; i += 1, currentUnit <<= 1) {
                if ((dateTime & currentUnit) != 0) {
                    if (fields[i] == 1) {
                        dateTime &= ~currentUnit;
                    }
                }
            }

            if (dateTime == 0) {
                return null;
            }
        }

        boolean bp = false;
        if (this.c.l() != 0) {
            byte smallUnit = cs2.j.b;
            if ((1 << smallUnit & dateTime) != 0) {
                byte largeUnit = cs2.i.b;
                int largeBit = 1 << largeUnit;
                int smallBit = 1 << smallUnit;
                switch (this.c.l()) {
                case 1:
                    if ((dateTime & largeBit) == 0) {
                        dateTime |= largeBit;
                        fields[largeUnit] = 1;
                    }
                    // The small-unit count goes into the large unit in thousands, so stored 2501
                    // adds 2. Mode 1 first adds the large unit at zero if it is absent; mode 2
                    // folds only when it is present.
                    fields[largeUnit] += (fields[smallUnit] - 1) / 1000;
                    dateTime &= ~smallBit;
                    bp = true;
                    break;
                case 2:
                    if ((dateTime & largeBit) != 0) {
                        fields[largeUnit] += (fields[smallUnit] - 1) / 1000;
                        dateTime &= ~smallBit;
                        bp = true;
                    }
                    break;
                default:
                    break;
                }
            }
        }

        // find the range of set bits
        int min = 0;
        int size = fields.length - 1;
        // With an empty mask min ends at fields.length and no unit is printed.
        while (min < fields.length && !((1 << min & dateTime) != 0)) {
            min++;
        }
        while (size > min && !((1 << size & dateTime) != 0)) {
            size--;
        }

        boolean isOne = true;
        for (int i = min; i <= size; i++) {
            if (((1 << i) & (dateTime)) != 0) {
                if (fields[i] > 1) {
                    isOne = false;
                    break;
                }
            }
        }

        // format fields
        StringBuffer outputBuffer = new StringBuffer();

        // Count and tense reach the prefix and suffix only when the style enables them and some
        // shown count exceeds 1.
        if (!this.d.a || isOne) {
            dur = 0;
        }
        int tenseMode = (this.d.b && !isOne) ? (isNegative ? 2 : 1) : 0;

        // start
        boolean hasInsertedSep = this.c.f(dur, tenseMode, outputBuffer);

        boolean isMore = min != size;
        boolean isSeparatorApplicable = this.d.c != 0;
        boolean hasInsertedStr = false;
        boolean startOfGroup = true;

        int i = min;
        while (i <= size) {
            if (hasInsertedStr) {
                this.c.g(outputBuffer);
                hasInsertedStr = false;
                startOfGroup = true;
            }
            int j = i + 1;
            // Skips unmarked units before size; skipping sets hasInsertedStr so the printer's gap
            // output comes before the next unit.
            while (j < size && (1 << j & dateTime) == 0) {
                hasInsertedStr = true;
                j += 1;
            }

            cs2 unit = cs2.k[i];
            // Only the last unit gets a special mode: 5 after folding, otherwise the style's mode.
            byte unitMode = i == size ? (bp ? (byte) 5 : this.d.e) : (byte) 0;
            hasInsertedStr |= this.c.i(
                                        unit, (fields[i] - 1),
                                        unitMode,
                                        this.d.d,
                                        isSeparatorApplicable, hasInsertedSep, isMore,
                                        i == size, startOfGroup,
                                        outputBuffer);

            byte sepMode = this.d.c;
            if (sepMode != 0 && j <= size) {
                boolean isTheFirst = i == min;
                boolean isTheLast = j == size;
                boolean repeat = sepMode == 2;
                hasInsertedSep = this.c.j(unit, repeat, isTheFirst,
                    isTheLast, outputBuffer);
            }
            else {
                hasInsertedSep = false;
            }
            i = j;
            startOfGroup = false;
        }

        // end
        this.c.h(dur, tenseMode, outputBuffer);

        return outputBuffer.toString();
    }

}
