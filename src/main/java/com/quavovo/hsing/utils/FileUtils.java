package com.quavovo.hsing.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's folders on external storage and plain file helpers. Everything lives under
 * ApiUrls.rootDir: download (cached lists and the update package), cache, lyric, photos, log and
 * game, beside the accompany and song folders named in ApiUrls.
 */
public class FileUtils {

	private static final String TEMP_SUFFIX = ".temp";

	public static String getStorageRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * ApiUrls.rootDir without its closing slash.
	 */
	public static String getBaseDir() {
		return new File(ApiUrls.rootDir).getPath();
	}

	public static String getDownloadDir() {
		return getBaseDir() + "/download";
	}

	public static File getDownloadCacheDir() {
		return new File(getBaseDir(), "cache");
	}

	public static String getLyricDir() {
		return getBaseDir() + "/lyric";
	}

	public static String getPhotosDir() {
		return getBaseDir() + "/photos";
	}

	public static String getLogDir() {
		return getBaseDir() + "/log";
	}

	public static String getApkGameDir() {
		return getBaseDir() + "/game";
	}

	public static void createDirectories() {
		String[] dirs = { getDownloadDir(), getDownloadCacheDir().getPath(), getLyricDir(), getPhotosDir(),
				getLogDir(), getApkGameDir(), ApiUrls.accompanyDir, ApiUrls.friendsSongDir, ApiUrls.mySongDir };
		for (String dir : dirs) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * Deletes the unfinished downloads ("name.temp") in dir.
	 */
	public static void deleteTempFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(TEMP_SUFFIX)) {
				file.delete();
			}
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Copies src over dst, making dst's folder; false when src cannot be read or dst written.
	 */
	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File target = new File(dst);
			target.getParentFile().mkdirs();
			in = new FileInputStream(src);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * The file's text as UTF-8, or "" when it is missing or unreadable.
	 */
	public static String readFileToString(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * Writes text as UTF-8, appended or replacing the file; the folder is made when missing.
	 */
	public static void writeLine(File file, String text, boolean append) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file, append);
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Saves the bitmap as a JPEG of the given quality (0-100).
	 */
	public static boolean saveBitmap(File file, Bitmap bitmap, int quality) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
