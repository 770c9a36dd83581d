/*
 * Keeps one ServerConfig, loaded from an XML file in the settings folder, plus an override flag
 * stored as an attribute on that file's root. Loading happens once, when the singleton is built,
 * and only in devel or test builds; in other builds getConfig returns null and isOverridden
 * returns false. save writes the config and flag back to the file, and hands the write to a queued
 * task when it is called on the Swing event thread.
 */
package app.config;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

public class ServerConfigManager {

  private static String configFileName = "config_server_testing.xml";

  private static volatile ServerConfigManager instance = null;

  private boolean overrideEnabled;
  private ServerConfig config;

  private ServerConfigManager() {
    if (AppVersion.isDevelOrTest()) {
      // load config files
      config = load();
    }
  }

  public static ServerConfigManager getInstance() {
    if (instance == null) {
      // Double-checked locking: the volatile field makes the built instance visible to other
      // threads.
      synchronized (ServerConfigManager.class) {
        if (instance == null) {
          instance = new ServerConfigManager();
        }
      }
    }
    return instance;
  }

  public void setOverrideEnabled(boolean b) {
    overrideEnabled = b;
  }

  public static boolean isOverridden() {
    if (AppVersion.isDevelOrTest()) {
      return getInstance().overrideEnabled;
    }
    return false;
  }

  public ServerConfig getConfig() {
    if (AppVersion.isDevelOrTest()) {
      return config;
    }
    return null;
  }

  public void setConfig(ServerConfig config) {
    this.config = config;
  }

  private ServerConfig load() {
    // read xml file
    XmlFile xmlFile = new XmlFile(CVSApplication.getSettingsFolder() + configFileName);
    XmlNode root = xmlFile.load();

    // With no root, config stays null, which makes save return at once.
    if (root == null) {
      return null;
    }

    if (root.getAttribute("overrideQServerConfig") != null) {
      overrideEnabled = Boolean.valueOf(root.getAttribute("overrideQServerConfig"));
    }
    return new ServerConfig(root);
  }

  public void save() {
    if (config == null) {
      return;
    }
    // On the event thread the file is not written here; a ServerConfigSaveTask calls save again
    // from the default context's queue.
    if (SwingUtils.isOnEventThread()) {
      // save later from a queued task
      ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(new ServerConfigSaveTask(this));
    } else {
      try {
        // write config into xml
        XmlFile xmlFile = new XmlFile(CVSApplication.getSettingsFolder() + configFileName);
        XmlNode root = config.toElement();
        if (root != null) {
          root.setAttribute("overrideQServerConfig", String.valueOf(overrideEnabled));
        }
        xmlFile.save(root);
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass());
      }
    }
  }
}
