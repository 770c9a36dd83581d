/*
 * Lists indicator drawing styles, each with a fixed label that toString returns and that
 * getDisplayName uses as a lookup key in the IndicatorBuilder message set.
 */
package CVS.chart.candle;

import CVS.i18n.Messages;

public enum IndicatorStyle2 {
    LINE("Line"),
    STICK("Stick"),
    POINT("Point"),
    CANDLE("Candle"),
    COLOR_CHART("Color Chart"),
    TRADE_SIGNAL("Trade Signal");
    private String label;

    IndicatorStyle2(String label) {
        this.label = label;
    }

    public String getDisplayName() {
        return Messages.getMessage("IndicatorBuilder", label);
    }

    @Override
    public String toString() {
        return label;
    }
}
