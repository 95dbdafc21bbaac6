/*
 * Keeps downloaded works in a DiskLruCache on the friends-song directory, capped at 200 MiB. The
 * single instance opens the cache when created. addFile copies a finished file into a new entry,
 * while clearCache and trimCacheAsync hand ClearCacheTask and TrimCacheTask to a short-task
 * executor. Every change to diskLruCache happens under lock. trimCache acts only while a marker
 * file under the song directory is absent, deleting the oldest works beyond the cap and then
 * reopening the cache.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.quavovo.hsing.cache.TaskExecutors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorksCache {
	
	/**
	 * 200 MiB is 209,715,200 bytes; it is both the cache limit and the free space needed before
	 * the cache is opened.
	 */
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 200;
	
	private static final File worksDir = new File(ApiUrls.friendsSongDir);
	private static final File baseDir = new File(ApiUrls.songDir);
	/**
	 * A marker file, not a directory: its presence records that trimCache has already run.
	 */
	private static final File lruDir = new File(baseDir, "disk_lru_cache");
	
	DiskLruCache diskLruCache;
	final Object lock = new Object();
	/**
	 * Set true by ClearCacheTask while the cache is recreated; initDiskCache sets it false under
	 * lock and wakes any thread waiting on lock.
	 */
	boolean initializing = true;
	
	private static volatile WorksCache instance;
	
	private WorksCache() {
		initDiskCache();
	}
	
	public static WorksCache getInstance() {
		if (instance == null) {
			synchronized (WorksCache.class) {
				if (instance == null) {
					instance = new WorksCache();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Opens the cache only when none is open and the volume has more than 200 MiB free; otherwise
	 * diskLruCache stays as it was, and addFile returns false while it is null. Initialization
	 * always ends with waiters notified, even if opening failed.
	 */
	public void initDiskCache() {
		synchronized (lock) {
			// Set up disk cache
			if (diskLruCache == null || diskLruCache.isClosed()) {
				if (worksDir != null) {
					if (!worksDir.exists()) {
						worksDir.mkdirs();
					}
					final long usableSpace = getUsableSpace(worksDir);
					if (usableSpace > DISK_CACHE_SIZE) {
						try {
							diskLruCache = DiskLruCache.open(worksDir, 1, 1, DISK_CACHE_SIZE);
							Log.d("WorksCache", "Disk cache initialized");
						} catch (final IOException e) {
							Log.e("WorksCache", "initDiskCache - " + e);
						}
					}
				}
			}
			initializing = false;
			lock.notifyAll();
		}
	}

	public boolean addFile(File file) {
		boolean result = false;
		if (file != null) {
			if (file.exists()) {
				String fileName = file.getName();
				String key = null;
				// A key is derived only from names containing .temp: song.hsing.temp gives the key
				// song.hsing.
				if (fileName.contains(".temp")) {
					key = fileName.replace(".temp", "");
				}
				synchronized (lock) {
					// Add to disk cache
					if (diskLruCache != null) {
						OutputStream out = null;
						try {
							final DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
							// An existing entry is left as it is and the method returns false;
							// closing the snapshot stream releases it.
							if (snapshot == null) {
								final DiskLruCache.Editor editor = diskLruCache.edit(key);
								if (editor != null) {
									out = editor.newOutputStream(0);
									// copyFileToStream closes out, which flushes the buffered
									// bytes before commit makes the entry visible; if the copy
									// fails, abort drops the partial entry.
									if (copyFileToStream(file, out)) {
										editor.commit();
										result = true;
									} else {
										editor.abort();
									}
								}
								flush();
							} else {
								snapshot.getInputStream(0).close();
							}
						} catch (final IOException e) {
							Log.e("WorksCache", "addBitmapToCache - " + e);
						} catch (Exception e) {
							Log.e("WorksCache", "addBitmapToCache - " + e);
						} finally {
							try {
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
							}
						}
					} else {
						return false;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Copies one byte at a time through buffers and returns true only after the whole file was
	 * read. Closing the buffered output also closes the passed stream.
	 */
	private static boolean copyFileToStream(File file, OutputStream out) {
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
			bufferedOutputStream = new BufferedOutputStream(out);
			int byteToWrite;
			while ((byteToWrite = bufferedInputStream.read()) != -1) {
				bufferedOutputStream.write(byteToWrite);
			}
			return true;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}

	public void clearCache() {
		TaskExecutors.getInstance().executeShort(new ClearCacheTask(this));
	}
	
	/**
	 * Flushes the disk cache associated with this object. Note that this includes disk access so this should not be executed on the main/UI thread.
	 */
	public void flush() {
		synchronized (lock) {
			if (diskLruCache != null) {
				try {
					diskLruCache.flush();
					Log.d("WorksCache", "Disk cache flushed");
				} catch (final IOException e) {
					Log.e("WorksCache", "flush - " + e);
				}
			}
		}
	}

	/**
	 * Closes the disk cache associated with this object. Note that this includes disk access so this should not be executed on the main/UI thread.
	 */
	public void closeCache() {
		synchronized (lock) {
			if (diskLruCache != null) {
				try {
					if (!diskLruCache.isClosed()) {
						diskLruCache.close();
						diskLruCache = null;
						Log.d("WorksCache", "Disk cache closed");
					}
				} catch (IOException e) {
					Log.e("WorksCache", "close - " + e);
				}
			}
		}
	}

	public String getCacheSizeText() {
		return diskLruCache != null ? formatSize(diskLruCache.size()) : null;
	}
	
	/**
	 * Divides by 1048576, so the value is treated as bytes: 5242880 gives 5.00M.
	 */
	public static String formatSize(long sizeKilo) {
		final DecimalFormat df = new DecimalFormat("0.00");
		final String text = df.format(sizeKilo / 1048576.0) + "M";
		return text;
	}

	private static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}
	
	public void trimCacheAsync() {
		TaskExecutors.getInstance().executeShort(new TrimCacheTask(this));
	}
	
	final void trimCache() {
		// 是否已经做过trim了
		if (worksDir.exists() && !lruDir.exists()) {
			try {
				lruDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			return;
		}
		// 大于200M开始进行删除

		File[] fs = worksDir.listFiles(new HsingFileFilter());
		if (fs.length == 0) {
			return;
		}
		ArrayList<File> list = new ArrayList<File>();
		for (File f : fs) {
			list.add(f);
		}
		// Newest first. Files are kept until the running total reaches the cap, and the file that
		// crosses it is still kept: with 150M, 80M and 30M from newest to oldest, the first two
		// are kept (230M) and the 30M file is deleted.
		Collections.sort(list, new DescendingModifiedComparator());
		ArrayList<File> KeepFiles = new ArrayList<File>();
		long curSize = 0;
		for (File f : list) {
			if (curSize >= DISK_CACHE_SIZE) {
				break;
			}
			curSize += f.length();
			KeepFiles.add(f);
		}
		list.removeAll(KeepFiles);
		
		//delete files
		for (File f : list) {
			if (f.exists()) {
				f.delete();
			}
		}
		
		// Kept files go to addFiles oldest first, and the cache is then closed and reopened.
		Collections.sort(KeepFiles, new AscendingModifiedComparator());
		
		synchronized (lock) {
			if (diskLruCache != null) {
				try {
					diskLruCache.addFiles(KeepFiles);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		closeCache();
		initDiskCache();
	}
	
	private static class DescendingModifiedComparator implements Comparator {

	    public int compare(Object arg0, Object arg1) {
	        return compareLastModifiedDescending((File) arg0, (File) arg1);
	    }
	    
	    public int compareLastModifiedDescending(File obj1, File obj2) {
	        // Equal times compare as 0, and an older file sorts after a newer one.
	        return (obj1.lastModified() == obj2.lastModified() ) ? 0 : (obj1.lastModified() < obj2.lastModified() ) ? 1 : -1;
	    }
	}
	
	private static class AscendingModifiedComparator implements Comparator {

	    public int compare(Object arg0, Object arg1) {
	        return compareLastModified((File) arg0, (File) arg1);
	    }
	    
	    public int compareLastModified(File obj1, File obj2) {
	        return (obj1.lastModified() == obj2.lastModified() ) ? 0 : (obj1.lastModified() < obj2.lastModified() ) ? -1 : 1;
	    }
	}
	
	private static class HsingFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			return pathname.getName().endsWith(".hsing");
		}
	}
	
}
