package com.quavovo.hsing.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Cache of files in one directory, limited in total size; the least recently used entries go
 * first. Value 0 of an entry is the file named by its key, so a cached work is at
 * directory/key; value i > 0 is key.i. A journal in the directory records each entry as DIRTY
 * (being written), CLEAN with its lengths, READ or REMOVE, and is read back by open.
 */
public final class DiskLruCache implements Closeable {

	private static final String JOURNAL = "journal";
	private static final String MAGIC = "hsing.DiskLruCache";
	private static final String VERSION = "1";
	private static final String CLEAN = "CLEAN";
	private static final String DIRTY = "DIRTY";
	private static final String REMOVE = "REMOVE";
	private static final String READ = "READ";
	/** Journal lines that no longer describe an entry, before the journal is rewritten. */
	private static final int REBUILD_THRESHOLD = 2000;

	private final File directory;
	private final File journalFile;
	private final File journalFileTmp;
	private final int appVersion;
	private final int valueCount;
	private final long maxSize;
	private long size;
	/** Access order: the first entry is the least recently used. */
	private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

	Writer journalWriter;
	int redundantOpCount;

	private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new DiskLruCacheThreadFactory(this));
	private final CleanupCallable cleanupCallable = new CleanupCallable(this);

	private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
		this.journalFile = new File(directory, JOURNAL);
		this.journalFileTmp = new File(directory, JOURNAL + ".tmp");
	}

	/**
	 * Opens the cache in directory, reading its journal when there is one. A journal written for
	 * another appVersion or valueCount starts the cache empty.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (maxSize <= 0 || valueCount <= 0) {
			throw new IllegalArgumentException("maxSize and valueCount must be positive");
		}
		DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
		if (cache.journalFile.exists()) {
			try {
				cache.readJournal();
				cache.processJournal();
				cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(cache.journalFile, true), StandardCharsets.US_ASCII));
				return cache;
			} catch (IOException e) {
				cache.lruEntries.clear();
				cache.size = 0;
				cache.journalFile.delete();
			}
		}
		directory.mkdirs();
		cache.rebuildJournal();
		return cache;
	}

	private void readJournal() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile),
				StandardCharsets.US_ASCII));
		try {
			if (!MAGIC.equals(reader.readLine()) || !VERSION.equals(reader.readLine())
					|| !String.valueOf(appVersion).equals(reader.readLine())
					|| !String.valueOf(valueCount).equals(reader.readLine()) || !"".equals(reader.readLine())) {
				throw new IOException("unexpected journal header");
			}
			int lines = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				readJournalLine(line);
				lines++;
			}
			redundantOpCount = lines - lruEntries.size();
		} finally {
			reader.close();
		}
	}

	private void readJournalLine(String line) throws IOException {
		String[] parts = line.split(" ");
		if (parts.length < 2) {
			throw new IOException("bad journal line: " + line);
		}
		String key = parts[1];
		if (REMOVE.equals(parts[0])) {
			lruEntries.remove(key);
			return;
		}
		Entry entry = lruEntries.get(key);
		if (entry == null) {
			entry = new Entry(key);
			lruEntries.put(key, entry);
		}
		if (CLEAN.equals(parts[0]) && parts.length == 2 + valueCount) {
			entry.readable = true;
			entry.currentEditor = null;
			for (int i = 0; i < valueCount; i++) {
				entry.lengths[i] = Long.parseLong(parts[2 + i]);
			}
		} else if (DIRTY.equals(parts[0]) && parts.length == 2) {
			entry.currentEditor = new Editor(entry);
		} else if (!(READ.equals(parts[0]) && parts.length == 2)) {
			throw new IOException("bad journal line: " + line);
		}
	}

	/**
	 * Counts the size of the clean entries and drops those left half written.
	 */
	private void processJournal() {
		journalFileTmp.delete();
		for (Iterator<Entry> it = lruEntries.values().iterator(); it.hasNext();) {
			Entry entry = it.next();
			if (entry.currentEditor == null) {
				for (int i = 0; i < valueCount; i++) {
					size += entry.lengths[i];
				}
			} else {
				entry.currentEditor = null;
				for (int i = 0; i < valueCount; i++) {
					entry.getCleanFile(i).delete();
					entry.getDirtyFile(i).delete();
				}
				it.remove();
			}
		}
	}

	/**
	 * Writes a journal holding only the current entries and replaces the old one with it.
	 */
	synchronized void rebuildJournal() throws IOException {
		if (journalWriter != null) {
			journalWriter.close();
		}
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp),
				StandardCharsets.US_ASCII));
		try {
			writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n\n");
			for (Entry entry : lruEntries.values()) {
				if (entry.currentEditor != null) {
					writer.write(DIRTY + " " + entry.key + "\n");
				} else {
					writer.write(CLEAN + " " + entry.key + entry.getLengths() + "\n");
				}
			}
		} finally {
			writer.close();
		}
		if (journalFile.exists() && !journalFile.delete()) {
			throw new IOException("cannot replace " + journalFile);
		}
		if (!journalFileTmp.renameTo(journalFile)) {
			throw new IOException("cannot rename " + journalFileTmp);
		}
		journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true),
				StandardCharsets.US_ASCII));
	}

	/**
	 * The entry's values as they were last committed, or null when there is none. The caller
	 * closes the snapshot's streams.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		Entry entry = lruEntries.get(key);
		if (entry == null || !entry.readable) {
			return null;
		}
		InputStream[] ins = new InputStream[valueCount];
		try {
			for (int i = 0; i < valueCount; i++) {
				ins[i] = new FileInputStream(entry.getCleanFile(i));
			}
		} catch (IOException e) {
			// A value file was deleted behind the cache's back.
			for (InputStream in : ins) {
				if (in != null) {
					in.close();
				}
			}
			return null;
		}
		redundantOpCount++;
		journalWriter.append(READ + " " + key + "\n");
		if (journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
		return new Snapshot(ins);
	}

	/**
	 * An editor for the entry, or null while another edit of it is open or when the key holds a
	 * space or line break.
	 */
	public synchronized Editor edit(String key) throws IOException {
		checkNotClosed();
		if (!isJournalSafe(key)) {
			return null;
		}
		Entry entry = lruEntries.get(key);
		if (entry == null) {
			entry = new Entry(key);
			lruEntries.put(key, entry);
		} else if (entry.currentEditor != null) {
			return null;
		}
		Editor editor = new Editor(entry);
		entry.currentEditor = editor;
		journalWriter.write(DIRTY + " " + key + "\n");
		journalWriter.flush();
		return editor;
	}

	private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
		Entry entry = editor.entry;
		if (entry.currentEditor != editor) {
			throw new IllegalStateException("edit already completed");
		}
		for (int i = 0; i < valueCount; i++) {
			File dirty = entry.getDirtyFile(i);
			if (success && dirty.exists()) {
				File clean = entry.getCleanFile(i);
				clean.delete();
				dirty.renameTo(clean);
				long length = clean.length();
				size = size - entry.lengths[i] + length;
				entry.lengths[i] = length;
			} else {
				dirty.delete();
			}
		}
		redundantOpCount++;
		entry.currentEditor = null;
		if (entry.readable || success) {
			entry.readable = true;
			journalWriter.write(CLEAN + " " + entry.key + entry.getLengths() + "\n");
		} else {
			lruEntries.remove(entry.key);
			journalWriter.write(REMOVE + " " + entry.key + "\n");
		}
		journalWriter.flush();
		if (size > maxSize || journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
	}

	/**
	 * Files already in the cache directory become entries, in the given order: pass them oldest
	 * first so the newest are used most recently. Value 0 of each is the file itself.
	 */
	public synchronized void addFiles(List<File> files) throws IOException {
		checkNotClosed();
		for (File file : files) {
			String key = file.getName();
			if (!directory.equals(file.getParentFile()) || lruEntries.containsKey(key) || !file.exists()
					|| !isJournalSafe(key)) {
				continue;
			}
			Entry entry = new Entry(key);
			entry.readable = true;
			entry.lengths[0] = file.length();
			size += entry.lengths[0];
			lruEntries.put(key, entry);
			journalWriter.write(CLEAN + " " + key + entry.getLengths() + "\n");
		}
		flush();
	}

	/**
	 * Drops the entry and deletes its files; false when there is no such clean entry.
	 */
	public synchronized boolean remove(String key) throws IOException {
		checkNotClosed();
		Entry entry = lruEntries.get(key);
		if (entry == null || entry.currentEditor != null) {
			return false;
		}
		for (int i = 0; i < valueCount; i++) {
			entry.getCleanFile(i).delete();
			size -= entry.lengths[i];
			entry.lengths[i] = 0;
		}
		redundantOpCount++;
		journalWriter.append(REMOVE + " " + key + "\n");
		lruEntries.remove(key);
		if (journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
		return true;
	}

	/**
	 * Removes least recently used entries until the size is within the limit.
	 */
	synchronized void trimToSize() throws IOException {
		while (size > maxSize) {
			String eldest = null;
			for (Entry entry : lruEntries.values()) {
				if (entry.currentEditor == null) {
					eldest = entry.key;
					break;
				}
			}
			if (eldest == null) {
				return;
			}
			remove(eldest);
		}
	}

	/**
	 * True once the journal holds many lines that no longer describe an entry.
	 */
	boolean journalRebuildRequired() {
		return redundantOpCount >= REBUILD_THRESHOLD && redundantOpCount >= lruEntries.size();
	}

	/**
	 * Total bytes of the committed values.
	 */
	public synchronized long size() {
		return size;
	}

	public synchronized boolean isClosed() {
		return journalWriter == null;
	}

	public synchronized void flush() throws IOException {
		checkNotClosed();
		trimToSize();
		journalWriter.flush();
	}

	/**
	 * Open edits are aborted; the files stay for the next open.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (journalWriter == null) {
			return;
		}
		for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
			if (entry.currentEditor != null) {
				entry.currentEditor.abort();
			}
		}
		trimToSize();
		journalWriter.close();
		journalWriter = null;
	}

	/**
	 * Closes the cache and deletes everything in its directory.
	 */
	public void delete() throws IOException {
		close();
		deleteContents(directory);
	}

	private static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			if (!file.delete()) {
				throw new IOException("cannot delete " + file);
			}
		}
	}

	private static boolean isJournalSafe(String key) {
		return key.indexOf(' ') < 0 && key.indexOf('\n') < 0 && key.indexOf('\r') < 0;
	}

	private void checkNotClosed() {
		if (journalWriter == null) {
			throw new IllegalStateException("cache is closed");
		}
	}

	/**
	 * The values of an entry at the time of get.
	 */
	public final class Snapshot implements Closeable {
		private final InputStream[] ins;

		Snapshot(InputStream[] ins) {
			this.ins = ins;
		}

		public InputStream getInputStream(int index) {
			return ins[index];
		}

		@Override
		public void close() throws IOException {
			for (InputStream in : ins) {
				in.close();
			}
		}
	}

	/**
	 * Writes new values of an entry; nothing is visible until commit.
	 */
	public final class Editor {
		final Entry entry;

		Editor(Entry entry) {
			this.entry = entry;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			directory.mkdirs();
			return new FileOutputStream(entry.getDirtyFile(index));
		}

		public void commit() throws IOException {
			completeEdit(this, true);
		}

		public void abort() throws IOException {
			completeEdit(this, false);
		}
	}

	private final class Entry {
		final String key;
		final long[] lengths = new long[valueCount];
		boolean readable;
		Editor currentEditor;

		Entry(String key) {
			this.key = key;
		}

		String getLengths() {
			StringBuilder text = new StringBuilder();
			for (long length : lengths) {
				text.append(' ').append(length);
			}
			return text.toString();
		}

		File getCleanFile(int index) {
			return new File(directory, index == 0 ? key : key + "." + index);
		}

		File getDirtyFile(int index) {
			return new File(directory, (index == 0 ? key : key + "." + index) + ".tmp");
		}
	}
}
