package hr.norteren;

public final class ViewIds {
    /**
     * Derived from a generated resource id, so all four shift when that id does. Static blocks run
     * in order.
     */
    public static final int firstId = R.id.post_settings_to_unread;

    public static final int secondId;
    static {
        secondId = firstId + 73;
    }
    public static final int thirdId;
    static {
        thirdId = secondId + 1;
    }
    public static final int fourthId;
    static {
        fourthId = thirdId + 1;
    }
}
