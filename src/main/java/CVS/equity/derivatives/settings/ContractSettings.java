/*
 * Holds one string property, "contract", in a property model and moves it to and from XML and to
 * and from a parsed contract code. Copies are built from fresh defaults, with the property values
 * then copied across; duplicate and clone both work this way.
 */
package CVS.equity.derivatives.settings;

import CVS.LifecycleObject;
import CVS.derivatives2.Contract;
import CVS.derivatives2.DerivativeCodes;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.util.Optional;

public class ContractSettings extends LifecycleObject
   implements Cloneable
{
   private PropertyContainer properties;

   /**
    * Every instance starts from the default model, so the "contract" property exists before any
    * load or copy.
    */
   public ContractSettings()
   {
      properties = createDefaultProperties();
   }

   @Override
   protected void release()
   {
      // A second release call returns here, so the parent release runs only once.
      if( isReleased2() ) {
         return;
      }

      properties = null;

      super.release();
   }

   private PropertyContainer createDefaultProperties()
   {
      // Create the properties using a tree structure like this:

      //       Contract page defaults
      //         |_ contract
    
      PropertyGroup pages = new PropertyGroup();
      PropertyVisitor acc = pages.getChangeListener();
      PropertyFactory pf = PropertyFactory.getInstance();

      acc.visit( pf.stringProperty( "contract", "" ) );

      return pages.getModel();
   }

   public void copyFrom( ContractSettings other ) {
      properties.copyFrom( other.properties );
   }

   public ContractSettings duplicate()
   {
      ContractSettings cp = new ContractSettings();
      cp.copyFrom( this );
      return cp;
   }

   public XmlNode toXml()
   {
      XmlNode node = new XmlNode( "data" );
      node.addChild( properties.getPropertyKind() );

      return node;
   }

   public void loadFromXml( XmlNode node )
   {
      // The caller passes the parent of the "data" element that toXml writes; the property model
      // is read from that element's first child.
      node = node.getChild( "data" );

      XmlNode child = (XmlNode)node.getChildren().firstElement();
      if( child != null ) {
         properties.setPropertyKind( child );
      }
   }

   public Optional getContract() {
      // The Optional is empty whenever parseGuiString returns null for the stored text.
      Optional contract = Optional.ofNullable(
         DerivativeCodes.parseGuiString( (String)properties.getProperty( "contract" ).getValue() ) );

      return contract;
   }

   public void setContract( Contract code ) {
      // The code is stored as its toString text, which getContract parses back.
      String contract = code.toString();
      properties.getProperty( "contract" ).setValue( contract );
   }

   @Override
   public Object clone() {
      return duplicate();
   }
}
