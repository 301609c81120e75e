package com.lemon.faceu.openglfilter.gpuimage.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads effect resource packages (zip files): the list of files a package holds, grouped by the
 * folder each sits in, and extraction of those files into a folder.
 */
public class MResFileReaderBase {

    /**
     * One file of a package: its path inside the package and its size (-1 when the zip does not
     * say).
     */
    public static class FileItem {
        public String name;
        public long size;

        public FileItem(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    /**
     * Lists the files of the package read from in, keyed by their folder inside the package ("" for
     * the top level). Folders themselves are not listed.
     */
    public static Map<String, ArrayList<FileItem>> getFileListFromZip(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no package stream");
        }
        Map<String, ArrayList<FileItem>> files = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            String name = entry.getName();
            int slash = name.lastIndexOf('/');
            String folder = slash < 0 ? "" : name.substring(0, slash);
            ArrayList<FileItem> items = files.get(folder);
            if (items == null) {
                items = new ArrayList<>();
                files.put(folder, items);
            }
            items.add(new FileItem(name, entry.getSize()));
        }
        return files;
    }

    /**
     * Extracts the listed files of the package read from in below folder, keeping their paths.
     * Files not in the list, and paths that would leave folder, are not written.
     */
    public static void unzipToAFile(InputStream in, File folder, Map<String, ArrayList<FileItem>> files) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory() || !isListed(files, entry.getName())) {
                continue;
            }
            File target = new File(folder, entry.getName());
            if (!target.getCanonicalPath().startsWith(root)) {
                continue;
            }
            File parent = target.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                throw new IOException("can't create " + parent);
            }
            OutputStream out = new FileOutputStream(target);
            try {
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        }
    }

    private static boolean isListed(Map<String, ArrayList<FileItem>> files, String name) {
        int slash = name.lastIndexOf('/');
        ArrayList<FileItem> items = files.get(slash < 0 ? "" : name.substring(0, slash));
        if (items == null) {
            return false;
        }
        for (FileItem item : items) {
            if (item.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
