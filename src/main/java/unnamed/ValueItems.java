package unnamed;

/**
 * Supplies display strings by position, together with their count and the length of the longest
 * one.
 */
public interface ValueItems {

    /**
     * Get the value used to display at a specific position
     *
     * @param position the index in the list of values
     * @return the value to be displayed at position
     */
    public String getItem(int position);

    /**
     * Get the number of permitted values
     *
     * @return the number of possible values
     */
    public int getItemsCount();

    /**
     * Get the maximum length of the displayed values
     */
    public int getMaximumLength();
}
