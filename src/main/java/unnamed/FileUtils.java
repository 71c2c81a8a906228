/*
 * File helpers built on java.io: a flat copy of a folder, emptying a folder, and reading a whole
 * file. All of them share one chunked copy loop.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    /**
     * Copies the files of folder from into folder to, made if missing, and returns the copies'
     * paths. Subfolders are not copied.
     */
    public static List<String> listFilesIn(String from, String to) throws IOException {
        List<String> copies = new ArrayList<>();
        // listFiles returns null when from is missing or is not a folder; then nothing is copied
        // and to is not created.
        File[] files = new File(from).listFiles();
        if (files == null) {
            return copies;
        }
        File toDir = new File(to);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the first copy
        // throws FileNotFoundException.
        toDir.mkdirs();
        for (File file : files) {
            if (file.isFile()) {
                // The copy keeps the same name, so a file already in to with that name is
                // overwritten.
                File copy = new File(toDir, file.getName());
                // Try-with-resources closes both streams even when copying throws; the exception
                // then ends the whole call, and the files copied before it stay in place.
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(copy)) {
                    copy(in, out);
                }
                // A path is added only after its copy has completed.
                copies.add(copy.getAbsolutePath());
            }
        }
        return copies;
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void cleanUp(String dir) {
        // Every child is deleted but dir itself is kept; a missing dir does nothing.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                FileCleaner.delete(file);
            }
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer grows as bytes arrive, so the whole file ends up held in memory.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KiB chunks and writes only the count actually read; for example, 20000 bytes
        // go out as 8192, 8192 and then 3616.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
