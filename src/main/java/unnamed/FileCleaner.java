/*
 * Deletes a tree depth first, removing children before their folder, because File.delete does
 * nothing to a folder that is not empty.
 */
package unnamed;

import java.io.File;

public final class FileCleaner {
    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
