/*
 * Integer codes for the counted statistics, numbered 1 to 4. values() returns a new array in that
 * order, so index i holds the stat numbered i + 1.
 */
package hr.norteren;

/** The stat types AppSettings.addStat counts; StatTypeMap indexes them by value minus 1. */
public final class StatType {
    public static final int SUBREDDITS_DOWNLOADED = 1;
    public static final int POSTS_DOWNLOADED = 2;
    public static final int POSTS_VIEWED = 3;
    public static final int ADS_VIEWED = 4;

    public static int[] values() {
        return new int[]{SUBREDDITS_DOWNLOADED, POSTS_DOWNLOADED, POSTS_VIEWED, ADS_VIEWED};
    }
}
