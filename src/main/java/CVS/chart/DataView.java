package CVS.chart;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.Component;

/**
 * A named data view with properties.
 */
public class DataView extends LifecycleObject implements FloatSetting{
    /**
     * A named view whose subclasses supply properties through onPropertyChanged and override
     * refresh and hitTest. By default it matches no hit and asks for a height of 36.
     */
    private String name;
    private PropertyContainer properties;
    /**
     * CTOR
     * @param name
     */
    public DataView(String name) {
        this.name = name;
        // onPropertyChanged and refresh are overridable and run from this constructor. A subclass
        // override therefore sees its own fields before they are initialised.
        this.properties = createProperties();
        this.refresh();
    }
    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    public String getName() {
        return this.name;
    }
    /**
     * Creates the properties for the object
     */
    public PropertyContainer createProperties() {
        PropertyGroup group = new PropertyGroup();
        this.onPropertyChanged(group.getChangeListener());
        return group.getModel();
    }
    /**
     * Lets subclasses add properties to the group being built.
     * @param listener The property visitor
     */
    protected void onPropertyChanged(PropertyVisitor listener) {
    }
    /**
     * Returns the properties
     * @return The properties of the data view.
     */
    public PropertyContainer getProperties() {
        return this.properties;
    }
    /**
     * Sets properties for the object.
     * @param properties The properties to set.
     */
    public void setProperties(PropertyContainer properties) {
        // The existing container is kept and filled from the argument, so code holding
        // getProperties sees the new values. refresh then applies them.
        this.properties.copyFrom(properties);
        this.refresh();
    }
    /**
     * Apply parameters to underlying data view
     */
    public void refresh() {

    }
    /**
     * Hit test
     * @param parent Parent component.
     * @param x X-coordinate
     * @param y Y-coordinate
     * @return <tt>true</tt> if matched, else <tt>false</tt>.
     */
    public boolean hitTest(Component parent, int x, int y) {
        return false;
    }
    // **************************************************************************
    // ******************************* FloatSetting *****************************
    // **************************************************************************
    @Override
    public void setValue(float value) {
        setPreferredHeight(value);
    }

    @Override
    public float getValue() {
        return getPreferredHeight();
    }

    @Override
    public void applyFont() {
        onLayoutChanged();
    }

    public void setPreferredHeight(float height) {
    }

    /** Changes the font size by the given delta; a data view without text ignores it. */
    public void adjustFontSize(float deltaSize) {
    }

    public float getPreferredHeight() {
        // The setter ignores its argument, so the preferred height is always 36.
        return 36.0F;
    }

    public void onLayoutChanged() {
        // do nothing
    }
}
