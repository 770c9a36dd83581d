package CVS.quotes;

/**
 * This class holds a server entry of ddf_symbols_config.xml
 */
public class DdfServerEntry {
   
   //--------------------------------------------------------------+
   //  Fields                                                      |
   //--------------------------------------------------------------+
   
   /** The server's host */
   public String host;
   
   /** Demo flag */
   public boolean isDemo;
   
   /** Feed mode */
   public int mode = 2;
   
   /** Server type the entry maintains */
   public DdfServerType entryType = DdfServerType.QUOTES;
}
