/*
 * Names the two target environments; toString returns a label equal to the constant name.
 */
package CVS.auth3;

public enum Environment {
   PROD("PROD"),
   UAT("UAT");

   private String label;

   private Environment(String label) {
      this.label = label;
   }

   @Override
   public String toString() {
      return this.label;
   }
}
