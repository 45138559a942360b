/*
 * Stand-in for the outside library com.snatik:storage (not served by any registry). It does the
 * real file work with java.io and android.os: the external storage root, free space by StatFs,
 * listing a folder or every file below it, sizes of files and folders, deleting, and moving by
 * rename (or by copy and delete when the rename fails, e.g. across volumes). It holds only the
 * members this app calls; it does not use the Storage Access Framework.
 */
package com.snatik.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.snatik.storage.helpers.SizeUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Storage {

    /** The context is not needed for plain file work. */
    public Storage(Context context) {
    }

    /** Absolute path of the primary external storage root. */
    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Bytes available to the app on the volume holding dir, in the given unit; 0 if unknown. */
    public long getFreeSpace(String dir, SizeUnit sizeUnit) {
        try {
            StatFs statFs = new StatFs(dir);
            return statFs.getAvailableBytes() / sizeUnit.inBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws this when the path does not exist or can't be read.
            return 0L;
        }
    }

    /** The entries of a folder (files and folders), or null if path is not a readable folder. */
    public List<File> getFiles(String dir) {
        File[] entries = new File(dir).listFiles();
        if (entries == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(entries));
    }

    /** Every file (not folder) below dir, at any depth; empty if there is none. */
    public List<File> getNestedFiles(String dir) {
        List<File> out = new ArrayList<>();
        collectFiles(new File(dir), out, new HashSet<String>());
        return out;
    }

    private static void collectFiles(File folder, List<File> out, Set<String> seenFolders) {
        // Guards against symbolic links that lead back up the tree.
        try {
            if (!seenFolders.add(folder.getCanonicalPath())) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        File[] entries = folder.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                collectFiles(entry, out, seenFolders);
            } else {
                out.add(entry);
            }
        }
    }

    /** A File for the path. */
    public File getFile(String path) {
        return new File(path);
    }

    /** Size of a file, or of everything inside a folder, in the given unit. */
    public double getSize(File file, SizeUnit sizeUnit) {
        return (double) sizeInBytes(file) / (double) sizeUnit.inBytes();
    }

    /** Size of a file or folder as text for people, e.g. "512 B", "1.50 KB", "3.25 MB". */
    public String getReadableSize(File file) {
        long bytes = sizeInBytes(file);
        if (bytes < SizeUnit.KB.inBytes()) {
            return bytes + " B";
        }
        SizeUnit unit = SizeUnit.KB;
        if (bytes >= SizeUnit.GB.inBytes()) {
            unit = SizeUnit.GB;
        } else if (bytes >= SizeUnit.MB.inBytes()) {
            unit = SizeUnit.MB;
        }
        return String.format(Locale.getDefault(), "%.2f %s", (double) bytes / unit.inBytes(), unit.name());
    }

    private static long sizeInBytes(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        List<File> files = new ArrayList<>();
        collectFiles(file, files, new HashSet<String>());
        long total = 0L;
        for (File each : files) {
            total += each.length();
        }
        return total;
    }

    /** Deletes the file (or empty folder) at path. */
    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Moves a file or folder to toPath: a rename when the file system allows it, otherwise a copy
     * followed by deleting the source. Returns false if it could not be done.
     */
    public boolean move(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        if (from.renameTo(to)) {
            return true;
        }
        boolean targetExisted = to.exists();
        try {
            copyAll(from, to);
        } catch (IOException e) {
            // Leaves no half-written copy behind; the source is untouched.
            if (!targetExisted) {
                deleteAll(to);
            }
            return false;
        }
        return deleteAll(from);
    }

    private static void copyAll(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("Can't create " + to);
            }
            File[] entries = from.listFiles();
            if (entries == null) {
                throw new IOException("Can't list " + from);
            }
            for (File entry : entries) {
                copyAll(entry, new File(to, entry.getName()));
            }
            return;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        to.setLastModified(from.lastModified());
    }

    private static boolean deleteAll(File file) {
        File[] entries = file.isDirectory() ? file.listFiles() : null;
        if (entries != null) {
            for (File entry : entries) {
                deleteAll(entry);
            }
        }
        return file.delete();
    }
}
