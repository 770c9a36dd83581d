/*
 * An IdNamePair with a third name and a server type that defaults to SRV when null; the
 * provisioning argument is only checked for null.
 */
package CVS;

import java.util.Objects;

public class ServerItem extends IdNamePair {
   
   private String name3 = null;
   private String serverType=null;
   
   ServerItem(Provisioning contingency, int id, String name3, String name, String serverType) {
      
      super(id, name);
      
      Objects.requireNonNull(contingency);
      
      this.name3 = name3;
      this.serverType=serverType;
      if(serverType==null) this.serverType="SRV";
   }
   
   public String getName3() {
      return name3;
   }
   
   

}
