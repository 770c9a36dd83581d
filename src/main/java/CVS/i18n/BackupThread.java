package CVS.i18n;

import CVS.util.WorkerThread;

/**
 * Runs the backup of the resource files on a worker thread.
 */
class BackupThread extends WorkerThread {

  BackupThread(String name) {

    super(name);
  }

  /**
   * Runs off the event thread, so backupResources zips here directly.
   */
  @Override
  public void doWork() {

    LocalizedResources.backupResources();
  }
}
