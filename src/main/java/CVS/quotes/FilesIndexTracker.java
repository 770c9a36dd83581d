/*
 * Keeps a sorted set of file names and writes it to the server as files_index.xml whenever it has
 * changed. Names added before loadFiles runs are held in pendingFiles and merged once the saved
 * index is read. The repeating timer task and the application listener both call saveFilesIndex,
 * which writes only when the modified flag is set. Names are added from the current and saved file
 * trackers or from the server tracker, and the current and saved file trackers can also drive
 * removals.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Tracks the list of file names and saves them to files_index.xml.
 */
public class FilesIndexTracker extends LifecycleObject {
  /**
   * Dirty flag: addFile and removeFile set it when files actually changes, and saveFilesIndex
   * clears it only after a successful save.
   */
  private boolean modified = false;
  private boolean loaded = false;
  private SortedList files;
  /**
   * Holds names given to addFile before loaded is true, so they are not lost or overwritten by the
   * names loadFiles reads.
   */
  private SortedList pendingFiles;
  private SettingsManager store;
  private FilesIndexSaveTask saveTask;
  private FilesIndexListener listener;

  public FilesIndexTracker(SettingsManager store) {
    try {
      this.store = store;
      this.files = new SortedList(0);
      this.pendingFiles = new SortedList(0);
      this.saveTask = new FilesIndexSaveTask(this);
      // Fires first at 0 and then every 10000; each firing saves only if modified is set. Errors
      // here are reported rather than thrown, so construction always completes.
      TimerRegistry.getInstance().getGroup("Save files_index.xml to server").attachRepeating(this.saveTask, 0L, 10000L);
      this.listener = null;
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), " create filesIndexTracker");
    }
  }

  @Override
  public void release() {
    try {
      if (this.isReleased2()) {
        return;
      }
      this.files.release();
      this.pendingFiles.release();
      this.saveTask.cancelSafely();
      if (this.listener != null) {
        CVSApplication.getInstance().removeListener(this.listener);
        this.listener = null;
      }
      super.release();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), " release filesIndexTracker");
    }
  }

  public void loadFiles() {
    try {
      this.listener = new FilesIndexListener(this);
      CVSApplication.getInstance().addListener(this.listener);
      XmlNode node = this.store.readFile("files_index.xml");
      if (node != null) {
        Vector children = node.getChildren();
        if (children != null) {
          for (int idx = 0; idx < children.size(); idx++) {
            XmlNode file = (XmlNode) children.elementAt(idx);
            String name = file.getAttribute("name");
            this.files.add(name);
          }
        }
      }
      // loaded must be set before the pending names are replayed, otherwise addFile would put them
      // back into pendingFiles. Names read from the file do not set modified, but replayed names
      // that are new do.
      this.loaded = true;
      for (String name : (Iterable<String>) this.pendingFiles) {
        this.addFile(name);
      }
      this.pendingFiles.clear();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "load files from files_index.xml");
    }
  }

  final void saveFilesIndex() {
    try {
      // With nothing changed no save happens. If saveToServer throws, modified stays true and the
      // next timer tick tries again.
      if (this.modified) {
        XmlNode filesNode = new XmlNode("files");
        String timestamp = String.valueOf(System.currentTimeMillis());
        String userId = ServerAPI.getInstance().getSessionIdValue();
        filesNode.setAttribute("ts", timestamp);
        filesNode.setAttribute("user_id", userId);
        for (String fileName : (Iterable<String>) this.files) {
          XmlNode fileNode = new XmlNode("file");
          fileNode.setAttribute("name", fileName);
          filesNode.addChild(fileNode);
        }
        this.store.saveToServer("files_index.xml", filesNode);
        this.modified = false;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "get xml from filesIndexTracker");
    }
  }

  public void updateFromFilesTracker(FileTracker tracker) {
    try {
      // Compares the saved files_tracker.xml with the given tracker. Entries in categories 0, 1
      // and 2 count as present, and category 2 entries are also listed on their own. Every name in
      // the current tracker is added. A saved name is removed only if it is missing from the
      // current tracker and in neither category 2 list. Example: saved {a in 0, b in 2}, current
      // {c in 1}: c is added, a is removed, b is kept.
      XmlNode node = this.store.readFile("files_tracker.xml");
      FileTracker savedTracker = new FileTracker();
      savedTracker.load(node);
      SortedList savedFiles = new SortedList(0);
      SortedList savedRemovedFiles = new SortedList(0);
      for (String path : (Iterable<String>) savedTracker.getFiles((byte) 0)) {
        savedFiles.add(path);
      }
      for (String path : (Iterable<String>) savedTracker.getFiles((byte) 1)) {
        savedFiles.add(path);
      }
      for (String path : (Iterable<String>) savedTracker.getFiles((byte) 2)) {
        savedFiles.add(path);
        savedRemovedFiles.add(path);
      }
      SortedList trackerFiles = new SortedList(0);
      SortedList trackerRemovedFiles = new SortedList(0);
      for (String path : (Iterable<String>) tracker.getFiles((byte) 0)) {
        trackerFiles.add(path);
      }
      for (String path : (Iterable<String>) tracker.getFiles((byte) 1)) {
        trackerFiles.add(path);
      }
      for (String path : (Iterable<String>) tracker.getFiles((byte) 2)) {
        trackerFiles.add(path);
        trackerRemovedFiles.add(path);
      }
      for (String fileName : (Iterable<String>) trackerFiles) {
        this.addFile(fileName);
      }
      for (String fileName : (Iterable<String>) savedFiles) {
        if (!trackerFiles.contains(fileName) && !savedRemovedFiles.contains(fileName)
            && !trackerRemovedFiles.contains(fileName)) {
          this.removeFile(fileName);
        }
      }

      savedFiles.release();
      savedRemovedFiles.release();
      trackerFiles.release();
      trackerRemovedFiles.release();

    } catch (Throwable t) {
      ErrorReporter
          .report(t, this.getClass(), "update files in filesIndexTracker, from files_tracker.xml");
    }
  }

  public void updateFromServerTracker(FileTracker tracker) {
    try {
      SortedList savedFiles = new SortedList(0);
      // Only category 1 entries of the server tracker are used, and they are only added; nothing
      // is ever removed here.
      Iterator iterator = tracker.getFiles((byte) 1).iterator();
      while (iterator.hasNext()) {
        String path = (String) iterator.next();
        savedFiles.add(path);
      }
      for (String fileName : (Iterable<String>) savedFiles) {
        this.addFile(fileName);
      }
      savedFiles.release();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(),
          "update files in filesIndexTracker, from server_files_tracker.xml");
    }
  }

  public void addFile(String fileName) {
    try {
      // After loading, a name that is already present changes nothing and leaves modified as it
      // was, so repeated adds do not cause extra saves. Before loading, duplicates are also
      // skipped in pendingFiles.
      if (this.loaded) {
        if (!this.containsFile(fileName)) {
          this.files.add(fileName);
          this.modified = true;
        }
      } else {
        if (!this.pendingFiles.contains(fileName)) {
          this.pendingFiles.add(fileName);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "add file to filesIndexTracker");
    }
  }

  private void removeFile(String fileName) {
    try {
      if (this.containsFile(fileName)) {
        this.files.remove(fileName);
        this.modified = true;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "remove file from filesIndexTracker");
    }
  }

  private boolean containsFile(String fileName) {
    return this.files.contains(fileName);
  }
}
