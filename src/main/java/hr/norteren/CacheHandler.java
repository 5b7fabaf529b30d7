/*
 * Stores downloaded content as files in MainActivity.pref_cache_dir, one file per URL. Each
 * per-URL method maps the URL to a file name through convertToCacheName, so content written by
 * write or writeBinary is found again by read, exists, getFileNameIfExists and getLastModified.
 * The folder-wide methods instead walk every entry in the directory. Failures are logged and
 * turned into null, false or -1 rather than thrown.
 */
package hr.norteren;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

public class CacheHandler
{	
	/**
	 * Hashes the URL bytes with MD5, reads the 16-byte digest as a signed BigInteger and writes it
	 * in base 36 between a fixed prefix and suffix, so URLs of any length give short names;
	 * returns null if the digest fails.
	 */
	private static String convertToCacheName(String url_to_cache) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url_to_cache.getBytes());
			
			byte byteData[] = md.digest();
			BigInteger bi = new BigInteger(byteData);
			
			return "ro" + bi.toString(36) + ".gif";
		} catch(Exception e) {
			Log.e("File", e.toString());
			return null;
		}
	}
	
	public static byte[] read(String url) {
		byte[] ret = null;
		try {
			// The name is appended to pref_cache_dir with no separator added, as in every method
			// here.
			String file = MainActivity.pref_cache_dir + convertToCacheName(url);
			File f = new File(file);
			// For a missing file length() is 0, and the stream constructor then throws, so the
			// catch returns null rather than an empty array.
			ret = new byte[(int) f.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(f));
			try {
				dis.readFully(ret);
			} finally {
				dis.close();
			}
		} catch(Exception e) {
			Log.e("File", e.toString());
			ret = null;
		}
		return ret;
	}
	
	public static void write(String url, String dataString) {
		String file;
		try {
			file = MainActivity.pref_cache_dir + convertToCacheName(url);
			// FileWriter uses the platform default charset and replaces any earlier file for the
			// same URL.
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			pw.print(dataString);
			pw.close();
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}	
	}
	
	public static String writeBinary(String url, byte[] image) {
		try {
			String file = convertToCacheName(url);
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(MainActivity.pref_cache_dir + file));
			try {
				dos.write(image);
				dos.flush();
			} finally {
				dos.close();
			}
			// Returns the bare file name, the same form getFileNameIfExists gives, not the full
			// path.
			return file;
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
		return null;
	}
	
	public static String getFileNameIfExists(String url) {
		try {
			String file = convertToCacheName(url);
			File f = new File(MainActivity.pref_cache_dir + file);
			if ( f.exists() )
				return file;
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
		return null;
	}

	public static boolean exists(String url) {
		try {
			String file = MainActivity.pref_cache_dir + convertToCacheName(url);
			File f = new File(file);
			return f.exists();
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
		return false;
	}
	
	public static long getLastModified(String url) {
		try {
			String file = MainActivity.pref_cache_dir + convertToCacheName(url);
			File f = new File(file);
			if ( f.exists() )
				return f.lastModified();
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
		return -1;
	}	
	
	@Deprecated
	public static void delete(String url) {
		try {
			String file = MainActivity.pref_cache_dir + convertToCacheName(url);
			File f = new File(file);
			f.delete();
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
	}
	
	public static void deleteAll() {
		try {
			String folder = MainActivity.pref_cache_dir;
			File f = new File(folder);
			// If the folder can't be listed, list() gives null, reading its length throws, and the
			// catch only logs.
			String[] cacheFiles = f.list();
			
			for (int i = 0; i < cacheFiles.length; i++) 
			{
				File myFile = new File(folder, cacheFiles[i]); 
				myFile.delete();
			}
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
	}
	
	public static long getTotalBytes() {
		try {
			long total = 0;
			String folder = MainActivity.pref_cache_dir;
			File f = new File(folder);
			String[] cacheFiles = f.list();
			
			for (int i = 0; i < cacheFiles.length; i++) 
			{
				File myFile = new File(folder, cacheFiles[i]); 
				total += myFile.length();
			}
			// An empty folder gives 0, while -1 means the folder could not be read.
			return total;
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
		return -1;
	}
	
	public static void deleteOldFiles (long max_life_in_ms) {
		try {
			Date d = new Date();
			long now = d.getTime();
			String folder = MainActivity.pref_cache_dir;
			File file = new File(folder);
			String[] cacheFiles = file.list();
			
			for (int i = 0; i < cacheFiles.length; i++) 
			{
				File f = new File(folder, cacheFiles[i]);
				// Age is now minus the last-modified time; with max_life_in_ms at 86,400,000, a
				// file written 25 hours ago is deleted and one written 23 hours ago stays.
				if (now - f.lastModified() > max_life_in_ms) {
					f.delete();
				}
			}
		}
		catch(Exception e) {
			Log.e("File", e.toString());
		}
	}
}
