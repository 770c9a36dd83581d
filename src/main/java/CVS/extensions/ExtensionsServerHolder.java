/*
 * Reference-counted singleton that owns the extensions bridge server. The first getInstance builds
 * and starts a server on the configured "Extensions API port", and each later call only raises the
 * count. releaseInstance lowers it, and the server is stopped when the count returns to zero.
 */
package CVS.extensions;

import CVS.GeneralSettings;

import ws.bridge.IWSServer;
import ws.bridge.WSServerFactory;

public class ExtensionsServerHolder
{
  private static ExtensionsServerHolder instance = null;
  private static int refCount = 0;
  
  private IWSServer server;
  private boolean stopped;
  
  ExtensionsLogger logger;
  private ExtensionsServerHandler handler;
  
  private ExtensionsServerHolder()
  {

    WSServerFactory factory = WSServerFactory.getInstance();
    int port = (int) GeneralSettings.getInstance().getValue("Extensions API port");
    this.server = factory.createServer(new ExtensionsServerDescriptor(this, port));

    this.handler = new ExtensionsServerHandler(this, server);
    logger = new ExtensionsLogger(this);

    // The handler is passed twice, once as interrogator and once as observer.
    this.server.init(this.handler, this.handler, logger);
    this.server.start();

  }
  
  private void shutdown() {
    // The stopped flag turns a second shutdown into a no-op.
    if (stopped) return;
    stopped = true;
    this.server.stop();
    this.server = null;
    logger = null;
  }

  public static ExtensionsServerHolder getInstance()
  {
    synchronized (ExtensionsServerHolder.class) {
      if (instance == null) {
        instance = new ExtensionsServerHolder();
      }
      refCount++;
      return instance;
    }
  }
 
  public static void releaseInstance(ExtensionsServerHolder instance) {
    synchronized (ExtensionsServerHolder.class)
    {
      if (instance == null) {
        return;
      }
      if (ExtensionsServerHolder.instance == null) {
        return;
      }
      // Handles from an earlier instance that has already shut down are ignored, so they cannot
      // lower the current count; two getInstance calls need two releases before shutdown.
      if (instance != ExtensionsServerHolder.instance) {
        return;
      }
      
      refCount--;
      if (refCount == 0) {
        ExtensionsServerHolder.instance.shutdown();
        ExtensionsServerHolder.instance = null;
      }
    }
  }
  
  public IWSServer getServer() {
    return server;
  }
}
