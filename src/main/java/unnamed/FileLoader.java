/*
 * Turns a File model into an open handle through a pluggable FileOpener. A factory holds one
 * opener and builds FileLoaders around it. Each loader wraps a File in LoadData with a
 * FileDataFetcher, which opens the file in loadData, keeps what it opened, and hands it back to
 * the opener in cleanup. The two nested factories fix the opener to a FileInputStream or a
 * read-only ParcelFileDescriptor, and getDataClass reports which of the two it is.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileLoader implements ModelLoader {
   public final FileLoader.FileOpener opener;

   public FileLoader(FileLoader.FileOpener opener) {
      this.opener = opener;
   }

   /**
    * Casts the model to File, so a model of any other type fails with ClassCastException instead
    * of being skipped.
    */
   public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
      return this.buildLoadDataForFile((File)model, width, height, options);
   }

   public ModelLoader.LoadData buildLoadDataForFile(File model, int width, int height, Options options) {
      // The key wraps the File itself, and each request gets a fresh fetcher, so every load owns
      // its own data field.
      return new ModelLoader.LoadData(new ObjectKey(model), new FileLoader.FileDataFetcher(model, this.opener));
   }

   /**
    * Casts the same way as buildLoadData; every File is then accepted because handlesFile always
    * returns true.
    */
   public boolean handles(Object model) {
      return this.handlesFile((File)model);
   }

   public boolean handlesFile(File model) {
      return true;
   }

   public static final class FileDataFetcher implements DataFetcher {
      /**
       * Holds what the opener returned so cleanup can close it; it stays null when opening failed,
       * which makes cleanup do nothing.
       */
      public Object data;
      public final File file;
      public final FileLoader.FileOpener opener;

      public FileDataFetcher(File file, FileLoader.FileOpener opener) {
         this.file = file;
         this.opener = opener;
      }

      public void cancel() {
      }

      /**
       * An IOException from close is swallowed, so cleanup never throws.
       */
      public void cleanup() {
         Object data = this.data;
         if (data != null) {
            try {
               this.opener.close(data);
            } catch (IOException e) {
            }
         }
      }

      public Class getDataClass() {
         return this.opener.getDataClass();
      }

      public DataSource getDataSource() {
         return DataSource.LOCAL;
      }

      /**
       * Opens the file on the calling thread and reports either the opened data or the
       * FileNotFoundException through the callback, never both.
       */
      public void loadData(Priority priority, DataFetcher.DataCallback callback) {
         try {
            Object data = this.opener.open(this.file);
            this.data = data;
            callback.onDataReady(data);
         } catch (FileNotFoundException e) {
            if (Log.isLoggable("FileLoader", Log.DEBUG)) {
            }

            callback.onLoadFailed(e);
         }
      }
   }

   /**
    * Decides what kind of handle a File becomes; open and close must work on the same type, and
    * getDataClass must name that type.
    */
   public interface FileOpener {
      Class getDataClass();
      void close(Object data) throws IOException;
      Object open(File file) throws FileNotFoundException;
   }

   public static class InputStreamFactory extends FileLoader.FileLoaderFactory {
      public InputStreamFactory() {
         super(new FileLoader.FileOpener() {
            public Class getDataClass() {
               return InputStream.class;
            }

            // Bridges the Object signature of the interface to the typed overload below; data from
            // a different opener would fail the cast.
            public void close(Object data) throws IOException {
               close((InputStream) data);
            }

            public void close(InputStream stream) throws IOException {
               stream.close();
            }

            public InputStream open(File file) throws FileNotFoundException {
               return new FileInputStream(file);
            }
         });
      }
   }

   public static class ParcelFileDescriptorFactory extends FileLoader.FileLoaderFactory {
      public ParcelFileDescriptorFactory() {
         super(new FileLoader.FileOpener() {
            public Class getDataClass() {
               return ParcelFileDescriptor.class;
            }

            public void close(Object data) throws IOException {
               close((ParcelFileDescriptor) data);
            }

            public void close(ParcelFileDescriptor fileDescriptor) throws IOException {
               fileDescriptor.close();
            }

            public ParcelFileDescriptor open(File file) throws FileNotFoundException {
               return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
         });
      }
   }

   /**
    * Shares one opener with every loader it builds; the MultiModelLoaderFactory passed to build is
    * not consulted.
    */
   public abstract static class FileLoaderFactory implements ModelLoaderFactory {
      public final FileLoader.FileOpener opener;

      public FileLoaderFactory(FileLoader.FileOpener opener) {
         this.opener = opener;
      }

      public final ModelLoader build(MultiModelLoaderFactory multiFactory) {
         return new FileLoader(this.opener);
      }
   }
}
