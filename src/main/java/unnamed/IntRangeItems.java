/*
 * Supplies the consecutive integers from start to end inclusive as strings, optionally run through
 * a String.format pattern, to a ValueItems consumer. The default range is 0 to 9 with no format.
 */
package unnamed;

public final class IntRangeItems implements ValueItems {
    private int start;
    private int end;
    private String format;

    public IntRangeItems() {
        this(0, 9);
    }

    public IntRangeItems(int start, int end) {
        this(start, end, null);
    }

    public IntRangeItems(int start, int end, String format)
    {
        this.start = start;
        this.end = end;
        this.format = format;
    }

    public final String getItem(int index)
    {
        // An index outside the range returns null. Example: the range 5..8 has 4 items, index 2
        // gives "7" and index 4 gives null.
        if ((index < 0) || (index >= getItemsCount()))
            return null;
        int value = start + index;
        if (format != null)
        {
            return String.format(format, new Object[] { Integer.valueOf(value) });
        }
        return Integer.toString(value);
    }

    public final int getItemsCount()
    {
        // Both ends are included. If end is less than start, the count is zero or negative and
        // every index returns null.
        return end - start + 1;
    }

    public final int getMaximumLength()
    {
        // Gives the width of the widest value in characters. Example: for -12..5, "12" has length
        // 2, and 1 is added for the minus sign, giving 3.
        int length = Integer.toString(Math.max(Math.abs(end), Math.abs(start))).length();
        if (start < 0) length++;
        return length;
    }
}
