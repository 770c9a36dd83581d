package CVS.quotes;

/**
 * This class holds the entry configuration from the server list
 */
public class ServerConfig3 {
   //--------------------------------------------------------------+
   //  Fields                                                      |
   //--------------------------------------------------------------+
   /** The name of the entry */
   private String name;

   /** The description */
   private String description;
   
   /** The server's host */
   private String host;

   /** The type of adapter */
   private AdapterOption type;
   
   /** Flag to tell if the entry has changed */
   private boolean modified;


   /**
    * Creates a server configuration entry
    * @param name name of the entry
    * @param description description of the entry
    * @param host host for the entry
    * @param type the type of adapter
    */
   public ServerConfig3(String name, String description, String host, AdapterOption type) {
      // The constructor leaves modified false, so a new entry reports unmodified.
      this.name = name;
      this.description = description;
      this.host = host;
      this.type = type;
   }


   /**
    * Returns the name
    * @return the name
    */
   public String getName() {
      return this.name;
   }


   /**
    * Returns the description
    * @return the description
    */
   public String getDescription() {
      return this.description;
   }


   /**
    * Returns the host
    * @return the host
    */
   public String getHost() {
      return this.host;
   }


   /**
    * Returns the type
    * @return the type
    */
   public AdapterOption getType() {
      return this.type;
   }


   /**
    * Tests if the entry has been modified
    * @return true if modified
    */
   public boolean isModified() {
      return this.modified;
   }


   /**
    * Sets the name
    * @param name the name to set
    */
   public void setName(String name) {
      // Every setter marks the entry modified, even when the value is the same.
      this.name = name;
      this.modified = true;
   }


   /**
    * Sets the description
    * @param description the description to set
    */
   public void setDescription(String description) {
      this.description = description;
      this.modified = true;
   }


   /**
    * Sets the host
    * @param host the host to set
    */
   public void setHost(String host) {
      this.host = host;   
      this.modified = true;
   }


   /**
    * Sets the type
    * @param type the type to set
    */
   public void setType(AdapterOption type) {
      this.type = type;
      this.modified = true;
      
      // type must not be null. A demo type overwrites the host with the fixed demo host. Switching
      // back to non-demo keeps that host.
      if (type.isDemo() == true) {
         this.setHost("qs01.ddfplus.com");
      }
   }
}
