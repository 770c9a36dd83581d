package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Loads files from server.
 */
public class ServerFileLoader extends LifecycleObject {
  /** status */
  private LoadState2 loadState;
  
  /** details of the file to load */
  private LoadKey key;

  // -------------------------------------------
  // Service
  // -------------------------------------------

  public ServerFileLoader(LoadKey key) {
    this.key = key;

    loadState = LoadState2.NOT_LOADED;
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }

    // After release the key is null, so a later load() would pass null to loadFile.
    key = null;
    
    super.release();
  }

  // -------------------------------------------
  // Act
  // -------------------------------------------

  /**
   * Load the file from server.
   * @return the loaded file, or null
   */
  public XmlNode load() {
    XmlNode xc = null;

    try {
      // load from server
      ServiceLocator ml = ServiceLocator.getInstance();
      // First attempt. Only a null result leads to the wait and the second attempt below.
      xc = ml.loadFile(key);
      if (xc == null) {
        long start = System.currentTimeMillis();

        // wait at most one minute
        while (ml.isReady()) {
          Thread.sleep(100);
          if ((System.currentTimeMillis() - start) > 60000) {
            break;
          }
        }

        xc = ml.loadFile(key);
        if (xc != null) {
          loadState = LoadState2.LOAD_SUCCEDED;
          return xc;
        }

        // here if still cannot load file

        if (! ml.hasAccessRights()) {
          // Missing access rights always end as LOAD_FAILED with a null result.
          loadState = LoadState2.LOAD_FAILED;
          return xc;
        }

        if (! ml.isReady()) {
          loadState = LoadState2.LOAD_SUCCEDED;
          return xc;
        }

        loadState = LoadState2.LOAD_FAILED;
        return xc;
      }
      else {
        loadState = LoadState2.LOAD_SUCCEDED;
      }
    }
    catch(Throwable t) {
      // On a Throwable, loadState keeps its previous value and whatever was loaded so far is
      // returned.
      ErrorReporter.report(t, getClass(), "SRV - server file loader");
    }

    return xc;
  }

  // ------------------------------------------
  // Queries
  // ------------------------------------------

  public LoadState2 getLoadState() {
    return loadState;
  }
}
