package app.log;

import java.io.File;

/**
 * A page file of a LogBuffer in the temp folder, with the number of entries dumped into it.
 */
class LogFile {
  private final File file;
  private int entryCount;

  LogFile(LogBuffer owner, String name) {
    this.file = new File(System.getProperty("java.io.tmpdir"), name);
  }

  File getFile() {
    return file;
  }

  int getEntryCount() {
    return entryCount;
  }

  void setEntryCount(int entryCount) {
    this.entryCount = entryCount;
  }

  void delete() {
    file.delete();
  }

  @Override
  public String toString() {
    return file.getPath();
  }
}
