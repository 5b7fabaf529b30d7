/*
 * Converts subreddit entries to the current string form, nickname<key{value}...url{URL, and parses
 * that form back. formatSub upgrades older forms: below version 2 the input is a bare name and a
 * default URL is made; below version 3 the URL is read to derive the sub, sort, limit and sync
 * fields. toBundle parses an entry and, if parsing fails, rebuilds it through formatSub and tries
 * again; filterSyncedSubs uses toBundle to pick entries.
 */
package hr.norteren;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Random;

public final class SubredditFormat {
    static String formatSub(String raw, int version) {
        String formatted;
        if (version < 2) {
            String url = (raw.equalsIgnoreCase("Front Page") ? "https://www.reddit.com/.json?limit=20" : "https://www.reddit.com/r/SUBREDDIT_NAME/.json?limit=20".replace("SUBREDDIT_NAME", raw));
            formatted = raw + "<" + url;
        } else {
            formatted = raw;
        }
        // Input of version 3 or higher is returned unchanged.
        if (version < 3) {
            try {
                String url = formatted.split("<")[1];
                String sub = "Front Page";
                if (url.contains("/r/")) {
                    // The sub is the path segment after /r/, up to the next slash.
                    sub = url.split("/r/")[1].split("/")[0];
                }
                int limit_new;
                if (url.contains("limit=")) {
                    // The number must end the URL; any text after it makes parseInt throw and
                    // sends the entry to the defaults in the catch block. Buckets: below 10 gives
                    // 0, 10 to 40 gives 1, 41 to 75 gives 2, above 75 gives 3; e.g. 50 gives 2.
                    int limit = Integer.parseInt(url.split("limit=")[1]);
                    if (limit < 10) {
                        AnalyticsLogger.logEvent("limit_005");
                        limit_new = 0;
                    } else if (limit > 75) {
                        AnalyticsLogger.logEvent("limit_100");
                        limit_new = 3;
                    } else if (limit > 40) {
                        AnalyticsLogger.logEvent("limit_050");
                        limit_new = 2;
                    } else {
                        AnalyticsLogger.logEvent("limit_020");
                        limit_new = 1;
                    }
                } else {
                    limit_new = 1;
                }
                // Sort index 2 is the default and also covers rising. New is 1, controversial 3,
                // top 4, and top with t=week, month, year or all gives 5 to 8 with sync set to 1.
                // A URL matching none of these, such as the plain front-page .json, gives 0.
                int sync_new = 0;
                int sort_new = 2;
                if (url.toLowerCase().contains("new/.json")) {
                    sort_new = 1;
                } else if (url.toLowerCase().contains("rising/.json")) {
                    // rising keeps the default sort
                } else if (url.toLowerCase().contains("controversial/.json")) {
                    sort_new = 3;
                } else if (url.toLowerCase().contains("top/.json")) {
                    sort_new = 4;
                    if (url.contains("t=week")) {
                        sort_new = 5;
                        sync_new = 1;
                    } else if (url.contains("t=month")) {
                        sort_new = 6;
                        sync_new = 1;
                    } else if (url.contains("t=year")) {
                        sort_new = 7;
                        sync_new = 1;
                    } else if (url.contains("t=all")) {
                        sort_new = 8;
                        sync_new = 1;
                    }
                } else {
                    sort_new = 0;
                }
                formatted = formatted.replace("<", "<" + "sub{" + sub + "}" + "sort{" + sort_new + "}" + "limit{" + limit_new + "}" + "sync{" + sync_new + "}" + "comment{1}" + "uid{" + String.valueOf(new Random().nextInt()) + "}" + "url{");
                // These events are analytics only and do not change the result.
                if (formatted.contains("/rologin/")) {
                    AnalyticsLogger.logEvent("rologin_detected");
                }
                int adsWatched = AppSettings.getInstance().adsWatched;
                if (adsWatched <= 0) {
                    AnalyticsLogger.logEvent("ads_0");
                } else if (adsWatched < 10) {
                    AnalyticsLogger.logEvent("ads_10");
                } else if (adsWatched < 20) {
                    AnalyticsLogger.logEvent("ads_20");
                } else if (adsWatched < 50) {
                    AnalyticsLogger.logEvent("ads_50");
                } else {
                    AnalyticsLogger.logEvent("ads_lots");
                }
            } catch (Exception ex) {
                Crashlytics.log(raw);
                Crashlytics.logException(ex);
                // Fallback: the name also becomes the sub, all indexes take defaults, and no uid
                // field is written.
                String[] split = formatted.split("<");
                formatted = split[0] + "<" + "sub{" + split[0] + "}" + "sort{" + 0 + "}" + "limit{" + 1 + "}" + "sync{" + 0 + "}" + "comment{" + 1 + "}" + "url{" + split[1];
            }
        }
        return formatted;
    }

    public static String getSubName(String str) {
        if (str.contains("<")) {
            // The name is the text before the first <; a string without < throws.
            return str.split("<")[0];
        }
        throw new RuntimeException("incorrect format in sub: " + str);
    }

    public static String getSubUrl(String str) {
        int urlStart = str.indexOf("url{");
        if (urlStart != -1) {
            // The URL is everything after the first url{, so it may contain any characters.
            return str.substring(urlStart + 4);
        }
        throw new RuntimeException("incorrect format in sub: " + str);
    }

    static Bundle toBundle(String str) {
        Bundle bundle;
        String[] entries;
        while (true) {
            String subName = getSubName(str);
            String subUrl = getSubUrl(str);
            try {
                bundle = new Bundle();
                bundle.putString("name", subName);
                // E.g. "sort{0}" splits into "sort" and "0"; a piece without { has no value part
                // and throws, which leads to the rebuild below.
                entries = str.split("<")[1].split("\\}");
                for (String entry : entries) {
                    String[] keyValue = entry.split("\\{");
                    if (keyValue[0].equals("url")) {
                        // The URL comes from getSubUrl so it stays whole even if it holds braces;
                        // it is the last field, so what follows is part of it.
                        bundle.putString(keyValue[0], subUrl);
                        break;
                    } else {
                        bundle.putString(keyValue[0], keyValue[1]);
                    }
                }
                return bundle;
            } catch (Exception ex) {
                Crashlytics.log(str);
                Crashlytics.logException(ex);
                // Rebuilds from the name and URL alone with version 2, which derives all fields
                // again; the loop then parses the rebuilt string. getSubName and getSubUrl run
                // outside the try, so their errors leave the method.
                subName = subName + "<" + subUrl;
                str = formatSub(subName, 2);
            }
        }
    }

    static ArrayList filterSyncedSubs(ArrayList subreddits) {
        ArrayList<String> included = new ArrayList<>();
        for (String raw : (ArrayList<String>) subreddits) {
            String sync = toBundle(raw).getString("sync");
            // Only entries whose sync is exactly "0" are kept, in input order; an entry with no
            // sync field is dropped.
            if (sync != null && sync.equals("0")) {
                included.add(raw);
            }
        }
        return included;
    }
}
