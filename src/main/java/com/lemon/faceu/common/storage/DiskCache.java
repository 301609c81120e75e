package com.lemon.faceu.common.storage;

import com.lemon.faceu.sdk.cache.FileCache;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A FileCache in one folder: each entry is a file named by its key, written to a temporary file
 * first and renamed into place when committed. Once the folder holds more than maxBytes, the
 * entries read or written longest ago are deleted. A folder written under another version is
 * emptied when the cache is opened.
 */
public class DiskCache implements FileCache {

    private static final String TAG = "DiskCache";
    static final String VERSION_FILE = ".version";
    static final String TEMP_SUFFIX = ".tmp";

    final File dir;
    final long maxBytes;

    public DiskCache(String dir, int maxBytes, int version) throws IOException {
        this.dir = new File(dir);
        this.maxBytes = maxBytes;
        if (!this.dir.isDirectory() && !this.dir.mkdirs()) {
            throw new IOException("cannot create cache folder " + dir);
        }
        checkVersion(version);
    }

    private void checkVersion(int version) throws IOException {
        File versionFile = new File(dir, VERSION_FILE);
        String stored = null;
        if (versionFile.isFile()) {
            InputStream in = new FileInputStream(versionFile);
            try {
                byte[] bytes = new byte[(int) versionFile.length()];
                int read = in.read(bytes);
                stored = new String(bytes, 0, Math.max(read, 0), "UTF-8").trim();
            } finally {
                StringUtils.closeQuietly(in);
            }
        }
        if (String.valueOf(version).equals(stored)) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        OutputStream out = new FileOutputStream(versionFile);
        try {
            out.write(String.valueOf(version).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    @Override
    public synchronized InputStream getInputStream(String key, long[] sizeOut) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            file.setLastModified(System.currentTimeMillis());
            if (sizeOut != null && sizeOut.length > 0) {
                sizeOut[0] = file.length();
            }
            return in;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream(String key) throws IOException {
        // the folder may have gone with a cleared cache (settings' clear cache removes its parent)
        dir.mkdirs();
        File temp = File.createTempFile("entry", TEMP_SUFFIX, dir);
        return new EntryOutputStream(key, temp);
    }

    @Override
    public void completeOutput(OutputStream output, boolean success) throws IOException {
        if (output == null) {
            return;
        }
        output.close();
        if (!(output instanceof EntryOutputStream)) {
            return;
        }
        EntryOutputStream entry = (EntryOutputStream) output;
        if (!success) {
            entry.temp.delete();
            return;
        }
        synchronized (this) {
            File target = new File(dir, entry.key);
            if (target.exists() && !target.delete() || !entry.temp.renameTo(target)) {
                entry.temp.delete();
                throw new IOException("cannot commit cache entry " + entry.key);
            }
            trimToSize();
        }
    }

    @Override
    public synchronized boolean remove(String key) {
        return new File(dir, key).delete();
    }

    private void trimToSize() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            if (isEntry(file)) {
                total += file.length();
            }
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxBytes) {
                break;
            }
            if (isEntry(file)) {
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                    Logger.i(TAG, "evicted %s", file.getName());
                }
            }
        }
    }

    private static boolean isEntry(File file) {
        return file.isFile() && !file.getName().equals(VERSION_FILE) && !file.getName().endsWith(TEMP_SUFFIX);
    }

    /**
     * The stream of one entry being written, remembering where it goes.
     */
    static class EntryOutputStream extends FileOutputStream {
        final String key;
        final File temp;

        EntryOutputStream(String key, File temp) throws FileNotFoundException {
            super(temp);
            this.key = key;
            this.temp = temp;
        }
    }
}
