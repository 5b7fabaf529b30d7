/*
 * Reads, writes and queries files in the AppSettings cache directory. AppUtils.md5FileName maps
 * each key to a file name, and that name is appended directly to the directory path, so cacheDir
 * must end with a separator. Most methods catch every exception, report it to Crashlytics and
 * return null, -1 or false. cacheExists does not catch, and deleteComments and loadComments call
 * it before their own try blocks. Comment lists are serialized under the key plus cmt, which keeps
 * them apart from other entries with the same key.
 */
package hr.norteren;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import com.crashlytics.android.Crashlytics;

public final class CacheFiles {
    static byte[] readCacheBytes(String name) {
        try {
            String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(name);
            File file = new File(path);
            // The buffer is sized from the file length. A missing file makes the stream
            // constructor throw, so the result is null.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream data = new DataInputStream(new FileInputStream(file));
            try {
                data.readFully(bytes);
            } finally {
                data.close();
            }
            return bytes;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    static void writeCacheText(String name, String content) {
        try {
            String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(name);
            // FileWriter replaces any earlier content of the file.
            PrintWriter out = new PrintWriter(new FileWriter(path));
            out.print(content);
            out.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns only the mapped file name, without the directory.
     */
    static String encodeCacheName(String name) {
        try {
            return AppUtils.md5FileName(name);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * The stream truncates an existing file, and the caller must close it. Null means opening
     * failed.
     */
    static DataOutputStream openCacheOutputStream(String name) {
        try {
            String fileName = AppUtils.md5FileName(name);
            String path = AppSettings.getInstance().cacheDir + fileName;
            return new DataOutputStream(new FileOutputStream(path));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Returns the mapped file name, not the full path, and only when the file exists. On failure
     * the key itself is logged before the exception.
     */
    static String findCacheFile(String text) {
        String fileName = null;
        try {
            fileName = AppUtils.md5FileName(text);
            String path = AppSettings.getInstance().cacheDir + fileName;
            File file = new File(path);
            if (file.exists()) {
                return fileName;
            }
        } catch (Exception e) {
            Crashlytics.log(text);
            Crashlytics.logException(e);
            return null;
        }
        return null;
    }

    static boolean cacheExists(String text) {
        String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(text);
        return new File(path).exists();
    }

    /**
     * Returns milliseconds since the epoch, or -1 both for a missing file and for a failure.
     */
    public static long cacheLastModified(String text) {
        try {
            String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(text);
            File file = new File(path);
            if (file.exists()) {
                return file.lastModified();
            } else {
                return -1;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return -1;
    }

    public static long getFreeCacheSpace() {
        try {
            String dir = AppSettings.getInstance().cacheDir;
            File file = new File(dir);
            // File.getFreeSpace returns 0 rather than throwing when the path names no partition,
            // so 0 and -1 have different causes.
            return file.getFreeSpace();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return -1;
    }

    public static long getCacheSize() {
        long totalSize = 0;
        try {
            String path = AppSettings.getInstance().cacheDir;
            File dir = new File(path);
            String files[] = dir.list();
            // Sums only direct entries and does not descend into subdirectories; for example,
            // files of 100 and 250 bytes give 350. A failed listing throws and yields -1.
            for (int i = 0; i < files.length; i++) {
                File file = new File(path, files[i]);
                totalSize += file.length();
            }
            return totalSize;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return -1;
    }

    public static void deleteExpiredCache(long expirationTime) {
        try {
            Date date = new Date();
            long nowMs = date.getTime(); // millisecond since january 1, 1970
            String path = AppSettings.getInstance().cacheDir;
            File dir = new File(path);
            String files[] = dir.list();
            for (int i = 0; i < files.length; i++) {
                File file = new File(path, files[i]);
                long ageMs = nowMs - file.lastModified();
                // The age must strictly exceed expirationTime in milliseconds. Example: with
                // 86400000, a file changed 25 hours ago (90000000 ms) is deleted, while one
                // exactly a day old is kept.
                if (ageMs > expirationTime) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Writes an empty .nomedia file, which tells Android's media scanner to skip the folder.
     * Returns true on success and false on any exception.
     */
    static boolean createNoMediaFile(String cacheDir) {
        try {
            String nomediaPath = cacheDir + ".nomedia";
            PrintWriter out = new PrintWriter(new FileWriter(nomediaPath));
            out.print("");
            out.close();
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
        return false;
    }

    public static void saveComments(String key, ArrayList comments) {
        key += "cmt";
        String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(key);
        try {
            // The false flag overwrites instead of appending, so each save replaces the whole
            // list.
            FileOutputStream f = new FileOutputStream(path, false);
            try {
                ObjectOutputStream stream = new ObjectOutputStream(f);
                try {
                    stream.writeObject(comments);
                    stream.flush();
                } finally {
                    stream.close();
                }
            } finally {
                f.close();
            }
        } catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    public static void deleteComments(String key) {
        key += "cmt";
        // An exception from cacheExists is not caught here.
        if (cacheExists(key)) {
            try {
                String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(key);
                File file = new File(path);
                file.delete();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Returns null when nothing is stored, or when reading or deserializing fails, for example on
     * a damaged file or a stored class that can't be found.
     */
    public static ArrayList loadComments(String key) {
        key += "cmt";
        if (!cacheExists(key)) {
            return null;
        }
        String path = AppSettings.getInstance().cacheDir + AppUtils.md5FileName(key);
        try {
            FileInputStream f = new FileInputStream(path);
            try {
                ObjectInputStream stream = new ObjectInputStream(f);
                try {
                    return (ArrayList) stream.readObject();
                } finally {
                    stream.close();
                }
            } finally {
                f.close();
            }
        } catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        return null;
    }
}
