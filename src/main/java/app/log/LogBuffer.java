package app.log;

import CVS.LifecycleObject;
import CVS.collections.Queue2;
import CVS.cache.XmlNodeInterner;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

/**
 * Transient storage for a set of logs. Behaves like a queue.
 */

class LogBuffer extends LifecycleObject {
  private LogEntryConverter entryConverter = new LogEntryConverter();

  // pending entries
  private Queue2 pending = new Queue2();

  // overflow entries
  private volatile Queue2 overflow = null;

  // paged entries
  private Queue2 fileQueue = new Queue2();

  // serial of temp file name
  private int fileCounter = 0;

  // total count of buffered entries
  private volatile int entryCount = 0;

  // MAX_ENTRY_COUNT_PER_BUFFER  - pending buffer capacity
  private static final int MAX_ENTRY_COUNT_PER_BUFFER = 10000;

  // MAX_PAGE_COUNT - cap of the queue for serialized(paged) buffer files
  private static final int MAX_PAGE_COUNT = 300;

  public LogBuffer() {

  }

  /**
   * Release local resources.
   */
  @Override
  public synchronized void release() {
    if (isReleased2()) {
      return;
    }
    // release pages
    LogFile file = null;
    while ((file = (LogFile) fileQueue.pop()) != null) {
      file.delete();
    }
    fileQueue.destroy();

    // release overflow
    if (overflow != null) {
      overflow.destroy();
      overflow = null;
    }

    // release pending buffer
    pending.destroy();
    entryCount = 0;

    // release child objects
    entryConverter.release();
    super.release();
  }

  /**
   * Add a new log into the buffer.
   */
  public synchronized void add(LogEntry entry) {
    // Entries fill pending up to MAX_ENTRY_COUNT_PER_BUFFER (10000), then go to overflow. When
    // overflow is full, it is written to a page file before the new entry is added. Read order is
    // therefore pending, then pages oldest first, then overflow.
    if (overflow != null) {
      // enqueue when an overflow bucket existed
      if (overflow.size() >= MAX_ENTRY_COUNT_PER_BUFFER) {
        // dump current buffer if reach capacity limit
        LogFile file = newTempFile();

        // contain page count
        if (fileQueue.size() >= MAX_PAGE_COUNT) {
          // discard oldest page and logs
          long startTime = System.currentTimeMillis();

          // With 300 pages already queued, the oldest page and its entries are dropped so disk use
          // stays bounded.
          LogFile oldFile = (LogFile) fileQueue.pop();
          int count = oldFile.getEntryCount();
          oldFile.delete();
          log("LOGS - discard the " + count + " entries from file " + oldFile);

          // Uses the count stored on the page; the floor at zero keeps the total from going
          // negative.
          entryCount = Math.max(0, entryCount - count);
          long endTime = System.currentTimeMillis();
          System.err.println("discard the file " + oldFile + " took " + (endTime - startTime) + "ms");
        }

        // The count must be taken before dumpToFile, because dumping pops every entry out of
        // overflow.
        file.setEntryCount(overflow.size());
        dumpToFile(file.getFile(), overflow);
        fileQueue.push(file);
      }
      // After a dump, the same overflow queue is reused empty and takes the new entry.
      overflow.push(entry);
    } else if (pending.size() >= MAX_ENTRY_COUNT_PER_BUFFER) {
      // create new overflow bucket
      overflow = new Queue2();
      overflow.push(entry);
    } else {
      pending.push(entry);
    }
    entryCount++;
  }

  /**
   * Make sure there are some entries in the pending queue
   */
  private void refillQueue() {
    try {
      // Pages are loaded only while pending is empty. A page that yields no entries is still
      // deleted, and the loop moves on to the next page.
      while ((pending.size() == 0) && (fileQueue.size() > 0)) {
        // populate queue if dumped files not empty
        LogFile file = (LogFile) fileQueue.pop();
        loadFromFile(file.getFile(), pending);
        file.delete();
      }

      // With no pages left, the total is recomputed from the two queues. This clears any drift
      // left by dropped or unreadable pages.
      if (fileQueue.size() == 0) {
        // make sure buffer count at all time
        entryCount = pending.size();
        if (overflow != null) {
          entryCount += overflow.size();
        }
      }

      // Overflow holds the newest entries, so it is moved into pending only after every page has
      // been drained.
      if ((pending.size() == 0) && (overflow != null)) {
        // transfer an overflow when queue goes empty
        transferEntries(overflow, pending);
        overflow.destroy();
        overflow = null;
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Logs - populate empty queue");
    }
  }

  /**
   * Get a pending entry without removing it from the buffer.
   */
  public synchronized LogEntry pollEntry() {
    LogEntry entry = (LogEntry) pending.peek();
    if (entry == null) {
      // for the case of queue goes empty
      refillQueue();
      entry = (LogEntry) pending.peek();
    }
    return entry;
  }

  /**
   * Get a pending entry and remove it from the buffer.
   */
  public synchronized LogEntry takeEntry() {
    LogEntry entry = (LogEntry) pending.pop();
    if (entry == null) {
      // for the case of queue goes empty
      refillQueue();
      entry = (LogEntry) pending.pop();
    }

    if (entry != null) {
      // A null result with a non-zero count means the count drifted, so it is reset to zero.
      entryCount--;
    } else if (entryCount > 0) {
      // reset size to zero when buffer is empty
      entryCount = 0;
      log("LOGS - reset size to zero");
    }

    // - returns NULL when the logs are completely empty
    return entry;
  }

  /**
   * Get current size of this buffer.
   */
  public synchronized int size() {
    return entryCount;
  }

  /**
   * Transfer all log entries in src into dest
   */
  private void transferEntries(Queue2 src, Queue2 dest) {
    try {
      LogEntry entry = null;
      while ((entry = (LogEntry) src.pop()) != null) {
        dest.push(entry);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Logs - transfer entries");
    }
  }

  /**
   * Create a new temp file
   */
  private LogFile newTempFile() {
    // create file name
    StringBuilder buf = StringBuilderPool.borrow();
    buf.append("tmplogs_");
    // Pads the counter to three digits: 7 gives tmplogs_007.tmp and 42 gives tmplogs_042.tmp. From
    // 100 upward there is no padding, and the counter never resets here.
    if (fileCounter < 10) {
      buf.append('0');
    }
    if (fileCounter < 100) {
      buf.append('0');
    }

    buf.append(fileCounter);

    fileCounter++;
    buf.append(".tmp");

    // return LogFile object
    String name = buf.toString();
    StringBuilderPool.recycle(buf);
    return new LogFile(this, name);
  }

  /**
   * Dump the given queue to the file.
   */
  private void dumpToFile(File file, Queue2 queue) {
    log("LOGS - dump to file: " + file);
    XmlNodeInterner interner = new XmlNodeInterner();
    try {
      // write all entries to a single file on the disk
      XmlNode bucket = new XmlNode("logs");
      LogEntry entry = null;
      while ((entry = (LogEntry) queue.pop()) != null) {
        XmlNode element = entryConverter.toElement(entry);
        bucket.addChild(interner.intern(element));
      }

      // write to disk file
      XmlFile xmlFile = new XmlFile(file.getPath());
      xmlFile.save(bucket);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Logs - dump to file: " + file);
    }
    // Runs whether or not the dump failed. A failed dump may already have popped entries, which
    // are then lost.
    interner.release();
  }

  /**
   * Load log entries from the given file.
   */
  private void loadFromFile(File file, Queue2 queue) {
    log("LOGS - load from file: " + file);
    XmlNodeInterner interner = new XmlNodeInterner();
    try {
      XmlFile xmlFile = new XmlFile(file.getPath());
      XmlNode bucket = xmlFile.load();

      if ((bucket != null) && (bucket.getChildCount() > 0)) {
        for (XmlNode child : (Vector<XmlNode>) bucket.getChildren()) {
          // Falls back to the parsed child when the interner has no match.
          XmlNode interned = interner.lookup(child);
          if (interned == null) {
            interned = child;
          }

          LogEntry entry = entryConverter.fromElement(interned);
          if (entry != null) {
            queue.push(entry);
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Logs - load from file: " + file);
    }
    interner.release();
  }

  // for trace use
  private void log(String str) {
    EventReporter.report(str, getClass(), LogDestination.LOCAL);
  }

}
