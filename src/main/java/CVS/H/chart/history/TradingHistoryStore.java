/*
 * Stores and reloads trading-run history as XML files in a folder tree under the working folder:
 * trading_dumps, then algo id, algo name, run mode (realtime or backtest) and version. save()
 * creates that tree for a key, writes one file per kind of data through its codec and records the
 * key in an in-memory index. The load methods find the same folder and decode one file each,
 * returning null when the folder is missing or the file yields no node. The index is built once,
 * when the singleton is first created, by scanning the tree for recent dumps that hold chart or
 * position data.
 */
package CVS.H.chart.history;

import CVS.CVSApplication;
import CVS.algo.RunInfo;
import CVS.algo.RunMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.H.order.bridge.PositionsSet;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.DebugLogger;
import CVS.util.Timestamps;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

/**
 * Central access point for persisted history of trading runs (backtests
 * and real-time runs).
 */
public class TradingHistoryStore
{
  /**
   * volatile lets the double-checked creation in getInstance hand a fully constructed store to
   * other threads.
   */
  private static volatile TradingHistoryStore instance = null;
  /**
   * Keys of known runs; save() adds to it while holding this object's lock.
   */
  private ObjectList index;

  /**
   * Get the singleton store.
   */
  public static TradingHistoryStore getInstance()
  {
    // Unlocked fast path once the store exists. The second check inside the lock stops two threads
    // that both saw null from each building a store.
    if (instance == null)
    {
      synchronized (TradingHistoryStore.class)
      {
        if (instance == null)
        {
          instance = new TradingHistoryStore();
        }
      }
    }
    return instance;
  }

  /**
   * constructor for singleton
   */
  private TradingHistoryStore()
  {
    // Scans the disk at construction, so the first getInstance() call pays for a full folder scan.
    index = buildIndex();
  }

  /**
   * Delete a history record and everything in it. Return true if it was found.
   */
  public boolean delete(HistoryKey key)
  {
    // Returns false without touching the disk when any level of the key's folder path is missing.
    File dumpFolder = findDumpDir(key);
    if (dumpFolder == null)
    {
      return false;
    }
    FileUtils2.deleteFolder(dumpFolder);
    return true;
  }

  /**
   * Save data about a strategy run to the history store.
   */
  public void save(HistoryKey key,
                   RunInfo runInfo,
                   ChartSeries chartSeries,
                   IndicatorList indicators,
                   PositionsSet positions,
                   LabelList labels)
  {
    // A null folder means some level could not be created, so nothing is written and the key is
    // not indexed.
    File dumpFolder = createDumpDir(key);
    if (dumpFolder == null)
    {
      return;
    }

    // Each writer skips its file when the codec yields no element, so a folder can end up with
    // only some of the five files.
    writeDescriptor(dumpFolder, runInfo);
    writePositions(dumpFolder, positions);
    writeIndicators(dumpFolder, indicators);
    writeChart(dumpFolder, chartSeries);
    writeLabels(dumpFolder, labels);

    synchronized (this)
    {
      // indexOfEqual compares by equality, so saving the same key twice leaves a single index
      // entry.
      int index2 = index.indexOfEqual(key);
      if (index2 < 0)
      {
        index.add(key);
      }
    }
  }

  /**
   * Get descriptor data for the key
   */
  public RunInfo loadDescriptor(HistoryKey key)
  {
    // Each load method follows these same steps with its own file name and codec.
    File dumpFolder = findDumpDir(key);
    if (dumpFolder == null)
    {
      return null;
    }
    return readDescriptor(dumpFolder);
  }

  /**
   * Get chart history data for the key
   */
  public ChartSeries loadChart(HistoryKey key)
  {
    File dumpFolder = findDumpDir(key);
    if (dumpFolder == null)
    {
      return null;
    }
    return readChart(dumpFolder);
  }

  /**
   * Get chart indicator data for the key
   */
  public IndicatorList loadIndicators(HistoryKey key)
  {
    File dumpFolder = findDumpDir(key);
    if (dumpFolder == null)
    {
      return null;
    }
    return readIndicators(dumpFolder);
  }

  /**
   * Get chart label data for the key
   */
  public LabelList loadLabels(HistoryKey key)
  {
    File dumpFolder = findDumpDir(key);
    if (dumpFolder == null)
    {
      return null;
    }
    return readLabels(dumpFolder);
  }

  /**
   * Get positions data for the key
   */
  public PositionsSet loadPositions(HistoryKey key)
  {
    File dumpFolder = findDumpDir(key);
    if (dumpFolder == null)
    {
      return null;
    }
    return readPositions(dumpFolder);
  }

  /**
   * Create folder in file system.
   */
  private File createDumpDir(HistoryKey key)
  {
    File dumpFolder = new File(CVSApplication.getWorkingFolder() + "trading_dumps");
    // mkdir() returns false when the folder already exists, so isDirectory() is checked too. This
    // level fails only when neither holds, for example when a plain file of that name is in the
    // way.
    if (!dumpFolder.mkdir() && !dumpFolder.isDirectory())
    {
      DebugLogger.log("TAG - history API - cannot create folder: " + dumpFolder);
      return null;
    }
    dumpFolder = new File(dumpFolder, key.getAlgoId());
    if (!dumpFolder.mkdir() && !dumpFolder.isDirectory())
    {
      DebugLogger.log("TAG - history API - cannot create folder: " + dumpFolder);
      return null;
    }
    dumpFolder = new File(dumpFolder, key.getAlgoName());
    if (!dumpFolder.mkdir() && !dumpFolder.isDirectory())
    {
      DebugLogger.log("TAG - history API - cannot create folder: " + dumpFolder);
      return null;
    }
    // Any mode other than REALTIME is stored under backtest.
    String dirName = key.getMode() == RunMode.REALTIME ? "realtime"
                                                       : "backtest";
    dumpFolder = new File(dumpFolder, dirName);
    if (!dumpFolder.mkdir() && !dumpFolder.isDirectory())
    {
      DebugLogger.log("TAG - history API - cannot create folder: " + dumpFolder);
      return null;
    }

    // The version string becomes the leaf folder name; buildIndex later parses this name as a
    // timestamp to decide whether the dump is recent.
    dumpFolder = new File(dumpFolder, key.getVersion());
    if (!dumpFolder.mkdir() && !dumpFolder.isDirectory())
    {
      DebugLogger.log("TAG - history API - cannot create folder: " + dumpFolder);
      return null;
    }
    return dumpFolder;
  }

  /**
   * Find a folder in the file system.
   */
  private File findDumpDir(HistoryKey key)
  {
    File dumpFolder = new File(CVSApplication.getWorkingFolder() + "trading_dumps");
    // Each level is checked with exists(), so a lookup stops at the first missing level and
    // creates nothing.
    if (!dumpFolder.exists())
    {
      return null;
    }
    dumpFolder = new File(dumpFolder, key.getAlgoId());
    if (!dumpFolder.exists())
    {
      return null;
    }
    dumpFolder = new File(dumpFolder, key.getAlgoName());
    if (!dumpFolder.exists())
    {
      return null;
    }
    String dirName = key.getMode() == RunMode.REALTIME ? "realtime"
                                                       : "backtest";
    dumpFolder = new File(dumpFolder, dirName);
    if (!dumpFolder.exists())
    {
      return null;
    }

    dumpFolder = new File(dumpFolder, key.getVersion());
    if (!dumpFolder.exists())
    {
      return null;
    }
    return dumpFolder;
  }

  /**
   * Write data to history directory.
   */
  private void writeDescriptor(File dumpDir,
                             RunInfo runInfo)
  {
    XmlNode element = DescriptorCodec.getInstance()
        .toElement(runInfo);
    if (element != null)
    {
      XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
          + "descriptor.xml");
      // All five writers follow this pattern: encode to an XML node, then save it under a fixed
      // file name in the dump folder.
      xmlFile.saveWithRetry(element, true);
    }
  }

  /**
   * Read data from history directory.
   */
  private RunInfo readDescriptor(File dumpDir)
  {
    XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
        + "descriptor.xml");
    // When load() yields no node, null is returned and the codec is not called.
    XmlNode element = xmlFile.load();
    if (element != null)
    {
      return DescriptorCodec.getInstance()
          .fromElement(element);
    }
    else
    {
      return null;
    }
  }

  /**
   * Write data to history directory.
   */
  private void writeChart(File dumpDir,
                          ChartSeries series)
  {
    XmlNode element = ChartSerializer.getInstance()
        .toElement(series);
    if (element != null)
    {
      XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
          + "chart.xml");
      xmlFile.saveWithRetry(element, true);
    }
  }

  /**
   * Read data from history directory.
   */
  private ChartSeries readChart(File dumpDir)
  {
    XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
        + "chart.xml");
    XmlNode element = xmlFile.load();
    if (element != null)
    {
      return ChartSerializer.getInstance()
          .fromElement(element);
    }
    else
    {
      return null;
    }
  }

  /**
   * Write data to history directory.
   */
  private void writeIndicators(File dumpDir,
                               IndicatorList indicators)
  {
    XmlNode element = IndicatorCodec.getInstance()
        .toElement(indicators);
    if (element != null)
    {
      XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
          + "indicators.xml");
      xmlFile.saveWithRetry(element, true);
    }
  }

  /**
   * Read data from history directory.
   */
  private IndicatorList readIndicators(File dumpDir)
  {
    XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
        + "indicators.xml");
    XmlNode element = xmlFile.load();
    if (element != null)
    {
      return IndicatorCodec.getInstance()
          .fromElement(element);
    }
    else
    {
      return null;
    }
  }

  /**
   * Write data to history directory.
   */
  private void writeLabels(File labelDir,
                           LabelList labels)
  {
    XmlNode element = LabelCodec.getInstance()
        .toElement(labels);
    if (element != null)
    {
      XmlFile xmlFile = new XmlFile(labelDir.getPath() + XmlFile.SEPARATOR
          + "labels.xml");
      xmlFile.saveWithRetry(element, true);
    }
  }

  /**
   * Read data from history directory.
   */
  private LabelList readLabels(File labelDir)
  {
    XmlFile xmlFile = new XmlFile(labelDir.getPath() + XmlFile.SEPARATOR
        + "labels.xml");
    XmlNode element = xmlFile.load();
    if (element != null)
    {
      return LabelCodec.getInstance()
          .fromElement(element);
    }
    else
    {
      return null;
    }
  }

  /**
   * Write data to history directory.
   */
  private void writePositions(File dumpDir,
                              PositionsSet positions)
  {
    XmlNode element = PositionXml.getInstance()
        .toXml(positions);
    if (element != null)
    {
      XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
          + "positions.xml");
      xmlFile.saveWithRetry(element, true);
    }
  }

  /**
   * Read data from history directory.
   */
  private PositionsSet readPositions(File dumpDir)
  {
    XmlFile xmlFile = new XmlFile(dumpDir.getPath() + XmlFile.SEPARATOR
        + "positions.xml");
    XmlNode element = xmlFile.load();
    if (element != null)
    {
      return PositionXml.getInstance()
          .fromXml(element);
    }
    else
    {
      return null;
    }
  }

  /**
   * Return the contents of the index.
   */
  public ObjectListView getIndexInfo()
  {
    // Callers get a view rather than the list itself.
    return index.getView();
  }

  /**
   * Scan the dump folder and build the index of stored runs.
   */
  private ObjectList buildIndex()
  {
    ObjectList result = new ObjectList();
    try
    {
      File dumpFolder = new File(CVSApplication.getWorkingFolder() + "trading_dumps");
      // A missing dump folder gives an empty index, not an error.
      if (!dumpFolder.exists() || !dumpFolder.isDirectory())
      {
        return result;
      }

      // listFiles() returns null when a folder cannot be listed; null and empty listings are
      // skipped here and at every deeper level.
      File[] algos = dumpFolder.listFiles();
      if (algos != null && algos.length > 0)
      {
        scanSymbols(algos, result);
      }
    }
    catch (Throwable e)
    {
      // Any failure during the scan is reported, and the keys collected before it are still
      // returned.
      ErrorReporter.report(e, getClass(), "TAG - scan the dump history");
    }
    return result;
  }

  /**
   * Add contents of a set of algo id folders to the index.
   */
  private void scanSymbols(File[] symbols,
                           ObjectList newIndex)
  {
    // Walks the algo id folders under trading_dumps; plain files are skipped here and at each
    // deeper level.
    for (File algo : symbols)
    {
      if (algo.isDirectory())
      {
        File[] modes = algo.listFiles();
        if (modes != null && modes.length > 0)
        {
          scanIntervals(algo.getName(), modes, newIndex);
        }
      }
    }
  }

  /**
   * Add contents of a set of algo name folders to the index.
   */
  private void scanIntervals(String algoId,
                             File[] intervals,
                             ObjectList newIndex)
  {
    // Each entry here is an algo name folder inside one algo id folder.
    for (File interval : intervals)
    {
      if (interval.isDirectory())
      {
        File[] periods = interval.listFiles();
        if (periods != null && periods.length > 0)
        {
          scanPeriods(algoId, interval.getName(), periods, newIndex);
        }
      }
    }
  }

  /**
   * Add contents of a set of run mode folders to the index.
   */
  private void scanPeriods(String algoId,
                           String algoName,
                           File[] periods,
                           ObjectList newIndex)
  {
    for (File period : periods)
    {
      if (period.isDirectory())
      {
        RunMode runMode;
        // Only the two mode folder names that createDumpDir writes are indexed; any other folder
        // is skipped.
        if (period.getName()
            .equals("realtime"))
        {
          runMode = RunMode.REALTIME;
        }
        else if (period.getName()
            .equals("backtest"))
        {
          runMode = RunMode.BACKTEST;
        }
        else
        {
          continue;
        }
        File[] dumps = period.listFiles();
        if (dumps != null && dumps.length > 0)
        {
          scanDumps(algoId, algoName, runMode, dumps, newIndex);
        }
      }
    }
  }

  /**
   * Add each recent dump folder holding a chart or positions file to the index.
   */
  private void scanDumps(String algoId,
                         String algoName,
                         RunMode runMode,
                         File[] files,
                         ObjectList newIndex)
  {
    for (File dumpFolder : files)
    {
      // The dump folder name must parse as a timestamp from the last year for the dump to be
      // indexed.
      if (!dumpFolder.isDirectory() || !isRecent(dumpFolder.getName()))
      {
        continue;
      }
      File[] dumpFiles = dumpFolder.listFiles();
      if (dumpFiles != null && dumpFiles.length > 0)
      {
        boolean allFound = false;
        for (File file : dumpFiles)
        {
          String fileName = file.getName();
          // Either file is enough to index the dump; a folder holding only the descriptor,
          // indicators or labels is not indexed.
          if (fileName.equals("chart.xml")
              || fileName.equals("positions.xml"))
          {
            allFound = true;
            break;
          }
        }

        if (allFound)
        {
          // The key is rebuilt from the folder names, with the dump folder name as its version.
          newIndex.add(new HistoryKey(algoId, algoName, runMode, dumpFolder.getName()));
        }
      }
    }
  }

  /**
   * Return true if the dump was stored within the last year.
   */
  private boolean isRecent(String dateStored)
  {
    // 365 days, which is 31,536,000,000 ms; leap days are not counted.
    long yearMs = 1000L * 60 * 60 * 24 * 365;
    long storeTime = Timestamps.parseCompactTimestamp(dateStored);
    // Example: a dump stored 400 days ago gives a difference of 34,560,000,000 ms, more than
    // yearMs, so it is left out. A stored time later than now gives a negative difference and
    // counts as recent.
    if (System.currentTimeMillis() - storeTime < yearMs)
    {
      return true;
    }
    return false;
  }
}
