/*
 * Holds four print properties in one property group: the font size, whether the font size adjusts
 * automatically, whether lines wrap, and the wrap length. The constructor creates them with
 * defaults, and the rest of the class reads them by name, copies them from another instance, and
 * stores or restores them under a "print" XML node tagged with version 1.0. The XML methods and
 * the typed value getters report any Throwable and return a default such as false or 0 instead of
 * throwing.
 */
package CVS.news.look;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import javax.swing.JComponent;

/**
 * Print Settings.<br>
 * 
 * Holds some default print properties and serializes them to XML.<br>
 */
public class PrintSettings extends LifecycleObject {

    
    /**
     * The single store for every property: the preferences pane gets its editors through it and
     * listens to its properties, and release frees it.
     */
    private final CVS.properties.PropertyGroup propsContainer = new PropertyGroup();

    /**
     * Constructor. 
     */
    PrintSettings() {
        // The group's change listener serves as the visitor, so each property is passed to it as
        // soon as it is created.
        buildProperties(propsContainer.getChangeListener());
    }

    @Override
	public void release() {
		if (isReleased()) {
			return;
		}
		
		propsContainer.release();
		
		super.release();
	}
    
    @Override
    public Object clone() {
        // The new instance starts with freshly built defaults, then update overwrites them with
        // this instance's values; the clone has its own group rather than sharing this one.
        final PrintSettings clone = new PrintSettings();
        clone.update(this);
        return clone;
    }

    /**
     * Build the Print additional Properties.
     * 
     * @param v the visitor that receives the created properties
     */
    private void buildProperties(PropertyVisitor v) {
    	
		try {

            PropertyFactory factory = PropertyFactory.getInstance();

            FontFactory fontFactory = FontFactory.getInstance();
            // The default font size is resolved by the font factory when the object is built, not
            // fixed here.
            v.visit(factory.intProperty("font_size", fontFactory.resolveDefaultSize(), 9, 36));

            // Automatic font sizing and wrapping both start as true, so the pane first shows the
            // font size spinner disabled and the wrap length spinner enabled.
            v.visit(factory.boolProperty("font_size_auto_adjust", true));
            
            
            v.visit(factory.boolProperty("wrap_enabed", true));
            
            final int DEFAULT_MAX_WRAP_LENGTH = 120;
            v.visit(factory.intProperty("wrap_length", DEFAULT_MAX_WRAP_LENGTH, 20, 10000));
            
        } catch (Throwable t) {
            // A failure stops building at that point, so the later properties are missing; lookups
            // by their names then give null, false or 0.
            ErrorReporter.report(t, this.getClass(), "PrintSettings.buildProperties() - ");
        }
    }
  
    /**
     * Copy the print Settings from another PrintSettings.
     * It is NULL safe
     * @param from
     */
    void update(PrintSettings from) {
        // Null or this same instance leaves the values unchanged.
        if(from == null || from == this) {
            return;
        }
        
        try {         
        	propsContainer.getModel().copyFrom(from.propsContainer.getModel());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PrintSettings.update() - ");
        }
    }
    
  /**
   * Load the properties from XML representation.
   * @param rootNode rootNode from XML
   */
  public void loadFromXML(XmlNode rootNode) {
        try {       
            // Returns without changes when there is no print node.
            XmlNode printK = rootNode.getChild("print");            
            if (printK == null) {
                return;
            }
            
            String version = printK.getAttribute("version");
            // A missing version attribute is accepted; any version other than 1.0 leaves the
            // current values untouched.
            if (version != null && !version.equals("1.0")) {
                return;
            }
            
            // Reads the "properties" child, or a "container" child when that is absent; with
            // neither, nothing is loaded.
            XmlNode printPropsKind = printK.getChild("properties");
            if (printPropsKind == null) {
                // fall back to a "container" node
                printPropsKind = printK.getChild("container");
            }
            if (printPropsKind != null) {
                PropertyContainer printPropertyContainer = propsContainer.getModel();
                if (printPropertyContainer != null) {
                    printPropertyContainer.setPropertyKind(printPropsKind);
                }
            }
        } catch (Throwable t) {
            // A null rootNode also ends here, as a reported error rather than a thrown one.
            ErrorReporter.report(t, this.getClass(), "PrintSettings.loadFromXML() - ");
        }
    }

    /**
     * Save the properties to a XML representation.
     * @param node the node that receives the print node with all the print properties
     */
    public void saveToXML(XmlNode node) {
        try {
        	
        	PropertyContainer container = propsContainer.getModel();
        	
            // The container supplies its own node, which is wrapped in a print node tagged version
            // 1.0, a version loadFromXML accepts.
            XmlNode printPropsKind = container.getPropertyKind();            
            XmlNode printKind = new XmlNode("print");
            printKind.setAttribute("version", "1.0");
            printKind.addChild(printPropsKind);
            node.addChild(printKind);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PrintSettings.saveToXML() - ");
        }
    }

	/**
	 * Gets the editor.
	 * 
	 * @param name the property name
	 * @return the editor
	 */
	JComponent getEditor(String name) {
		// Stays null when the name is unknown or the lookup fails.
		JComponent editor = null;

		try {
			Property property = propsContainer.getModel().getProperty(name);

			if (property != null) {
				editor = property.getOrCreateComponent();
			}
		} catch (Throwable t2) {
			ErrorReporter.report(t2, this.getClass(), "PrintSettings.getEditor() - ");
		}

		return editor;
	}

	PropertyGroup getPropsContainer() {
		return propsContainer;
	}
	
	// methods to get properties

    /**
     * Get a boolean property.
     * @param name property name
     * @return boolean property value
     */
    public boolean getBooleanProperty(String name) {
        // Returns false for an unknown name, for a failed lookup, or for a value that is not a
        // Boolean, since the cast error is caught.
        boolean isChecked = false;
        
        try {
        	
        	Property property = propsContainer.getModel().getProperty(name);
            if (property != null) {
                isChecked = ((Boolean) property.getValue()).booleanValue();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                "PrintSettings.getBooleanProperty() - ");
        }
        
        return isChecked;
    }

    /**
     * Get the FontSize property.
     * @return an int for the FontSize
     */
    public int getFontSizeProperty() {
        // 0 means the property is missing or its value could not be read as an Integer.
        int fontSize = 0;
        
        try {
        	Property property = propsContainer.getModel().getProperty("font_size");
            if (property != null) {
                fontSize = ((Integer) property.getValue()).intValue();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                "PrintSettings.getFontSizeProperty() - ");
        }
        
        return fontSize;
    }
    
    /**
     * Get the Line Length property.
     * @return an int for the Wraplength
     */
    public int getLineLengthProperty() {
        // As with the font size, 0 stands for a missing or unreadable wrap_length value.
        int wrapLength = 0;
        
        try {
        	Property property = propsContainer.getModel().getProperty("wrap_length");
            if (property != null) {
                wrapLength = ((Integer) property.getValue()).intValue();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                "PrintSettings.getLineLengthProperty() - ");
        }
        
        return wrapLength;
    }
    
	Property getProperty(String name) {
        // Unlike the typed getters, this has no catch, so failures reach the caller.
        final Property property = propsContainer.getModel().getProperty(name);
        return property;
    }
    
    @Override
    public String toString() {
        // Produces text such as "PrintSettings [propsContainer=font_size - 12, ...]", with a comma
        // and space after every entry, the last included; on failure the partial text is returned.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("PrintSettings [propsContainer=");
             for (final Object propertyObj : propsContainer.getModel().getModel()) {
                 final Property property = (Property) propertyObj;
                 sb.append(property.getName()).append(" - ").append(property.getValue()).append(", ");
             }
            sb.append("]");
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PrintSettings.toString() - ");
        }
        return sb.toString();
    }
}
