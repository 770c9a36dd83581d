package CVS.quotes;

/**
 * Type of server the entry maintains
 */
public enum DdfServerType {
   /**
    * Default type. Any type attribute other than "historical" maps here.
    */
   QUOTES,
   HISTORICAL
}
