/*
 * Keeps one process-wide set of automated trading rules and one TrailingStopTracker per source
 * type and series. Every tracker gets the same RuleSet object and the same IndicatorChartListener,
 * so edits made in showSettings reach all trackers at once. start and stop attach and detach
 * sources on the tracker for their key. The rules are loaded from and saved as
 * automated_trading.xml, either through the server API or in local folders.
 */
package CVS.ui.rules;

import CVS.CVSApplication;
import CVS.collections.NullSafeHashtable;
import CVS.quotes.FileAccess;
import CVS.quotes.LoadKey;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.io.File;

public class AutomatedTradingManager {
  /**
   * Created eagerly; the constructor is private, so this is the only instance.
   */
  private static AutomatedTradingManager instance = new AutomatedTradingManager();
  private RuleSet settings = new RuleSet();
  /**
   * Maps the key from trackerKey to its tracker; entries are never removed, so a later start on
   * the same key reuses the tracker.
   */
  private NullSafeHashtable trackers = new NullSafeHashtable();
  private IndicatorChartListener pointListener = new IndicatorChartListener(this);

  private AutomatedTradingManager() {
  }

  public static AutomatedTradingManager getInstance() {
    return instance;
  }

  public void start(TrailingStopSource s) {
    // A source without a series gets no tracker at all.
    if (s.getSeries() == null) return;
    TrailingStopTracker t;
    // Lookup and insert happen under one lock, so two concurrent starts for the same key end up
    // sharing one tracker.
    synchronized (trackers) {
      t = (TrailingStopTracker) trackers.get(trackerKey(s));
      if (t == null) {
        t = new TrailingStopTracker(settings);
        t.addPointListener(pointListener);
        trackers.put(trackerKey(s), t);
      }
    }
    t.attach(s);
  }

  public void stop(final TrailingStopSource s) {
    if (s.getSeries() == null) return;
    TrailingStopTracker t = (TrailingStopTracker) trackers.get(trackerKey(s));
    if (t != null) {
      t.detach(s);
    }
  }

  /**
   * Joins the type name and the series' string form with an underscore, so sources of one type on
   * one series share a tracker.
   */
  private String trackerKey(TrailingStopSource s) {
    return s.getTypeName() + "_" + s.getSeries();
  }

  public void showSettings(Component c) {
    RuleListPanel panel = new RuleListPanel(settings);
    panel.showPopupTitled(c, "Automated Trading System Properties", true);
    // copyFrom changes the existing RuleSet in place rather than replacing it, which keeps the
    // reference every tracker already holds valid.
    if (panel.isConfirmed()) {
      settings.copyFrom(panel.buildRuleSet());
    }
  }

  public void loadSettings(boolean forOrderEntry) {
    // true reads the rules from the server setting; false reads the file under the working
    // folder's settings directory.
    if (forOrderEntry) {
      LoadKey key = new LoadKey("automated_trading.xml", false, true);
      XmlNode n = ServerAPI.getInstance().readSetting(key);
      settings.loadFrom(n);
    } else {
      StringBuffer file = new StringBuffer();
      file.append(CVSApplication.getWorkingFolder());
      file.append("settings");
      file.append(File.separatorChar);
      file.append("automated_trading.xml");
      XmlNode n = new XmlFile(file.toString(), true).load();
      settings.loadFrom(n);
    }
  }

  /**
   * Each access flag selects one destination independently, so zero to three copies are written.
   * All three writes share one try block, so the first failure skips the remaining ones and is
   * reported rather than thrown.
   */
  public void saveSettings(FileAccess access) {
    try {
      if (access.isReadable()) {
        LoadKey key = new LoadKey("automated_trading.xml", false, true);
        ServerAPI.getInstance().writeSetting(key, settings.toElement());
      }

      if (access.isWritable()) {
        StringBuffer file = new StringBuffer();
        file.append(CVSApplication.getWorkingFolder());
        file.append("settings");
        file.append(File.separatorChar);
        file.append("automated_trading.xml");
        new XmlFile(file.toString(), true).saveWithRetry(settings.toElement(), true);
      }

      if (access.hasFile()) {
        StringBuffer file = new StringBuffer();
        file.append(access.getFile().getAbsolutePath());
        file.append(File.separatorChar);
        file.append("automated_trading.xml");
        new XmlFile(file.toString(), true).saveWithRetry(settings.toElement(), true);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OE -automated trading - save");
    }
  }
}
