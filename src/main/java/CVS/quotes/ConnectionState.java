/*
 * Lists the connection lifecycle states. Each constant carries a label returned by toString, which
 * uses hyphens where the name has underscores: LOGGING_IN prints "LOGGING-IN".
 */
package CVS.quotes;

/**
 * Connection state type.
 */
public enum ConnectionState {
   IDLE("IDLE"), CONNECTING("CONNECTING"), CONNECTED("CONNECTED"), LOADING("LOADING"), RELOADING("RELOADING"),
   UNLOADING("UNLOADING"), RUNNING("RUNNING"), DISCONNECTING("DISCONNECTING"), DISCONNECTED("DISCONNECTED"),
   RECONNECTING("RECONNECTING"), RECONNECTED("RECONNECTED"), LOGGING_IN("LOGGING-IN"), LOGGED_IN("LOGGED-IN"),
   LOGGING_OUT("LOGGING-OUT"), LOGGED_OUT("LOGGED-OUT"), UNABLE_TO_CONNECT("UNABLE-TO-CONNECT"),
   UNABLE_TO_LOGIN("UNABLE-TO-LOGIN");
   
   private String label;
   
   ConnectionState(String label) {
      this.label = label;
   }
   
   @Override
   public String toString() {
      return label;
   }
}
