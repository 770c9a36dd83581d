package CVS.chart;

import java.awt.Color;
import java.util.Objects;

/**
 * One value label of a chart panel's price scale: the value, its colour, the scale side and the
 * text shown. Without a given text the value is formatted by the panel under the label's price
 * type, for the primary series or for the overlay named by chartKey.
 */
class PriceLabel {

    final ChartPanel panel;
    private final String key;
    private char type;
    double value;
    private String text;
    private Color color;
    private boolean leftSide;
    private String chartKey;

    public PriceLabel(ChartPanel panel) {
        this(panel, null);
    }

    /**
     * The key names the label to a paint receiver, for example "MA_Upper_Band".
     */
    public PriceLabel(ChartPanel panel, String key) {
        this.panel = Objects.requireNonNull(panel);
        this.key = key;
        this.value = Double.NaN;
    }

    public void update(char type, double value, Color color, boolean leftSide, String chartKey) {
        update(type, value, null, color, leftSide, chartKey);
    }

    public void update(char type, double value, String text, Color color, boolean leftSide, String chartKey) {
        this.type = type;
        this.value = value;
        this.text = text;
        this.color = color;
        this.leftSide = leftSide;
        this.chartKey = chartKey;
    }

    public String getKey() {
        return key;
    }

    public double getValue() {
        return value;
    }

    public String getText() {
        return text != null ? text : panel.formatValue(type, value, chartKey);
    }

    public Color getColor() {
        return color;
    }

    public boolean isLeftSide() {
        return leftSide;
    }
}
