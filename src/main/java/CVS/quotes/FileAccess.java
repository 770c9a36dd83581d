package CVS.quotes;

import java.io.File;

/**
 * Reserves access to file.
 */
public class FileAccess {
  /** true if access for read */
  private boolean readable;

  /** true if access for writing */
  private boolean writable;

  /**
   * the file, null when none is available.
   */
  private File file;

  /**
   * @param forReading true for read access
   * @param forWriting true for write access
   */
  public FileAccess(boolean forReading, boolean forWriting) {
    // The two flags are independent. Both may be false.
    writable = forWriting;
    readable = forReading;

    file = null;
  }

  /**
   * Access to a folder of its own only (a settings export): the files go under its "saved"
   * subfolder, as under the settings folder.
   */
  public FileAccess(File folder) {
    this(false, false);
    file = folder;
  }

  // ----------------------------
  // Queries
  // ----------------------------

  public boolean isReadable() {
    return readable;
  }

  public boolean isWritable() {
    return writable;
  }

  public boolean hasFile() {
    return (file != null);
  }

  public File getFile() {
    return file;
  }
}
