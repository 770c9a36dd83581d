/*
 * Holds one stick style: width, level, a single color, a flag that turns on color conditions, and
 * the list of those conditions. The defaults are width 1, level 0, cyan, conditions off and an
 * empty rule list. The copy constructor first sets the defaults and then overwrites every field
 * through loadFrom.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;

import java.awt.Color;

/**
 * Represents the settings associated with this indicator.
 *
 */
class StickSettings extends IndicatorStyle {

    private int width;
    private double level;
    private Color color;
    private boolean useColorConditions;
    /**
     * Created once in the constructor and only cleared and refilled afterwards, never replaced.
     */
    private CVS.collections.ObjectList colorConditions;

    public StickSettings() {
        super(IndicatorStyle2.STICK);
        width = 1;
        level = 0;
        color = Color.CYAN;
        colorConditions = new CVS.collections.ObjectList();
    }

    public StickSettings(StickSettings settings) {
        this();
        loadFrom(settings);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isUseColorConditions() {
        return useColorConditions;
    }

    public void setUseColorConditions(boolean useColorConditions) {
        this.useColorConditions = useColorConditions;
    }

    public ObjectListView getColorConditions() {
        // Callers get a view of the internal list; StickSeries changes rule colors through the
        // rules reached from it.
        return colorConditions.getView();
    }

    public void setColorConditions(ObjectListView colorConditions) {
        // Clearing first makes each call replace the rules rather than append to them.
        this.colorConditions.clear();
        this.colorConditions.addAll(colorConditions);
    }

    @Override
    public void loadFrom(IndicatorStyle s) {
        // Any other style type fails here with a ClassCastException.
        StickSettings stickSettings = (StickSettings) s;
        width = stickSettings.width;
        level = stickSettings.level;
        color = stickSettings.color;
        useColorConditions = stickSettings.useColorConditions;
        // The old rules are cleared first so none from before the load remain.
        colorConditions.clear();
        // Each rule is copied so two settings objects never share ColorCondition instances.
        for (ColorCondition rule : (Iterable<ColorCondition>) stickSettings.colorConditions) {
            colorConditions.add(new ColorCondition(rule));
        }
    }

    @Override
    public String getTypeName() {
        // This style returns null as its type name.
        return null;
    }
    
}
