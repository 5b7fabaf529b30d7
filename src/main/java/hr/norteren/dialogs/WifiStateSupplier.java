/*
 * A zero-argument Kotlin function object that returns, on each call, whether AppSettings reports
 * Wi-Fi. The one shared INSTANCE is created in the static initializer, and the arity passed to
 * Lambda is 0.
 */
package hr.norteren.dialogs;

import hr.norteren.AppSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WifiStateSupplier extends Lambda implements Function0 {
    public static final WifiStateSupplier INSTANCE;

    @Override
    public Boolean invoke() {
        AppSettings values = AppSettings.getInstance();
        return Boolean.valueOf(values.isOnWifi());
    }

    WifiStateSupplier() {
        super(0);
    }

    static {
        INSTANCE = new WifiStateSupplier();
    }
}
