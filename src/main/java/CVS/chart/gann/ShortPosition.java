/*
 * Configures the shared order-position drawing for a short trade, where the stop zone lies above
 * the entry and the target zone below it. The base class calls these overrides for zone colors and
 * names, level properties, label texts and open profit. It also asks computePoint for a bar where
 * price reached one of the levels. Profit is the entry price minus the latest bar's last price.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.ThemeColors;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.chart.PriceBar;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.TextBox;

import java.awt.Color;
import java.awt.geom.Point2D;

public class ShortPosition extends OrderPositionPrimitive {

    public ShortPosition(String name, ChartContainer container) {
        super(name, container, ThemeColors.STEEL_BLUE, ThemeColors.SOFT_RED);
    }

    /**
     * The stop zone is the up zone here, so it takes Stop Color. With no property container it
     * falls back to gray, and with no such property it returns null.
     */
    @Override
    protected Color getUpZoneColor() {
        PropertyContainer props = getProperties();
        if (props == null) {
            return Color.GRAY;
        }
        Property negativeZoneProperty = props.getProperty("Stop Color");
        if (negativeZoneProperty == null) {
            return null;
        }
        return (Color) negativeZoneProperty.getValue();
    }

    /**
     * Mirrors getUpZoneColor for the target, which is the down zone.
     */
    @Override
    protected Color getDownZoneColor() {
        PropertyContainer props = getProperties();
        if (props == null) {
            return Color.GRAY;
        }
        Property positiveZoneProperty = props.getProperty("Target Color");
        if (positiveZoneProperty == null) {
            return null;
        }
        return (Color) positiveZoneProperty.getValue();
    }

    /**
     * A negative profit shows the stop color; zero, a gain, or NaN from a missing bar shows the
     * target color.
     */
    @Override
    protected Color getCenterLabelColor() {
        return getOpenProfit() < 0 ? getUpZoneColor() : getDownZoneColor();
    }

    @Override
    protected String getTargetZoneName() {
        return "Down Colored Area Zone";
    }

    @Override
    protected String getStopZoneName() {
        return "Up Colored Area Zone";
    }

    @Override
    protected String getEditorKey() {
        return Messages.getMessage("Properties", "id_short_position_properties");
    }

    /**
     * The base class's target level is read from the property named Stop Level Price, and its stop
     * level from Target Level Price.
     */
    @Override
    protected Property getTargetProperty() {
        return getProperties().getProperty("Stop Level Price");
    }

    @Override
    protected Property getStopProperty() {
        return getProperties().getProperty("Target Level Price");
    }

    /**
     * Target info goes to the bottom label and stop info to the top, matching the down and up
     * zones above.
     */
    @Override
    protected void recalculateLevels() {
        String info = getInfoTextTarget();
        TextBox label = (TextBox) getPrimitive("Bottom Info Label");
        label.setText(info);
        info = getInfoTextEntry();
        label = (TextBox) getPrimitive("Center Info Label");
        label.setText(info);
        info = getInfoTextStop();
        label = (TextBox) getPrimitive("Top Info Label");
        label.setText(info);
    }

    @Override
    protected String getTypeName() {
        return "Short Position Primitive";
    }

    /**
     * A short gains as price falls: entry 100 and last 95 give 5. Without bar data, the profit
     * becomes NaN.
     */
    @Override
    protected void onStateChanged() {
        PriceBar bar = getBarData();
        double distance = Double.NaN;
        if (bar != null) {
            distance = getEntryPrice() - bar.last;
        }
        setOpenProfit(distance);
    }

    /**
     * Searches forward from left for the first bar crossing a level, then backward from right. Any
     * exception gives null, just as finding nothing does.
     */
    @Override
    protected Point2D.Double computePoint(int left, int right, double middle) {
        try {
            Coordinates scale = getScale();
            double positiveBand = getTargetPrice();
            double negativeBand = getStopPrice();
            Point2D.Double point = findPointForward(scale, left, right, positiveBand, negativeBand, middle);
            if (point != null) {
                return point;
            }
            return findPointBackward(scale, left, right, positiveBand, negativeBand, middle);
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    private Point2D.Double findPointForward(Coordinates scale,
                                            int barIndex1,
                                            int barIndex2,
                                            double positiveBand,
                                            double negativeBand,
                                            double middle) {
        Point2D.Double result = null;
        // Scans bars strictly between the two indices. The target is tested before the stop, so a
        // bar spanning both yields a target point.
        for (int i = barIndex1 + 1; i < barIndex2; i++) {
            PriceBar bar = scale.getBar(i);
            if (bar == null) {
                continue;
            }
            // The bar must strictly straddle the level. Since low is already below the target, the
            // clamp always sets y to the target itself; for example, target 90 with a bar from 85
            // to 95 gives (i, 90).
            if (bar.high > positiveBand && bar.low < positiveBand && differsSignificantly(middle, positiveBand)) {
                double y = bar.low;
                if (y < positiveBand) {
                    y = positiveBand;
                }
                result = new Point2D.Double(i, y);
                break;
            }

            if (bar.high > negativeBand && bar.low < negativeBand && differsSignificantly(middle, negativeBand)) {
                double y = bar.high;
                if (y > negativeBand) {
                    y = negativeBand;
                }
                result = new Point2D.Double(i, y);
                break;
            }
        }
        return result;
    }

    private Point2D.Double findPointBackward(Coordinates scale,
                                             int barIndex1,
                                             int barIndex2,
                                             double positiveBand,
                                             double negativeBand,
                                             double middle) {
        Point2D.Double result = null;
        // Unlike the forward scan, this includes the right index itself.
        for (int i = barIndex2; i >= barIndex1 + 1; i--) {
            PriceBar bar = scale.getBar(i);
            if (bar == null) {
                continue;
            }

            // && binds tighter than ||, so this skips bars lying wholly below the target or wholly
            // above the stop.
            if (bar.high < positiveBand && bar.low < positiveBand ||
                    bar.low > negativeBand && bar.high > negativeBand) {
                continue;
            }

            // A bar whose last price is above middle is taken as reaching the stop, with y capped
            // at the stop price. Otherwise the target is used, with y at least the target price.
            if (bar.last > middle && differsSignificantly(middle, negativeBand)) {
                double y = bar.high;
                if (y > negativeBand) {
                    y = negativeBand;
                }
                result = new Point2D.Double(i, y);
                break;
            }

            if (differsSignificantly(middle, positiveBand)) {
                double y = bar.low;
                if (y < positiveBand) {
                    y = positiveBand;
                }
                result = new Point2D.Double(i, y);
                break;
            }
        }
        return result;
    }

    /**
     * A reference price below middle takes the target (down) color; a price equal to or above
     * middle takes the stop (up) color.
     */
    @Override
    protected Color colorForTrend(double middle, double refPrice) {
        return refPrice < middle ? getDownZoneColor() : getUpZoneColor();
    }
}
