package CVS.order.log;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.Enumeration;

/**
 * Font preferences of the order activity log; listeners are notified when they change
 */
public class PrintPreferences extends LifecycleObject implements PropertyListener {
    private PropertyContainer prefs;
    private PropertyGroup prefsRegistry;
    private ObjectList listeners = new ObjectList(1);

    /**
     * creates the preferences and listens to each of their properties
     */
    public PrintPreferences() {
        super();
        prefs = createPrefs();
        // Listening to every property makes any change reach propertyChanged, which forwards its
        // name to listeners.
        for (Enumeration x = prefs.propertyNames();x.hasMoreElements();) {
            String id = (String) x.nextElement();
            prefs.getProperty(id).addChangeListener(this);
        }
    }

    /**
     * release and de-register anything here
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        // This undoes the constructor's registrations before the registry itself is released.
        for (Enumeration x = prefs.propertyNames();x.hasMoreElements();) {
            String id = (String) x.nextElement();
            prefs.getProperty(id).removeChangeListener(this);
        }
        listeners.release();
        // prefsRegistry is assigned in createPrefs during construction, so it is non-null here.
        prefsRegistry.release();
        super.release();
    }

    private PropertyContainer createPrefs() {
        PropertyFactory pf = PropertyFactory.getInstance();

        PropertyGroup reg = new PropertyGroup();
        prefsRegistry = reg;
        // Font Size is an int property ranging from 9 to 36, with its default taken from
        // FontFactory.
        reg.getChangeListener().visit(
                pf.intProperty("Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36)
        );

        return reg.getModel();
    }

    /**
     * This method fetches the order entry preference PropertyContainer in the prefs variable.
     *
     * @return prefs is the PropertyContainer that contains the order entry preferences
     */
    public PropertyContainer getPrefs() {
        return prefs;
    }

    /**
     * returns the preference settings as an XmlNode
     *
     * @return XmlNode of the preferences
     */
    public XmlNode getPrefKeys() {
        return prefs.getPropertyKind();
    }

    /**
     * applies preference settings from an XmlNode
     *
     * @param node preference values
     */
    public void applyPrefKeys(XmlNode node) {
        prefs.setPropertyKind(node);
    }

    /**
     * add deep clone for preferences
     *
     * @return object of classtype PrintPreferences
     */
    @Override
    public Object clone() {
        // A new instance gets its own container and property listeners, so the clone shares no
        // state with this one. The copy's listener list is still empty when copyFrom notifies.
        PrintPreferences p = new PrintPreferences();
        p.copyFrom(this);
        return p;
    }

    /**
     * copies preferences from the original PrintPreferences to the local PrintPreferences
     *
     * @param other original PrintPreferences being used to copy value settings from to the local preference setting
     */
    public void copyFrom(PrintPreferences other) {
        this.prefs.copyFrom(other.prefs);
        // Listeners get one onContent call for the whole copy.
        notifyUpdated();
    }

    /**
     * update listener to notify of property setting changes
     *
     * @param p Property that stores log preference values
     */
    @Override
    public void propertyChanged(Property p) {
        notifyChanged(p.getName());
    }

    private void notifyUpdated() {
        // Each listener runs in its own try, so one that fails does not stop the others. Only
        // Exception is caught; an Error propagates.
        for (Object o: listeners) {
            ContentListener u = (ContentListener) o;
            try {
                u.onContent(this);
            } catch (Exception t) {
                ErrorReporter.report(t, getClass(), "Modules/OnderEntry/OrderActivityLog/Preferences - updated(this)");
            }
        }
    }

    private void notifyChanged(String id) {
        for (Object o: listeners) {
            ContentListener u = (ContentListener) o;
            try {
                u.onContentNamed(this, id);
            } catch (Exception t) {
                ErrorReporter.report(t, getClass(), "Modules/OrderEntry/OrderActivityLog/Preferences - updated: id:" + id);
            }
        }
    }

    /**
     * get the font current font and current font size in live log preferences
     *
     * @return Font object for a specific font size in the live log preference setting
     */
    public Font getFont() {
        int fontSize = ((Integer) prefs.getProperty("Font Size").getValue()).intValue();
        // Only the size comes from the preferences; the face is always the default plain font.
        return FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN
                ), fontSize);
    }

    /**
     * set font size in order entry preferences
     *
     * @param fontSize size of font to be applied to order entry preferences
     */
    public void setFontSize(int fontSize) {
        // The value is set through the property, so its change listeners, this object among them,
        // can react.
        prefs.getProperty("Font Size").setValue(Integer.valueOf(fontSize));
    }

}
