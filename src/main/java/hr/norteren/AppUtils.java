/*
 * Static helpers with no shared state: a log wrapper, a network-type probe, a hashed file-name
 * builder and a key assembler, callable in any order.
 */
package hr.norteren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.math.BigInteger;
import java.security.MessageDigest;

import kotlin.text.Charsets;

public final class AppUtils {
    public static int logInfo(String str) {
        return Log.i("123123", str);
    }

    /**
     * Returns 2 for Wi-Fi, 1 for cellular and 0 for anything else, including no connectivity
     * service or no active network. From API 23 it reads the transport flags of the active
     * network; earlier versions read the legacy network type.
     */
    public static final int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    // Wi-Fi is tested first, so a network reporting both transports counts as 2.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return 2;
                    }
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 0;
                }
            }
        } else if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                }
                return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * Hashes the string with MD5 and writes the digest in base 36 between "ro" and ".gif", so
     * equal inputs always map to the same name. BigInteger reads the digest as signed, so a digest
     * whose first byte has its high bit set gives a minus sign after "ro". Null input or a hashing
     * failure is reported to Crashlytics and returns null.
     */
    public static final String md5FileName(String str) {
        if (str == null) {
            Crashlytics.logException(new RuntimeException("url is null"));
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes(Charsets.UTF_8));
            return "ro" + new BigInteger(md5.digest()).toString(36) + ".gif";
        } catch (Exception e) {
            Crashlytics.log(str);
            Crashlytics.logException(e);
            return null;
        }
    }

    // Assembles the encoded key from its scattered fragments
    public static final String buildKey() {
        // Each fragment is edited by substring, replace or lowercase before joining, and the join
        // order matters: changing any fragment or the sequence changes the whole result.
        String start = "k2MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxmzOww9iV/y6z".substring(2);
        String second = "Zzl/I9xqLVFILOQPjhgb6qs1mgltPDCXwLQ9O6vqf//nU2yzevYTmGG3lBa".replace("b", "i");
        String third = "9DVdIrypevRNtEqc5tselE1glC6CpNr29tAfik53T0uWtq9sBJdSNBL9HeUE".replace("se", "");
        String fourth = "3lxZbGm19vLX1OONz6E2ytkH6QcVU/QRP1cfnq9Wclmu9hIalnyHhD98kDBQ".substring(3);
        String fifth = "KmU41Jcd1N/hHBylzRDVF7mxUBkur3ue2UxPW45bmmcIaR4NoUIchLxmOg67Pkx/".replace("a", "+");
        String str2 = "k5Tk9E2bqFd".toLowerCase();
        return start + "P8" + second + third + "L6" + fourth + fifth + "RlG4BX4GvbD+Ml/GPIIuuB4XpK7p2tq6h8t".replace("+", str2)
                + "eFyO29Dhaa2uh4jh2q1N2O5OKOnQNfa8uAG4LKl3BQIDAQAB".replace("2", "0");
    }
}
