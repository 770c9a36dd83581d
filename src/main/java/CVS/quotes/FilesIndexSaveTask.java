/*
 * Timer task that asks its FilesIndexTracker to save the files index each time it fires. The
 * tracker writes only when something has changed.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class FilesIndexSaveTask extends ScheduledTask {
  final FilesIndexTracker owner;

  FilesIndexSaveTask(FilesIndexTracker owner) {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void execute() {
    this.owner.saveFilesIndex();
  }
}
