/*
 * Holds four continuation properties in a PropertyContainer and keeps their enabled state
 * consistent. Whenever the adjusted flag or the same-month flag changes, applyDependents updates
 * which dependent properties are editable, and it zeroes the day count when same-month is on. The
 * same rules run once at construction and again after every load. Values persist as an XmlNode,
 * and copyFrom, clone and equals all work through that XML form. release detaches the listener but
 * keeps the container.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

class ContinuationSettings2 extends LifecycleObject {

    private PropertyContainer settings;
    private PropertyListener listener;

    public ContinuationSettings2() {
        settings = buildSettings();
        // These run before the listener is attached so the initial enabled states follow the
        // default values; settings must already be assigned, because getFlag reads it.
        applyDependents(settings.getProperty("Adjusted Continuation"));
        applyDependents(settings.getProperty("Adjusted: By same month"));

        // One listener serves both flags; applyDependents branches on the property name.
        listener = this::applyDependents;

        settings.getProperty("Adjusted Continuation").addChangeListener(listener);
        settings.getProperty("Adjusted: By same month").addChangeListener(listener);
    }

    @Override
    public void release() {
        // Skips everything when isReleased2 reports true.
        if (isReleased2()) {
            return;
        }
        if (settings.getProperty("Adjusted: By same month") != null) {
            settings.getProperty("Adjusted: By same month").removeChangeListener(listener);
        }
        if (settings.getProperty("Adjusted Continuation") != null) {
            settings.getProperty("Adjusted Continuation").removeChangeListener(listener);
        }

        listener = null;

        super.release();
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    /**
     * The adjusted flag is always editable. The day count and the same-month flag start disabled
     * when continuation is globally off. Equalize closes is always disabled. Each property joins
     * the group through its visitor before the model is returned.
     */
    private PropertyContainer buildSettings() {
        boolean isEnabled = ContinuationUtils.isContinuationEnabled();

        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor visitor = group.getChangeListener();
        visitor.visit(factory.boolProperty("Adjusted Continuation", false));
        Property property = factory.intProperty("Adjusted: Nr days", 0, 0, 30);
        property.setDisabled(!isEnabled);
        visitor.visit(property);
        property = factory.boolProperty("Adjusted: By same month", false);
        property.setDisabled(!isEnabled);
        visitor.visit(property);
        property = factory.boolProperty("Adjusted: Equalize closes", false);
        property.setDisabled(true);
        visitor.visit(property);

        return group.getModel();
    }

    /**
     * With same-month on, the day count is forced to 0 and locked; otherwise it is editable only
     * when adjusted continuation is on and continuation is globally enabled, and the adjusted
     * branch applies that same test to same-month. Example: adjusted on, global on and same-month
     * off leave both editable; turning same-month on sets a day count of 7 to 0 and locks it.
     * Writing the count does not re-enter here, because the listener sits only on the two flags.
     */
    private void applyDependents(Property property) {
        boolean isEnabled = ContinuationUtils.isContinuationEnabled();

        if (property.getName().equals("Adjusted Continuation")) {

            boolean disabled = !getFlag("Adjusted Continuation") || !isEnabled;
            if (getFlag("Adjusted: By same month")) {

                if (getCount("Adjusted: Nr days") != 0) {
                    setCount("Adjusted: Nr days", 0);
                }
                settings.getProperty("Adjusted: Nr days").setDisabled(true);
            } else
                settings.getProperty("Adjusted: Nr days").setDisabled(disabled);
            settings.getProperty("Adjusted: By same month").setDisabled(disabled);
            settings.getProperty("Adjusted: Equalize closes").setDisabled(true);
        } else if (property.getName().equals("Adjusted: By same month")) {

            if (getFlag("Adjusted: By same month")) {
                if (getCount("Adjusted: Nr days") != 0) {
                    setCount("Adjusted: Nr days", 0);
                }
                settings.getProperty("Adjusted: Nr days").setDisabled(true);
            } else {
                settings.getProperty("Adjusted: Nr days").setDisabled(!getFlag("Adjusted Continuation") || !isEnabled);
            }
        }
    }

    public void load(XmlNode node) {
        settings.setPropertyKind(node);
        // Both rules are reapplied after loading so the enabled states match the loaded flags.
        applyDependents(settings.getProperty("Adjusted Continuation"));
        applyDependents(settings.getProperty("Adjusted: By same month"));
    }

    public XmlNode save() {
        return settings.getPropertyKind();
    }

    /**
     * Copies by saving the source to XML and loading that into this object, so the dependency
     * rules run on the copy.
     */
    public void copyFrom(ContinuationSettings2 settings) {
        load(settings.save());
    }

    @Override
    public Object clone() {
        ContinuationSettings2 settings = new ContinuationSettings2();
        settings.copyFrom(this);

        return settings;
    }

    @Override
    public boolean equals(Object target) {
        try {
            if (this == target) {
                return true;
            }
            // A null target or one of another type throws here and yields false, as does any
            // failure during save.
            ContinuationSettings2 settings = (ContinuationSettings2) target;

            return save().isEqualTo(settings.save());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Unknown names are ignored, as in setCount.
     */
    public void setFlag(String name, boolean flag) {
        Property property = settings.getProperty(name);
        if (property == null) {
            return;
        }
        property.setValue(flag ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * A missing property or a non-Boolean value reads as false; getCount likewise returns 0 in
     * those cases.
     */
    public boolean getFlag(String name) {
        Property property = settings.getProperty(name);
        try {
            return ((Boolean) property.getValue()).booleanValue();
        } catch (Throwable e) {
            return false;
        }
    }

    public void setCount(String name, int value) {
        Property property = settings.getProperty(name);
        if (property == null) {
            return;
        }
        property.setValue(Integer.valueOf(value));
    }

    public int getCount(String name) {
        Property property = settings.getProperty(name);
        try {
            return ((Integer) property.getValue()).intValue();
        } catch (Throwable e) {
            return 0;
        }
    }
}
