/*
 * Holds a quote board's settings and page layouts, and converts them to and from XML. Settings
 * form a property container built with fixed defaults, and a forwarder listens on each of its
 * properties. firePropertyChanged passes a changed property on to every registered listener. Pages
 * stay as raw XML nodes: loadXml replaces them all, and toXml writes them after the settings node.
 * release unhooks the forwarder and releases the property group.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

class QuoteBoardModel extends LifecycleObject {

    /**
     * Runs before the constructor body. createSettings also assigns properties, and that value
     * survives only because properties has no initializer of its own; adding one would overwrite
     * the group set here.
     */
    private PropertyContainer settings = createSettings();

    private PropertyGroup properties;

    private Vector listeners = new Vector();

    private Vector pages = new Vector();

    private SettingsChangeForwarder settingsListener;

    private FontSettingsAdapter fontSettings;

    /**
     * Each new model starts with one page named "Page 1" holding 4 rows of 8 empty cells, so a
     * board has a grid even when no file is loaded.
     */
    public QuoteBoardModel() {
        XmlNode xmlnode = new XmlNode("page");
        for (int i = 0; i < 4; i++) {
            XmlNode xmlnode1 = new XmlNode("row");
            for (int j = 0; j < 8; j++) {
                xmlnode1.addChild(new XmlNode("cell"));
            }

            xmlnode.addChild(xmlnode1);
        }

        xmlnode.setAttribute("name", "Page 1");
        pages.addElement(xmlnode);
        fontSettings = new FontSettingsAdapter(this);
        settingsListener = new SettingsChangeForwarder(this);
        // Registration covers the properties the container holds at this point; release later
        // removes the forwarder from each property the current container holds.
        for (Enumeration enumeration = settings.propertyNames(); enumeration.hasMoreElements();) {
            String s = (String) enumeration.nextElement();
            settings.getProperty(s).addChangeListener(settingsListener);
        }

    }

    @Override
    public void release() {
        // A repeated release returns at once.
        if (isReleased2()) return;
        for (Enumeration enumeration = settings.propertyNames(); enumeration.hasMoreElements();) {
            String s = (String) enumeration.nextElement();
            settings.getProperty(s).removeChangeListener(settingsListener);
        }

        properties.release();
        properties = null;
        listeners.removeAllElements();
        super.release();
    }

    @Override
    public Object clone() {
        // The new model builds its own default page, forwarder and adapter, then copies this
        // model's settings and takes a new Vector of the same page nodes. The XmlNode objects are
        // shared, so changing a page node in one model shows in the other.
        QuoteBoardModel QuoteBoardModel1 = new QuoteBoardModel();
        QuoteBoardModel1.settings.copyFrom(settings);
        QuoteBoardModel1.pages = new Vector(pages.size());
        QuoteBoardModel1.pages.addAll(pages);
        return QuoteBoardModel1;
    }

    private PropertyContainer createSettings() {
        // Each property is registered through the group's change listener, and the group's model
        // becomes the container. Defaults include a white text background, black text foreground,
        // size override on with size 12, and "Edit" as the double-click action out of Edit, Chart
        // and Options.
        properties = new PropertyGroup();
        PropertyVisitor propertyvisitor = properties.getChangeListener();
        PropertyFactory propertyfactory = PropertyFactory.getInstance();
        propertyvisitor.visit(propertyfactory.colorProperty("textBackground", Color.WHITE));
        propertyvisitor.visit(propertyfactory.colorProperty("textForeground", Color.BLACK));
        propertyvisitor.visit(propertyfactory.colorProperty("symbolBackground", Color.BLACK));
        propertyvisitor.visit(propertyfactory.colorProperty("symbolForeground", Color.WHITE));
        propertyvisitor.visit(propertyfactory.colorProperty("highlightBackground", new Color(255, 255, 153)));
        propertyvisitor.visit(propertyfactory.colorProperty("highlightForeground", Color.BLACK));
        propertyvisitor.visit(propertyfactory.boolProperty("applyHightlight", false));
        propertyvisitor.visit(propertyfactory.colorProperty("positiveNC", new Color(0, 178, 0)));
        propertyvisitor.visit(propertyfactory.colorProperty("negativeNC", Color.RED));
        propertyvisitor.visit(propertyfactory.boolProperty("overrideFontSize", true));
        propertyvisitor.visit(propertyfactory.intProperty("fontSize", 12, 9, 36));
        propertyvisitor.visit(propertyfactory.boolProperty("overrideFontFamily", false));
        propertyvisitor.visit(propertyfactory.stringProperty("fontFamily", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
        propertyvisitor.visit(propertyfactory.colorProperty("lowToLastColor", new Color(0, 178, 0)));
        propertyvisitor.visit(propertyfactory.colorProperty("lastToHighColor", Color.RED));
        propertyvisitor.visit(propertyfactory.colorProperty("openColor", Color.BLACK));
        Vector vector = new Vector();
        vector.addElement("Edit");
        vector.addElement("Chart");
        vector.addElement("Options");
        propertyvisitor.visit(propertyfactory.stringProperty("Double Click On Symbol", "Edit", vector.elements()));
        propertyvisitor.visit(propertyfactory.boolProperty("Show Opening Range", false));
        propertyvisitor.visit(propertyfactory.boolProperty("Show Tooltip", false));
        propertyvisitor.visit(propertyfactory.boolProperty("Rescale to Fit Page", false));
        return properties.getModel();
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    public void setSettings(PropertyContainer propertycontainer) {
        settings = propertycontainer;
    }

    public void loadSettings(String s) {
        // A null response leaves the model unchanged. The check uses String.compareTo. For
        // example, a file without a version is loaded, a non-default file is loaded whatever its
        // version, and a default file marked "0.9" compares below "1.0.0" and is skipped.
        XmlNode xmlnode = ServiceLocator.getInstance().getCachedResponse(s);
        if (xmlnode != null) {
            String s1 = xmlnode.getAttribute("version");
            // A default file saved by an older version is ignored.
            if (s1 == null || s1.compareTo(getVersion()) >= 0 || !s.equals("Quote_Board_default.xml")) loadXml(xmlnode);
        }
    }

    public void loadXml(XmlNode xmlnode) {
        // Pages are cleared first, so a document with no page children leaves the model with no
        // pages. Children other than properties, container and page are ignored.
        pages.removeAllElements();
        Vector vector = xmlnode.getChildren();
        for (int i = 0; i < vector.size(); i++) {
            XmlNode xmlnode1 = (XmlNode) vector.elementAt(i);
            String s = xmlnode1.getCode();
            if (s.equals("properties") || s.equals("container"))
                settings.setPropertyKind(xmlnode1);
            else if (s.equals("page")) pages.addElement(xmlnode1);
        }

    }

    public void saveSettings(String s) {
        // The second argument is true only when the target is the default file name.
        ServiceLocator.getInstance().saveXmlNode(s, s.equals("Quote_Board_default.xml"), toXml());
    }

    public XmlNode toXml() {
        XmlNode xmlnode = new XmlNode("settings");
        // This is the attribute loadSettings compares; the settings node comes first, then each
        // page node in stored order.
        xmlnode.setAttribute("version", getVersion());
        xmlnode.addChild(settings.getPropertyKind());
        for (int i = 0; i < pages.size(); i++) {
            xmlnode.addChild((XmlNode) pages.elementAt(i));
        }

        return xmlnode;
    }

    public void loadDefault() {
        loadSettings("Quote_Board_default.xml");
    }

    public void saveDefault() {
        saveSettings("Quote_Board_default.xml");
    }

    /**
     * Each listener gets its own try block. A listener that throws is reported with the property
     * in the message, and the remaining listeners are still notified; only Exception is caught, so
     * an Error still propagates.
     */
    final void firePropertyChanged(Property property) {
        for (int i = 0; i < listeners.size(); i++) {
            PropertyListener propertylistener = (PropertyListener) listeners.elementAt(i);
            try {
                propertylistener.propertyChanged(property);
            } catch (Exception exception) {
                ErrorReporter.report(exception, getClass(), "Modules/QuoteBoard/Settings - propertyChanged" + property);
            }
        }

    }

    /**
     * The Vector is kept as given and getPages returns the same object, so later changes by the
     * caller show in the model.
     */
    public void setPages(Vector vector) {
        pages = vector;
    }

    public Vector getPages() {
        return pages;
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public FontSettings getFontSettingsAdapter() {
        return fontSettings;
    }
}
