/*
 * Passes byte events to FilesIndexTracker and starts an immediate save of the files index only
 * when the event value is 2.
 */
package CVS.quotes;

import CVS.ByteEventListener;

import java.util.Objects;

class FilesIndexListener implements ByteEventListener {
  final FilesIndexTracker owner;

  FilesIndexListener(FilesIndexTracker owner) {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void onEvent(byte event) {
    if (event == 2) {
      this.owner.saveFilesIndex();
    }
  }
}
