package CVS.chart;

import CVS.collections.IntList;

import java.util.Objects;

/**
 * Holds the name, category, type, per-mode settings and
 * enabled flag of a built-in or custom chart indicator.
 */
public class IndicatorEntry {
    /**
     * Name of the indicator.
     */
    private String name;
    /**
     * Display title or category.
     */
    private String title;
    /**
     * Type of the indicator.
     */
    private IndicatorGroup type;
    /**
     * Chart modes the indicator is listed for.
     */
    private IntList settings;
    /**
     * Is indicator enabled.
     */
    private boolean enabled;

    /**
     * This package-private constructor is for the
     * use by the registry only
     *
     * @param registry owning registry
     * @param name indicator short name (id)
     * @param type indicator type
     * @param category indicator category
     */
    IndicatorEntry(
            IndicatorRegistry2 registry,
            String name,
            IndicatorGroup type,
            String category) {
        // The registry is only checked for null and is not kept.
        Objects.requireNonNull(registry);
        this.name = name;
        this.type = type;
        this.title = category;
        this.settings = null;
        // New entries start enabled. The registry may clear this in updateEnabledFlags.
        this.enabled = true;
    }

    /**
     * Returns the indicator short name.
     *
     * @return indicator short name
     */
    public String getName(){
        return name;
    }

    /**
     * Returns the indicator category.
     *
     * @return indicator category
     */
    public String getTitle(){
        return title;
    }

    /**
     * Returns the indicator type
     *
     * @return indicator type
     */
    public IndicatorGroup getType(){
        return type;
    }

    /**
     * Adds a chart mode to the indicator settings.
     *
     * @param mode chart setting type
     */
    void addSetting(byte mode){
        // Created lazily. Null means no mode has been listed.
        if(settings == null)
            settings = new IntList(1);

        settings.add(mode);
    }

    /**
     * Check if indicator can be used for a particular chart type.
     *
     * @param mode chart setting type
     *
     * @return true if no settings exist or the mode is not listed, else false
     */
    public boolean isSettingAllowed(byte mode){
        // Inverted on purpose, as documented: a mode added through addSetting becomes disallowed.
        // With no modes listed, every mode is allowed.
        return settings != null ? settings.indexOf(mode) < 0 : true;
    }

    /**
     * Checks if the other object represent the same indicator (by name)
     *
     * @param other the reference object with which to compare.
     *
     * @return {@code true} if this object is the same as the obj
     *          argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object other){
        if(this == other)
            return true;
        if(other == null || getClass() != other.getClass())
            return false;
        IndicatorEntry m = (IndicatorEntry) other;
        // Equality uses only the name, so a custom and a built-in entry with the same name are
        // equal.
        return Objects.equals(getName(), m.getName());
    }

    /**
     * Returns a hash code based on the indicator name.
     *
     * @return indicator hash code
     */
    @Override
    public int hashCode(){
        // Matches equals, since both depend only on the name.
        return getName().hashCode();
    }

    /**
     * Set the availability of the indicator
     * after the indicator is added to the registry
     *
     * @param enabled availability flag
     */
    void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    /**
     * Allow the user to select the indicator when adding or editing.
     *
     * @return true if user can select the indicator
     */
    public boolean isEnabled(){
        return enabled;
    }
}
