/*
 * Decodes any File source by wrapping it in a FileResource without reading its contents, ignoring
 * width, height and options.
 */
package unnamed;

import java.io.File;

public class FileDecoder implements ResourceDecoder {

    @Override
    public boolean handles(Object source, Options options) {
        // The casts assume the source is a File; any other type throws ClassCastException.
        return canDecode((File) source, options);
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        return decodeResource((File) source, width, height, options);
    }

    public boolean canDecode(File file, Options options) {
        return true;
    }

    public Resource decodeResource(File file, int width, int height, Options options) {
        return new FileResource(file);
    }
}
