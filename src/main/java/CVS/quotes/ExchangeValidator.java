/*
 * Runs one connection for checking exchange market data and reports its state to registered
 * listeners. isEnabled decides once whether the feature is on: it checks provisioning and, if the
 * feature is present, calls loadSettings, which fills both the settings and the enabled flag.
 * connect logs in with those settings and sets the status to ONLINE on success.
 * ExchangeValidatorListener later writes the package-level status field and calls
 * notifyStatusListeners when the session connects or drops. close releases the connection and the
 * listener list.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.cqg.nonoe.validation.CqgExchangeValidator;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.util.DebugLogger;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

/**
 * External system - exchange market data validator
 */
public class ExchangeValidator {
   // ------------------------------------------------------------------------+
   // data
   private ObjectList listeners;
   /**
    * Null means not yet decided; once set to TRUE or FALSE, no shown code sets it back to null.
    */
   private volatile Boolean enabled;
   /**
    * Makes close run its cleanup only once.
    */
   private boolean closed;
   /**
    * Package-level so ExchangeValidatorListener can update it from session events.
    */
   ConnectionStatus status;
   CqgExchangeValidator connection;
   private ExchangeValidationSettings settings;
   
   // lock data
   private Object enabledLock = new Object();
   /**
    * Makes connect run one call at a time, so only one connection object is built and one login
    * runs.
    */
   private Object connectLock = new Object();
   
   // ------------------------------------------------------------------------+
   // initialization
   ExchangeValidator() {
      // Starting OFFLINE lets the first connect try to log in.
      this.status = ConnectionStatus.OFFLINE;
      this.listeners = new ObjectList(1);
   }
   
   // ------------------------------------------------------------------------+
   // stuff
   void close() {
      if (this.closed) {
         return;
      }
      // release the connection
      if (this.connection != null) {
         this.connection.release();
      }
      // release listeners
      this.listeners.release();
      // cleared
      this.closed = true;      
   }
   
   // ------------------------------------------------------------------------+
   // settings
   public boolean isEnabled() {
      if (this.enabled == null) {
         synchronized (this.enabledLock) {
            // double check lock; enabled is volatile and written after settings...
            if (this.enabled == null) {
               // Without this feature, settings are never loaded and the validator stays disabled.
               boolean enabledByProvisioning = Provisioning.getInstance().hasFeature(3458764513820557312L);
               DebugLogger.archiveLog("EXTExchangeValidator.isEnabled(); enabled in provisioning:"+enabledByProvisioning);
               // check provisioning
               if (enabledByProvisioning) {
                  // load settings
                  try {
                     loadSettings();
                  } catch (Throwable thex) {
                     DebugLogger.archiveLog("EXTExchangeValidator.isEnabled(); exception whille loading settings;");
                     DebugLogger.logThrowable(thex);
                  }
                  // loadSettings can throw before it sets the flag; forcing FALSE here keeps
                  // isEnabled from loading again on every call.
                  if (this.enabled == null) {
                     this.enabled = Boolean.FALSE;
                  }
                  DebugLogger.archiveLog("EXTExchangeValidator.isEnabled(); settings loaded; enabled:"+this.enabled);
               } else {
                  this.enabled = Boolean.FALSE;
               }
            }
         }
      }
      return this.enabled;
      
   }
   
   public ConnectionStatus getStatus() {
      return this.status;
   }
   public void addStatusListener(ConnectionStatusListener listener) {
      this.listeners.add(listener);
   }
   public void removeStatusListener(ConnectionStatusListener listener) {
      this.listeners.removeIdentity(listener);
   }
   /**
    * Listeners are called in the order they were added, and each gets the current status.
    */
   final void notifyStatusListeners() {
      for (int i=0; i<this.listeners.size(); ++i) {
         ConnectionStatusListener listener = (ConnectionStatusListener)this.listeners.get(i);
         listener.onConnectionStatusChanged(this.status);
      }
   }
   /**
    * Null until connect has created the connection.
    */
   public DataSetAccess getSession() {
      if (this.connection != null) {
         return this.connection.getMarketDataSource();
      }
      return null;
   }
   public void connect() {
      synchronized (this.connectLock) {
         // Only an OFFLINE validator logs in; calls made while ONLINE do nothing. A failed login
         // leaves it OFFLINE, so the next connect tries again.
         if (this.status == ConnectionStatus.OFFLINE) {
            DebugLogger.archiveLog("EXTExchangeValidator: connecting;");
            // The connection and its listener are built once and reused on retries, so the
            // listener is never added twice.
            if (this.connection == null) {
               this.connection = new CqgExchangeValidator();
               // listener
               ExchangeValidatorListener listener = new ExchangeValidatorListener(this);
               this.connection.addListener(listener);
            }
            try {
               if (this.connection.login(this.settings)) {
                  this.status = ConnectionStatus.ONLINE;
                  notifyStatusListeners();
                  DebugLogger.archiveLog("EXTExchangeValidator: connected succesfully;");
               } else {
                  DebugLogger.archiveLog("EXTExchangeValidator: connection failed;");
               }
            } catch (SessionException se) {
               // After a SessionException the status stays OFFLINE and no listener is notified.
               se.printStackTrace();
            }
         }
      }
   }
   /**
    * Loads connection settings from the local file or the server,
    * or creates default settings
    */
   private void loadSettings() {
      XmlNode xml = null;
      try {
         xml = new XmlFile(CVSApplication.getWorkingFolder()+"settings"+File.separator+"ext_market_data_validation_settings.xml").load();
      } catch (Exception exioe) {
         exioe.printStackTrace();        
      }
      // The server copy is read only when the local file is missing or fails to load.
      if (xml == null) {
         try {
            xml = ServerAPI.getInstance().readSetting("ext_market_data_validation_settings.xml", false);
         }catch(Exception exioe) {
            exioe.printStackTrace();
         }
      }
      
      if (xml != null) {
         DebugLogger.archiveLog("EXTExchangeValidator.loadSettings(): settings XML loaded succefulluy");
         // load settings
         this.settings = ExchangeValidationSettings.fromXml(xml.getChild("extExchangeValidationSetting"));
         // read settings
         String value = xml.getAttribute("isEnabled");
         // A missing or empty attribute disables validation. Boolean.valueOf gives TRUE only for
         // "true" in any case, so a value such as "yes" also gives FALSE.
         if (value != null && !value.equals("")) {
            try {
               this.enabled = Boolean.valueOf(value);
            } catch (Throwable thex) {
               DebugLogger.logThrowable(thex);
               this.enabled = Boolean.FALSE;
            }
         } else {
            this.enabled = Boolean.FALSE;            
         }
      } else {
         // With no XML from either place, built-in settings are used and validation is on. The
         // username joins the firm id and user name with a hyphen.
         DebugLogger.archiveLog("EXTExchangeValidator.loadSettings(): create default settings");
         this.settings = new ExchangeValidationSettings();
         this.settings.provider = FeedSource.CQG;
         this.settings.server = "nwtfix.gateway.example";
         this.settings.port = 6912;
         this.settings.senderSubId = "NWT";
         this.settings.firmId = "CQG_Gateway";
         this.settings.username = ServerAPI.getInstance().getFirmId()+"-"+ServerAPI.getInstance().getUserName();
         this.settings.password = ServerAPI.getInstance().getUserName();
         this.enabled = Boolean.TRUE;
      }
   }
}
