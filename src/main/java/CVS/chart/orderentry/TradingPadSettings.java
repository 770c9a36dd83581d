/*
 * Holds the trading pad's options as named properties, along with its on-screen position. It
 * persists as a trading XML node whose first child is the property container's node and whose
 * position child carries x and y attributes. loadSettings accepts that node or a parent holding
 * it, which is how ChartPluginSettings passes its own node. Getters fall back to a fixed value
 * only when a property is missing, and most cast without catching, so a value of the wrong type
 * throws. Property setters do not call restart, while loadSettings and setPosition do.
 */
package CVS.chart.orderentry;

import CVS.TimedObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;

public class TradingPadSettings
        extends TimedObject {
    private Point position;
    private PropertyContainer settings;

    public TradingPadSettings() {
        settings = createSettings();
        position = new Point(0, 0);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    private PropertyContainer createSettings() {
        PropertyFactory localPropertyFactory = PropertyFactory.getInstance();

 
        PropertyGroup localPropertyGroup = new PropertyGroup();



        PropertyVisitor localPropertyVisitor = localPropertyGroup.getChangeListener();

        localPropertyVisitor.visit(localPropertyFactory.boolProperty("Trading maximized", false));
        Vector localVector = new Vector(3);
        localVector.addElement("Compressed");
        localVector.addElement("Extended");
        localVector.addElement("Inactive");
        localPropertyVisitor.visit(localPropertyFactory.stringProperty("Trading Bar State", "Inactive", localVector.elements()));


        localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show Mkt", true));
        localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show limit orders", true));
        localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show cancel by side", true));

        localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show reverse & flatten", true));

        localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show cancel all", true));

        // isPriceButtonsMarket and isPriceButtonsLimit compare against MKT and LMT literally, and
        // setPriceButtonsMarket writes one of the two.
        Vector localVector2 = new Vector(2);
        localVector2.addElement("MKT");
        localVector2.addElement("LMT");
        localPropertyVisitor.visit(localPropertyFactory.stringProperty("Price buttons", "MKT", localVector2.elements()));

        
        // isCustomFontSizeType and setCustomFontSizeType choose between these two strings by exact
        // text.
        Vector fontType = new Vector(2);
        fontType.add("Info Font Size Type");
        fontType.add("Custom Font Size Type");
        localPropertyVisitor.visit(localPropertyFactory.stringProperty("Font Type", "Info Font Size Type", fontType.elements()));
        
        // getCustomFontSize falls back to the same 12 when the property is missing.
        localPropertyVisitor.visit(localPropertyFactory.intProperty("Custom Font Size", 12, 9, 36));
        
        Vector alignment = new Vector(2);
        alignment.add("Buy Right Sell Left");
        alignment.add("Buy Left Sell Right");

        // Buy Left Sell Right is both the default here and the fallback in getBuySellAlignment.
        localPropertyVisitor.visit(localPropertyFactory.stringProperty("Buy Sell Alignment", "Buy Left Sell Right",alignment.elements()));


        return localPropertyGroup.getModel();
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    public void loadSettings(XmlNode paramXmlNode) {
        // A null node returns before restart, while a node with no trading child still reaches
        // restart.
        if (paramXmlNode == null) {
            return;
        }

        XmlNode localXmlNode = paramXmlNode;
        // The node is used directly when it is itself named trading, as from saveSettings or copy.
        // Otherwise its trading child is looked up, as when ChartPluginSettings passes its
        // container node.
        if (!"trading".equals(paramXmlNode.getCode())) {
            localXmlNode = paramXmlNode.getChild("trading");
        }
        if (localXmlNode != null) {
            // The first child is taken as the property node, matching the order in which
            // saveSettings adds children; a trading node with no children makes firstElement throw
            // NoSuchElementException.
            settings.setPropertyKind((XmlNode) localXmlNode.getChildren().firstElement());
            XmlNode localXmlNode2 = localXmlNode.getChild("position");
            int k = 0;
            int m = 0;
            // A missing position child or a non-numeric attribute lands in the catch, which
            // reports it and resets both coordinates: x=40 with y=abc gives 0,0, not 40,0.
            try {
                k = Integer.parseInt(localXmlNode2.getAttribute("x"));
                m = Integer.parseInt(localXmlNode2.getAttribute("y"));
            } catch (Exception localException) {
                ErrorReporter.report(localException, getClass(), "loading trading pad position settings");
                m = 0;
                k = 0;
            }
            position.setLocation(k, m);
        }
        restart();
    }

    public XmlNode saveSettings() {
        XmlNode localXmlNode = new XmlNode("trading");
        // The property node must be added before position, because loadSettings reads the first
        // child as the property node.
        localXmlNode.addChild(settings.getPropertyKind());
        XmlNode localXmlNode2 = new XmlNode("position");
        localXmlNode2.setAttribute("x", String.valueOf(position.x));
        localXmlNode2.setAttribute("y", String.valueOf(position.y));
        localXmlNode.addChild(localXmlNode2);
        return localXmlNode;
    }

    public boolean isTradingMaximized() {
        Property localProperty = settings.getProperty("Trading maximized");
        if (localProperty == null) {
            return false;
        }
        return ((Boolean) localProperty.getValue()).booleanValue();
    }

    public boolean isShowMarket() {
        Property localProperty = settings.getProperty("Show Mkt");
        // A missing property reads as false, and a present one is cast to Boolean without a guard.
        return (localProperty != null) && (((Boolean) localProperty.getValue()).booleanValue());
    }

    public void setShowMarket(boolean paramBoolean) {
        Property localProperty = settings.getProperty("Show Mkt");
        if (localProperty != null) {
            localProperty.setValue(Boolean.valueOf(paramBoolean));
        }
    }

    public boolean isShowLimitOrders() {
        Property localProperty = settings.getProperty("Show limit orders");
        return (localProperty != null) && (((Boolean) localProperty.getValue()).booleanValue());
    }

    public void setShowLimitOrders(boolean paramBoolean) {
        Property localProperty = settings.getProperty("Show limit orders");
        if (localProperty != null) {
            localProperty.setValue(Boolean.valueOf(paramBoolean));
        }
    }

    public boolean isShowCancelBySide() {
        Property localProperty = settings.getProperty("Show cancel by side");
        return (localProperty != null) && (((Boolean) localProperty.getValue()).booleanValue());
    }

    public void setShowCancelBySide(boolean paramBoolean) {
        Property localProperty = settings.getProperty("Show cancel by side");
        if (localProperty != null) {
            localProperty.setValue(Boolean.valueOf(paramBoolean));
        }
    }

    public boolean isShowReverseFlatten() {
        Property localProperty = settings.getProperty("Show reverse & flatten");
        return (localProperty != null) && (((Boolean) localProperty.getValue()).booleanValue());
    }

    public void setShowReverseFlatten(boolean paramBoolean) {
        Property localProperty = settings.getProperty("Show reverse & flatten");
        if (localProperty != null) {
            localProperty.setValue(Boolean.valueOf(paramBoolean));
        }
    }

    public boolean isShowCancelAll() {
        Property localProperty = settings.getProperty("Show cancel all");
        return (localProperty != null) && (((Boolean) localProperty.getValue()).booleanValue());
    }

    public void setShowCancelAll(boolean paramBoolean) {
        Property localProperty = settings.getProperty("Show cancel all");
        if (localProperty != null) {
            localProperty.setValue(Boolean.valueOf(paramBoolean));
        }
    }

    public boolean isPriceButtonsMarket() {
        Property localProperty = settings.getProperty("Price buttons");
        // Both price-button checks are false when the property is missing or holds any text other
        // than their literal.
        return (localProperty != null) && ("MKT".equals(localProperty.getValue()));
    }

    public boolean isPriceButtonsLimit() {
        Property localProperty = settings.getProperty("Price buttons");
        return (localProperty != null) && ("LMT".equals(localProperty.getValue()));
    }

    public void setPriceButtonsMarket(boolean paramBoolean) {
        Property localProperty = settings.getProperty("Price buttons");
        if (localProperty != null) {
            localProperty.setValue(paramBoolean ? "MKT" : "LMT");
        }
    }
    
    /**
     * Returns null when the property is missing; otherwise returns whatever the property's
     * getOrCreateComponent gives.
     */
    public JComponent getCustomFontSizeControl() {
    	JComponent component = null;
    	Property localProperty = settings.getProperty("Custom Font Size");
    	if (localProperty != null)
    		component = localProperty.getOrCreateComponent();
    	return component;
    }
    
    public int getCustomFontSize()
    {
      int i = 12;
      Property localProperty = settings.getProperty("Custom Font Size");
      if (localProperty != null) {
        i = ((Integer)localProperty.getValue()).intValue();
      } 
      return i;
    }
    
    public void setCustomFontSize(int paramInt) {
        Property localProperty = this.settings.getProperty("Custom Font Size");
        if (localProperty != null) {
          localProperty.setValue(Integer.valueOf(paramInt)); 
        }
      }
    
    public boolean isCustomFontSizeType() {
        boolean bl = false;
        Property localProperty = settings.getProperty("Font Type");
        if (localProperty != null) {
          bl = "Custom Font Size Type".equals((String) localProperty.getValue()); 
        }
        return bl;
      }
   
   public void setCustomFontSizeType(boolean paramBoolean)
   {
     Property localProperty = settings.getProperty("Font Type");
     if (localProperty == null) {
       return;
     }
     String str1 = (String)localProperty.getValue();
     String str2 = paramBoolean ? "Custom Font Size Type" : "Info Font Size Type";
     // An unchanged value is not written again, so setValue runs only on an actual switch.
     if (str1.equals(str2)) {
       return;
     }
     localProperty.setValue(str2);
   }
   
    public String getBuySellAlignment() {
        Property localProperty = settings.getProperty("Buy Sell Alignment");
        return localProperty != null ? (String) localProperty.getValue() : "Buy Left Sell Right";
    }
    
    public boolean isBuyLeftSellRight() {
        return "Buy Left Sell Right".equals(getBuySellAlignment());
    }
    
    public void setBuySellAlignment( String alignment ) {
        // The string is passed through unchecked, and any text other than Buy Left Sell Right
        // makes isBuyLeftSellRight return false.
        Property property = settings.getProperty("Buy Sell Alignment");
        if (property != null) {
          property.setValue( alignment ); 
        }
      }

    public TradingPadSettings copy() {
        TradingPadSettings localTradingPadSettings = new TradingPadSettings();
        // The copy goes through saveSettings and loadSettings. Since the saved node is named
        // trading, loadSettings uses it directly, and the position carries over as well.
        localTradingPadSettings.loadSettings(saveSettings());
        return localTradingPadSettings;
    }

    public void setPosition(int x, int y) {
        position.setLocation(x, y);
        // Moving the pad calls restart, which the property setters above do not.
        restart();
    }

    public Point getPosition() {
        // This returns the held Point itself, so a caller who changes it alters the saved position
        // without a restart.
        return position;
    }

}
