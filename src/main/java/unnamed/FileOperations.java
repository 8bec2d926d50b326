/*
 * Wraps java.io.File so that path conversion, existence checks and length lookups go through one
 * replaceable object.
 */
package unnamed;

import java.io.File;

public class FileOperations {
    public boolean fileExists(File file) {
        return file.exists();
    }

    public File toFile(String path) {
        return new File(path);
    }

    public long getFileLength(File file) {
        return file.length();
    }
}
