/*
 * Exposes selected R.id values as public constants under other names.
 */
package hr.norteren;

public final class ViewIds {
    public static final int readerPagerId = R.id.post_settings_to_unread;

    public static final int drawerLayoutId = R.id.drawer_layout;

    public static final int navigationViewId = R.id.navi_view;

    public static final int surferPagerId = R.id.surfer_pager;
}
