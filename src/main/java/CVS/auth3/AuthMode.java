/*
 * Names the two login modes; toString returns a label equal to the constant name.
 */
package CVS.auth3;

public enum AuthMode {
   LEGACY("LEGACY"),
   KEYCLOAK("KEYCLOAK");

   private String label;

   private AuthMode(String label) {
      this.label = label;
   }

   @Override
   public String toString() {
      return this.label;
   }
}
