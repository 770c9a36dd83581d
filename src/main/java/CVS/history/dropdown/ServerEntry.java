/*
 * Immutable pair of server address and port. toString joins them as address:port, for example
 * "host:80".
 */
package CVS.history.dropdown;

/*package*/ class ServerEntry {
   private int port;
   private String address;

   public ServerEntry( String address, int port ) {
      this.address = address;
      this.port = port;
   }

   public String getAddress() {
      return address;
   }

   public int getPort() {
      return port;
   }

   @Override
   public String toString() {
      return address + ":" + String.valueOf(port);
   }
}
