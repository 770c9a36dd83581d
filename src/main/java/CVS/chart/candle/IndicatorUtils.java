/*
 * Answers questions about an indicator style by testing its concrete type and reading the matching
 * settings, so callers need not branch on the style classes themselves. A type not listed,
 * including null, yields false or null.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;

public class IndicatorUtils {
    /**
     * Line, stick and point styles report their own color-condition flag; candles always give
     * false and color charts always give true.
     */
    public static boolean isActive(IndicatorStyle style) {
        if (style instanceof LineProperties) {
            return ((LineProperties) style).isUseColorConditions();
        }
        else if (style instanceof StickSettings) {
            return ((StickSettings) style).isUseColorConditions();
        }
        else if (style instanceof PointProperties) {
            return ((PointProperties) style).isUseColorConditions();
        }
        else if (style instanceof CandleProperties) {
            return false;
        }
        else if (style instanceof ColorChartSettings) {
            return true;
        }
        return false;
    }

    /**
     * Only candles can give true, and only when body conditions are in use; isHidden does the same
     * with wick conditions.
     */
    public static boolean isPinned(IndicatorStyle style) {
        if (style instanceof CandleProperties) {
            return ((CandleProperties) style).isUseBodyConditions();
        }
        return false;
    }

    public static boolean isHidden(IndicatorStyle style) {
        if (style instanceof CandleProperties) {
            return ((CandleProperties) style).isUseWickConditions();
        }
        return false;
    }

    /**
     * Line and point styles check their color list, sticks their color conditions and color charts
     * their conditions.
     */
    public static boolean hasPoints(IndicatorStyle style) {
        if (style instanceof LineProperties) {
            return ((LineProperties) style).getColors().size() > 0;
        }
        else if (style instanceof StickSettings) {
            return ((StickSettings) style).getColorConditions().size() > 0;
        }
        else if (style instanceof PointProperties) {
            return ((PointProperties) style).getColors().size() > 0;
        }
        else if (style instanceof CandleProperties) {
            // A candle needs both body and wick conditions to be non-empty; one empty list gives
            // false.
            return ((CandleProperties) style).getBodyConditions().size() > 0 &&
                    ((CandleProperties) style).getWickConditions().size() > 0;
        }
        else if (style instanceof ColorChartSettings) {
            return ((ColorChartSettings) style).getConditions().size() > 0;
        }
        return false;
    }

    /**
     * Returns the candle's body conditions and null for every other type; getSecondarySeries does
     * the same with wick conditions.
     */
    public static ObjectListView getPrimarySeries(IndicatorStyle style) {
        if (style instanceof CandleProperties) {
            return ((CandleProperties) style).getBodyConditions();
        }
        return null;
    }

    public static ObjectListView getSecondarySeries(IndicatorStyle style) {
        if (style instanceof CandleProperties) {
            return ((CandleProperties) style).getWickConditions();
        }
        return null;
    }

    /**
     * Candles return null here; their two condition lists are read through getPrimarySeries and
     * getSecondarySeries instead.
     */
    public static ObjectListView getSeries(IndicatorStyle style) {
        if (style instanceof LineProperties) {
            return ((LineProperties) style).getColors();
        }
        else if (style instanceof StickSettings) {
            return ((StickSettings) style).getColorConditions();
        }
        else if (style instanceof PointProperties) {
            return ((PointProperties) style).getColors();
        }
        else if (style instanceof CandleProperties) {
            return null;
        }
        else if (style instanceof ColorChartSettings) {
            return ((ColorChartSettings) style).getConditions();
        }
        return null;
    }
}
