/*
 * Adds the card's app count and its preformatted mAh text to BaseCounter.
 */
package unnamed;

/**
 * Suggestion card "app power usage" (count 2): how many apps used power today and their total in
 * mAh, already formatted for display.
 */
public final class UsageModule extends BaseCounter {
    public int appCount;
    public String totalMah;
}
