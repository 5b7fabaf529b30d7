package hr.norteren;

/** Maps stat types to the cases handled in addStat(). */
final class StatTypeMap {
    /**
     * Indexed by StatType constant minus 1, so constants must run from 1 to the number of values.
     * Slots left unset stay 0. A missing constant only leaves its slot at 0 instead of failing
     * class loading.
     */
    static final int[] switchMap = new int[StatType.values().length];
    static {
        try {
            switchMap[StatType.SUBREDDITS_DOWNLOADED - 1] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            switchMap[StatType.POSTS_DOWNLOADED - 1] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            switchMap[StatType.POSTS_VIEWED - 1] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            switchMap[StatType.ADS_VIEWED - 1] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
