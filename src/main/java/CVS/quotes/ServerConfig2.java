/*
 * Server settings whose default files are server.cvs and config_server.xml in the settings folder.
 * The one-argument constructor passes only a server file to ServerSettings.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.serverconfig.ServerSettings;

/**
 * Server settings read from server.cvs and config_server.xml.
 */
public class ServerConfig2 extends ServerSettings {
  private static final String DEFAULT_SERVER_FILE = CVSApplication.getSettingsFolder() + "server.cvs";

  private static final String DEFAULT_CONFIG_FILE = CVSApplication.getSettingsFolder() + "config_server.xml";

  /**
   * Use default server.cvs file.
   */
  public ServerConfig2() {
    super(DEFAULT_SERVER_FILE, DEFAULT_CONFIG_FILE);
  }

  public ServerConfig2(String serverFile) {
    super(serverFile);
  }
}
