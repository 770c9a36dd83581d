/*
 * An IdNamePair with a fixed second name; the provisioning argument is checked for null but not
 * kept.
 */
package CVS;

import java.util.Objects;

public class NamedItem extends IdNamePair {
   
   private String name2 = null;
   
   NamedItem(Provisioning contingency, int id, String name2, String name) {
      
      super(id, name);
      
      Objects.requireNonNull(contingency);
      
      this.name2 = name2;
      
   }
   
   public String getName2() {
      return name2;
   }

}
