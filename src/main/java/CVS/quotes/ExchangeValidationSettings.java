package CVS.quotes;

import CVS.order.text.OeDefaults;
import CVS.order.FeedSource;
import CVS.util.Crypt;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * External system exchange validation settings -holder class
 */
public class ExchangeValidationSettings {
   // --- initialization data --- 
   public FeedSource provider;
   public String server;
   public int port;
   public String username;
   public String password;
   public String firmId;
   public String senderSubId;

   /**
    * Creates settings from xml node
    * @param xml
    * @return new settings instance if xml is valid or null when xml is null
    */
   static public ExchangeValidationSettings fromXml(final XmlNode xml) {
      if (xml != null) {
         try {
            // create instance
            ExchangeValidationSettings settings = new ExchangeValidationSettings();
            // init instance
            settings.provider = OeDefaults.BuySellCodec.parseFeedSource(xml.getAttribute("provider"));
            settings.server = xml.getAttribute("server");
            settings.port = Integer.parseInt(xml.getAttribute("port"));
            settings.firmId = xml.getAttribute("firmId");
            settings.senderSubId = xml.getAttribute("senderSubId");
            settings.username = xml.getChild("username").getValue();
            String passwordEncoded = xml.getChild("password").getValue();
            String passwordEncrypted = xml.getChild("password").getAttribute("ie");
            // decrypt if necessary
            boolean isEncrypted = true;
            if (passwordEncrypted != null && !passwordEncrypted.equalsIgnoreCase("")) {
               try {
                  isEncrypted = Boolean.valueOf(passwordEncrypted);
               } catch(Exception ex) {
                  // ignore exception = not boolean
               }
            }
            // check flag and decode password
            if (isEncrypted) {
               settings.password = (new Crypt()).decrypt("DECRYPTION_KEY_PLACEHOLDER", passwordEncoded);
            } else {
               // Stored as given when "ie" reads false.
               settings.password = passwordEncoded;
            }
            // return settings instance
            return settings;
         } catch (Throwable thex) {
            DebugLogger.archiveLog("EXTExchangeValidationSettings: exception -> null");
            DebugLogger.logThrowable(thex);
            ErrorReporter.report(thex, ExchangeValidator.class, "load settings from xml");
            return null;
         }
      } else {
         DebugLogger.archiveLog("EXTExchangeValidationSettings: null xml -> null");
         return null;
      }
   }
}
