/*
 * QueueFile subclass that adds nothing beyond passing the file to its constructor.
 */
package unnamed;

import java.io.File;

public class FileQueue extends QueueFile
{
  public FileQueue(File file) {
	  super(file);
  }
}
