/*
 * Keeps the selected contract as one string property named "contract" in a property container,
 * initially "". setContract stores the contract's toString text, and getContract looks that text
 * up again through ContractFactory, so a name with no match gives an empty Optional. The container
 * is saved as the first child of a "data" tag, which is the same node loadFromXML reads back. copy
 * and clone build a new instance and copy the property values into it.
 */
package CVS.instrument.look;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.xml.XmlNode;

import java.util.Optional;
import java.util.Vector;

public class ContractSettings extends LifecycleObject
	implements Cloneable
{

   //ivar
   private PropertyContainer settings = createSettings();


   @Override
   protected void release()
   {
      if(isReleased2()) return;
      settings = null;
      super.release();
   }
   
   private PropertyContainer createSettings()
   {
      PropertyGroup group = new PropertyGroup();
      // Registering through the group's change listener puts the property into the model that the
      // group returns next.
      group.getChangeListener().visit(PropertyFactory.getInstance().stringProperty("contract", ""));
      return group.getModel();
   }
   
   public void copyFrom(ContractSettings src)
   {
      settings.copyFrom(src.settings);
   }
   
   public ContractSettings copy()
   {
      ContractSettings ret = new ContractSettings();
      ret.copyFrom(this);
      return ret;
   }
   
   public void saveToXML(XmlNode container)
   {
      //add data tag
      XmlNode xmlData = new XmlNode("data");
      xmlData.addChild(settings.getPropertyKind());
      
      container.addChild(xmlData);
   }
   
   public void loadFromXML(XmlNode container)
   {
      //get data tag
      XmlNode xmlData = container.getChild("data");
      if(xmlData != null)
      {
         //get container
         Vector children = xmlData.getChildren();
         if(children != null)
         {
            // Reads the first child, which is the node saveToXML added under "data".
            XmlNode xmlContainer = (XmlNode)children.firstElement();
            if(xmlContainer != null)
               settings.setPropertyKind(xmlContainer);
         }
      }
   }
   
   public Optional getContract()
   {
      String contract = (String)settings.getProperty("contract").getValue();
      // ofNullable turns a null lookup result into Optional.empty instead of throwing.
      return Optional.ofNullable(ContractFactory.getInstance().findContract(contract));
   }
      
   public void setContract(Contract contract)
   {
      String strContract = contract.toString();
      settings.getProperty("contract").setValue(strContract);
   }   
   
   /** implementation of cloneable interface */
   @Override
   public Object clone()
   {
      return copy();
   }
   
}
