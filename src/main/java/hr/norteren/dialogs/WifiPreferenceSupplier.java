package hr.norteren.dialogs;

import hr.norteren.AppSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WifiPreferenceSupplier extends Lambda implements Function0 {
    public static final WifiPreferenceSupplier INSTANCE;

    @Override
    public Boolean invoke() {
        AppSettings values = AppSettings.getInstance();
        return Boolean.valueOf(values.isOnWifi());
    }

    WifiPreferenceSupplier() {
        super(0);
    }

    static {
        INSTANCE = new WifiPreferenceSupplier();
    }
}
