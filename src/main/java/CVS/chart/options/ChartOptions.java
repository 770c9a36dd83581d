/*
 * Static queries that chart code uses to decide what the user may do and how charts look: bar
 * limits, interval restrictions, realtime checks, drawing tools, indicators and fixed layout
 * values. Most answers are read fresh on each call from ProductConfig (console/servlet mode, demo
 * edition, product type), from Provisioning.getInstance().hasFeature, or from the exchange limits
 * in ExchangesData. Series checks take a SeriesDescriptor and use its chart, spread and pf
 * descriptors in that order, stopping at the first non-null one. The class keeps no mutable state;
 * its one field is a font built when the class loads. getAvailableDrawingTools relies on
 * getEnabledToolKeys for both which tools appear and in what order.
 */
package CVS.chart.options;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.util.SwingUtils;
import CVS.chart.ChartDescriptor;
import CVS.chart.PFChartSpec;
import CVS.chart.SeriesDescriptor;
import CVS.chart.SpreadDescriptor;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides, checks and restricts various chart facilities throughout the app.
 */
public class ChartOptions {

    /**
     * Console/servlet builds get 100 and every other build gets 10; the value depends only on the
     * product configuration, never on the chart.
     */
    public static final int getMaxBarCount() {
        return (ProductConfig.isConsoleOrServlet()) ? 100 : 10;
    }

    /**
     * Returns true when the series' interval is blocked for this install. Console/servlet mode is
     * never restricted. A null series, a pf-only series, a descriptor with no interval string, or
     * an unknown interval all fall back to the demo-edition flag. A known interval is restricted
     * when its provisioning feature is absent; for example "week" without its feature gives true.
     */
    public static final boolean isIntervalRestricted(SeriesDescriptor e) {
        if (ProductConfig.isConsoleOrServlet()) return false;
        // isExempt returns false for every entry, so this check never ends the method early as it
        // stands.
        if (isExempt(e)) return true;
        boolean isDemo = ProductConfig.isInfolineDemo();
        if (e == null)
            return isDemo;

        // Stays null when the series has none of the three descriptors, which then leads to the
        // demo fallback.
        String interval = null;
        ChartDescriptor chartDescriptor = e.getChartDescriptor();
        SpreadDescriptor r = e.getSpreadDescriptor();
        PFChartSpec pf = e.getPfDescriptor();
        // The chart code takes priority over the spread type; a series with both is judged by its
        // chart interval only.
        if (chartDescriptor != null) {
            interval = chartDescriptor.getCode();
        } else if (r != null) {
            interval = r.getType();
        } else if (pf != null) {
            // A pf series carries no interval string here, so it is judged by the demo flag alone.
            return isDemo;
        }

        if (interval == null) {
            return isDemo;
        }

        // Feature checks are read on each call, so a change in provisioning takes effect on the
        // next query without caching.
        Provisioning prov = Provisioning.getInstance();
        if (interval.equals("day")) {
            return !prov.hasFeature(32L);
        } else if (interval.equals("week")) {
            return !prov.hasFeature(64L);
        } else if (interval.equals("month")) {
            return !prov.hasFeature(128L);
        } else if (interval.equals("quarterly")) {
            return !prov.hasFeature(128L);
        } else if (interval.equals("yearly")) {
            return !prov.hasFeature(128L);
        } else if (interval.equals("intraday")) {
            return !prov.hasFeature(256L);
        } else if (interval.equals("tick") || interval.equals("volume") || interval.equals("pchange") || interval.equals("prange")) {
            return !prov.hasFeature(512L);
        }
        // An interval string that matches none of the known names is restricted only in the demo
        // edition.
        return isDemo;
    }

    /**
     * Returns false for every entry, including null; isIntervalRestricted and getIntervalMillis
     * both consult it.
     */
    public static final boolean isExempt(SeriesDescriptor entry) {
        return false;
    }

    /**
     * Reports whether any contract behind the series is perpetual. A single chart or pf series
     * checks its one contract; a spread checks each leg, or each name in its formula, and returns
     * true at the first perpetual one. Names that findContract cannot resolve are skipped, so an
     * unknown symbol gives false rather than an error.
     */
    public static final boolean hasRealtimeData(SeriesDescriptor e) {
        if (e == null) return false;
        ChartDescriptor cd = e.getChartDescriptor();
        SpreadDescriptor r = e.getSpreadDescriptor();
        PFChartSpec pf = e.getPfDescriptor();
        ContractFactory cfactory = ContractFactory.getInstance();
        if (cd != null) {
            Contract c = cfactory.findContract(cd.getName());
            return c == null ? false : c.isPerpetual();
        } else if (r != null) {
            if (r.isLegBased()) {
                for (int i = 0; i < r.getLegCount(); i++) {
                    Contract c = cfactory.findContract(r.getLeg(i).getSymbolName());
                    if (c != null && c.isPerpetual()) {
                        return true;
                    }
                }
            } else {
                // Formula-based spreads have no legs; the contract names come from the formula's
                // name enumeration instead.
                for (Enumeration ee = r.getFormula().getNames(); ee.hasMoreElements();) {
                    Contract c = cfactory.findContract((String) ee.nextElement());
                    if (c != null && c.isPerpetual()) {
                        return true;
                    }
                }
            }
            return false;
        } else if (pf != null) {
            Contract c = cfactory.findContract(pf.getName());
            return c == null ? false : c.isPerpetual();
        }
        return false;
    }

    /**
     * Returns a contract's lifetime value, or 0 when there is none. A chart or pf series returns
     * its contract's lifetime whether or not it is perpetual, while a spread returns the lifetime
     * of the first perpetual contract among its legs or formula names, ignoring any that are not
     * perpetual.
     */
    public static final long getDataTimestamp(SeriesDescriptor e) {
        if (e == null) return 0L;
        ChartDescriptor cd = e.getChartDescriptor();
        SpreadDescriptor r = e.getSpreadDescriptor();
        PFChartSpec pf = e.getPfDescriptor();
        ContractFactory cfactory = ContractFactory.getInstance();
        if (cd != null) {
            Contract c = cfactory.findContract(cd.getName());
            return c == null ? 0L : c.getLifetime();
        } else if (r != null) {
            if (r.isLegBased()) {
                for (int i = 0; i < r.getLegCount(); i++) {
                    Contract c = cfactory.findContract(r.getLeg(i).getSymbolName());
                    if (c != null && c.isPerpetual()) {
                        return c.getLifetime();
                    }
                }
            } else {
                for (Enumeration ee = r.getFormula().getNames(); ee.hasMoreElements();) {
                    Contract c = cfactory.findContract((String) ee.nextElement());
                    if (c != null && c.isPerpetual()) {
                        return c.getLifetime();
                    }
                }
            }
            return 0L;
        } else if (pf != null) {
            Contract c = cfactory.findContract(pf.getName());
            return c == null ? 0L : c.getLifetime();
        }
        // Reached only when the series has none of the three descriptors; the int 0 widens to the
        // long return type.
        return 0;
    }

    /**
     * Each of these three methods is a single provisioning feature check with its own constant and
     * no other conditions.
     */
    public static final boolean isExtendedFeatureEnabled() {
        Provisioning prov = Provisioning.getInstance();
        return prov.hasFeature(6917529027641083904L);
    }

    public static final boolean isSpecialFeatureEnabled() {
        Provisioning prov = Provisioning.getInstance();
        return prov.hasFeature(6917529027641085952L);
    }

    public static final boolean isPremiumFeatureEnabled() {
        Provisioning prov = Provisioning.getInstance();
        return prov.hasFeature(6917529027641090048L);
    }

    /**
     * Returns -1 when the interval is not restricted, otherwise a millisecond span. With isExempt
     * false, secs is 5, so a non-intraday series gives 5 * 60000 = 300000. For intraday the
     * chart's resolve() value is capped at secs: a resolve of 1 gives 60000, a resolve of 15 gives
     * min(15, 5) * 60000 = 300000.
     */
    public static final long getIntervalMillis(SeriesDescriptor e) {
        if (!isIntervalRestricted(e)) {
            return -1;
        }
        // One minute in milliseconds; the int product 60000 fits easily before widening to long.
        final long MIN = 1000 * 60;
        long val = MIN;
        int secs = isExempt(e) ? 1 : 5;
        // isIntervalRestricted returns true for a null series only in the demo edition, so a null
        // e can reach this dereference in that case.
        ChartDescriptor cd = e.getChartDescriptor();
        if (cd != null && cd.getCode().equals("intraday")) {
            return Math.min(cd.resolve(), secs) * val;
        }
        return secs * val;
    }


    /**
     * Ignores its argument and returns 1 for every interval.
     */
    public static final int getStepSize(String interval) {
        return 1;
    }

    /**
     * Null and daily-or-longer types give false. "tick" counts as non-daily only when its
     * provisioning feature is present, while intraday, volume, pchange and prange always count.
     */
    public static final boolean isNonDailyType(String type) {
        if (type == null) {
            return false;
        } else if (type.equals("tick")) {
            return (Provisioning.getInstance().hasFeature(6917529027641147392L));
        }
        return (type.equals("intraday") || type.equals("volume") || type.equals("pchange") || type.equals("prange"));
    }

    /**
     * Checks the exchange limit slot for the interval and treats a zero limit as no data. Month,
     * quarterly and yearly share slot 2. An unknown interval returns true. The interval must be
     * non-null, since equals is called on it directly.
     */
    public static final boolean hasDataForInterval(String interval) {
        ProvisioningLimits pls = ExchangesData.getInstance().getLimits();
        if (interval.equals("day")) {
            return pls.getLimit(0) != 0;
        } else if (interval.equals("intraday")) {
            return pls.getLimit(3) != 0;
        } else if (interval.equals("tick")) {
            return pls.getLimit(4) != 0;
        } else if (interval.equals("volume")) {
            return pls.getLimit(5) != 0;
        } else if (interval.equals("pchange")) {
            return pls.getLimit(6) != 0;
        } else if (interval.equals("prange")) {
            return pls.getLimit(8) != 0;
        } else if (interval.equals("week")) {
            return pls.getLimit(1) != 0;
        } else if (interval.equals("month")) {
            return pls.getLimit(2) != 0;
        } else if (interval.equals("quarterly")) {
            return pls.getLimit(2) != 0;
        } else if (interval.equals("yearly")) {
            return pls.getLimit(2) != 0;
        }
        return true;
    }

    /**
     * Ignores both arguments and returns true for every mode and key.
     */
    public static final boolean isAllowed(byte mode, String key) {
        return true;
    }

    /**
     * Same test as isReadOnlyMode, isTrialLocked and isEvaluationMode below; all four answer
     * together for console/servlet builds.
     */
    public static boolean isLimitedMode() {
        return ProductConfig.isConsoleOrServlet();
    }

    /**
     * Builds a new list of display names for the tools the user may use. The table maps internal
     * keys to shown names, for example "Label" to "Text" and "Trend Line" to "Support/Resistance
     * Line". Iteration runs over getEnabledToolKeys rather than the table, so the result follows
     * that method's order, not the table's hash order, and any enabled key missing from the table
     * is dropped.
     */
    public static ArrayList getAvailableDrawingTools() {
        ArrayList drawingTools = new ArrayList();
        Hashtable allTools = new Hashtable();
        allTools.put("Andrew Pitchfork", "Andrew Pitchfork");
        allTools.put("ChannelV2", "Channel");
        allTools.put("Ellipse", "Ellipse");
        allTools.put("Fibonacci arc", "Fibonacci Arc");
        allTools.put("Cyclic arc", "Cyclic Arc");
        allTools.put("P&L Calculator", "P&L Calculator");
        allTools.put("Fibonacci fan", "Fibonacci Fan");
        allTools.put("Fibonacci", "Fibonacci");
        allTools.put("Fibonacci Levels", "Fibonacci Levels");
        allTools.put("Fibonacci extensions", "Fibonacci Extensions");
        allTools.put("Peak And Trough", "Peak And Trough");
        allTools.put("Gann fan", "Gann Fan");
        allTools.put("Gann Retracement", "Gann Retracement");
        allTools.put("Gann Box", "Gann Box");
        allTools.put("Label", "Text");
        allTools.put("Line", "Line");
        allTools.put("Pointer", "Pointer");
        allTools.put("Rectangle", "Rectangle");
        allTools.put("Speed resistance arc", "Speed Resistance Arc");
        allTools.put("Speed resistance fan", "Speed Resistance Fan");
        allTools.put("Trend Line", "Support/Resistance Line");
        allTools.put("Trend Angle", "Trend Angle");
        allTools.put("Info Line", "Info Line");
        allTools.put("Cyclic Leveled Arcs", "Cyclic Leveled Arcs");
        allTools.put("Horizontal Ray", "Horizontal Ray");
        allTools.put("Ray", "Ray");
        allTools.put("Extended", "Extended");
        allTools.put("Disjoint Channel", "Disjoint Channel");
        allTools.put("Flat Top/Bottom", "Flat Top/Bottom");
        allTools.put("Arrow", "Arrow");
        allTools.put("Regression Trend", "Regression Trend");
        allTools.put("Vertical Line", "Vertical Line");
        allTools.put("Cross Line", "Cross Line");
        allTools.put("Pen Primitive", "Pen");
        allTools.put("Long Position Primitive", "Long Position");
        allTools.put("Short Position Primitive", "Short Position");
        allTools.put("Circle Primitive", "Circle");
        allTools.put("Cyclic Lines Primitive", "Cyclic Lines");
        allTools.put("Path Primitive", "Path");
        allTools.put("ABCD Pattern Primitive", "ABCD Pattern");
        allTools.put("Pitchfan Primitive", "Pitchfan");
        allTools.put("Arc Primitive", "Arc");
        allTools.put("Triangle Primitive", "Triangle");
        allTools.put("Date Range Primitive", "Date Range");
        allTools.put("Price Range Primitive", "Price Range");
        allTools.put("Date and Price Range Primitive", "Date and Price Range");
        allTools.put("Trend-Based Fib Time Primitive", "Trend-Based Fib Time");
        allTools.put("Rotated Rectangle Primitive", "Rotated Rectangle");
        allTools.put("Polyline Primitive", "Polyline");
        allTools.put("Projection Primitive", "Projection");
        allTools.put("Elliot Impulse Wave Primitive", "Elliot Impulse Wave");

        // Get the list of the keys of the enabled tools
        ArrayList restrictedTools = getEnabledToolKeys();

        //Add to the available tools only those that are in the allTools hashtable
        for (int i = 0; i < restrictedTools.size(); i++) {
            // Hashtable.get returns null for a key that has no entry, which the next check filters
            // out.
            String tool = (String) allTools.get(restrictedTools.get(i));
            if (tool != null) {
                drawingTools.add(tool);
            }
        }

        return drawingTools;
    }

    /**
     * Returns a fresh list on each call, so callers may change it without affecting later calls.
     */
    public static ArrayList getHelpMenuItems() {
        ArrayList items = new ArrayList();
        items.add("About");
        items.add("Jpeg Auto Saver");
        return items;
    }

    /**
     * These four checks return true unconditionally; nothing in this class turns chart, study,
     * snapshot or print features off.
     */
    public static boolean isChartEnabled() {
        return true;
    }

    public static boolean isStudyEnabled() {
        return true;
    }

    public static boolean isSnapshotEnabled() {
        return true;
    }

    public static boolean isPrintEnabled() {
        return true;
    }

    /**
     * Codes 1 and 2 yield the same four indicator codes in the same order; any other code yields
     * an empty list. A new list is built on each call.
     */
    public static final ObjectList getIndicatorList(byte i) {
        ObjectList indList = new ObjectList();
        switch (i) {
            case 1:
                indList.add("VOL");
                indList.add("SPH");
                indList.add("AVOI");
                indList.add("OI");
                break;
            case 2:
                indList.add("VOL");
                indList.add("SPH");
                indList.add("AVOI");
                indList.add("OI");
                break;
            default:
                break;
        }
        return indList;
    }

    public static final boolean isAnimationEnabled() {
        return true;
    }

    public static final boolean isTooltipEnabled() {
        return true;
    }

    public static final boolean isHiddenFeature() {
        return false;
    }

    /**
     * Callable from any thread. Off the Swing event thread it queues a call to itself with the
     * same message, which then runs on that thread and takes the else branch, so the popup is
     * always created on the event thread.
     */
    public static final void showChartError(final String message) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> showChartError(message));
        } else {
            // The popup is parented to the application's active window and titled "Chart Error".
            new MessageWindow(message, MessageWindow.errorLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Chart Error", false);
        }
    }

    public static final boolean isDebugOverlay() {
        return false;
    }

    /**
     * Margins, border and padding are all fixed at 5 and do not vary with configuration.
     */
    public static final int getMarginWidth() {
        return 5;
    }

    public static final int getMarginHeight() {
        return 5;
    }

    public static final int getBorderWidth() {
        return 5;
    }

    public static final int getPaddingSize() {
        return 5;
    }

    /**
     * False only when the runtime's version string starts with "1.7."; for example "1.8.0_202" and
     * "11.0.2" both give true.
     */
    public static final boolean isJavaVersionSupported() {
        return !System.getProperty("java.version").startsWith("1.7.");
    }

    public static final boolean isReadOnlyMode() {
        return ProductConfig.isConsoleOrServlet();
    }

    public static final boolean isTrialLocked() {
        return ProductConfig.isConsoleOrServlet();
    }

    public static final boolean isEvaluationMode() {
        return ProductConfig.isConsoleOrServlet();
    }

    public static final boolean isSnapToGrid() {
        return true;
    }

    public static final boolean isAutoScale() {
        return true;
    }

    /**
     * Built once when the class loads: the plain-style default font resized to 12 points. Every
     * call to getDefaultFont returns this same Font instance.
     */
    private static Font defaultFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0F);

    public static final Font getDefaultFont() {
        return defaultFont;
    }

    public static final boolean isShowGrid() {
        return true;
    }

    // returns the keys of the enabled tools
    public static final ArrayList getEnabledToolKeys() {
        ArrayList result = new ArrayList();
        Provisioning prov = Provisioning.getInstance();
        if (!prov.hasFeature(5764607523034234881L)) {
            result.add("Line");
        }
        if (!prov.hasFeature(5764607523034234882L)) {
            result.add("ChannelV2");
        }
        if (!prov.hasFeature(5764607523034234884L)) {
            result.add("Fibonacci");
        }
        if (!prov.hasFeature(5764607523035283456L)) {
            result.add("Fibonacci Levels");
        }
        if (!prov.hasFeature(5764607523034267648L)) {
            result.add("Fibonacci extensions");
        }
        if (!prov.hasFeature(5764607523034234888L)) {
            result.add("Trend Line");
        }
        if (!prov.hasFeature(5764607523034234896L)) {
            result.add("Label");
        }
        if (!prov.hasFeature(5764607523034234912L)) {
            result.add("Pointer");
        }
        if (!prov.hasFeature(5764607523034234944L)) {
            result.add("Rectangle");
        }
        if (!prov.hasFeature(5764607523034235008L)) {
            result.add("Ellipse");
        }
        if (!prov.hasFeature(5764607523034235136L)) {
            result.add("Andrew Pitchfork");
        }
        if (!prov.hasFeature(5764607523034235392L)) {
            result.add("Fibonacci fan");
        }
        if (!prov.hasFeature(5764607523034235904L)) {
            result.add("Fibonacci arc");
        }
        if (!prov.hasFeature(5764607523034365952L)) {
            result.add("Cyclic arc");
        }
        if (!prov.hasFeature(5764607523034497024L)) {
            result.add("P&L Calculator");
        }
        if (!prov.hasFeature(5764607523034236928L)) {
            result.add("Gann fan");
        }
        if (!prov.hasFeature(5764607523034238976L)) {
            result.add("Gann Retracement");
        }
        if (!prov.hasFeature(5764607523034243072L)) {
            result.add("Speed resistance fan");
        }
        if (!prov.hasFeature(5764607523034251264L)) {
            result.add("Speed resistance arc");
        }
        if (!prov.hasFeature(5764607523034300416L)) {
            result.add("Peak And Trough");
        }
        if (!prov.hasFeature(5764607523034759168L)) {
            result.add("Cyclic Leveled Arcs");
        }
        if (!prov.hasFeature(5764607523036332032L)) {
            result.add("Trend Angle");
        }
        if (!prov.hasFeature(5764607523038429184L)) {
            result.add("Info Line");
        }
        if (!prov.hasFeature(5764607523042623488L)) {
            result.add("Ray");
        }
        if (!prov.hasFeature(5764607523051012096L)) {
            result.add("Vertical Line");
        }
        if (!prov.hasFeature(5764607523067789312L)) {
            result.add("Cross Line");
        }

        if (!prov.hasFeature(5764607523101343744L)) {
            result.add("Horizontal Ray");
        }
        if (!prov.hasFeature(5764607523168452608L)) {
            result.add("Arrow");
        }
        if (!prov.hasFeature(5764607523302670336L)) {
            result.add("Disjoint Channel");
        }
        if (!prov.hasFeature(5764607523571105792L)) {
            result.add("Flat Top/Bottom");
        }
        if (!prov.hasFeature(5764607524107976704L)) {
            result.add("Regression Trend");
        }

        if (!prov.hasFeature(5764607525181718528L)) {
            result.add("Extended");
        }
        if (!prov.hasFeature(5764607527329202176L)) {
            result.add("Pen Primitive");
        }

        if (!prov.hasFeature(5764607531624169472L)) {
            result.add("Long Position Primitive");
        }

        if (!prov.hasFeature(5764607540214104064L)) {
            result.add("Short Position Primitive");
        }

        if (!prov.hasFeature(5764607557393973248L)) {
            result.add("Circle Primitive");
        }

        if (!prov.hasFeature(5764611921080745984L)) {
            result.add("Cyclic Lines Primitive");
        }

        if (!prov.hasFeature(5764616319127257088L)) {
            result.add("Path Primitive");
        }

        if (!prov.hasFeature(5764642707406323712L)) {
            result.add("ABCD Pattern Primitive");
        }

        if (!prov.hasFeature(5764748260522590208L)) {
            result.add("Pitchfan Primitive");
        }

        if (!prov.hasFeature(5764607591753711616L)) {
            result.add("Arc Primitive");
        }

        if (!prov.hasFeature(5764607660473188352L)) {
            result.add("Triangle Primitive");
        }
        if (!prov.hasFeature(5764607797912141824L)) {
            result.add("Date Range Primitive");
        }
        if (!prov.hasFeature(5764608072790048768L)) {
            result.add("Price Range Primitive");
        }
        if (!prov.hasFeature(5764608622545862656L)) {
            result.add("Date and Price Range Primitive");
        }
        if (!prov.hasFeature(5764609722057490432L)) {
            result.add("Trend-Based Fib Time Primitive");
        }

        if (!prov.hasFeature(5764625115220279296L)) {
            result.add("Rotated Rectangle Primitive");
        }

        if (!prov.hasFeature(5764677891778412544L)) {
            result.add("Polyline Primitive");
        }

        if (!prov.hasFeature(5764888998010945536L)) {
            result.add("Projection Primitive");
        }

        if (!prov.hasFeature(5765170472987656192L)) {
            result.add("Elliot Impulse Wave Primitive");
        }
        if (!prov.hasFeature(5765733422941077504L)) {
            result.add("Gann Box");
        }

        return result;
    }

    /**
     * Both the product type and the edition mode must match; either one differing gives false.
     */
    public static final boolean isFullLicense() {
        return ProductConfig.getProductType() == 4 && ProductConfig.getEditionMode() == -1;
    }

    /**
     * Console/servlet builds are refused before provisioning is consulted; otherwise both an
     * active account and the feature check must hold.
     */
    public static boolean isProFeatureAvailable() {
        if (ProductConfig.isConsoleOrServlet()) {
            return false;
        }
        Provisioning prov = Provisioning.getInstance();
        return FeatureGate.hasActiveAccount() && prov.hasFeature(3458764513820540929L);
    }

    public static boolean isUpgradeAvailable() {
        return FeatureGate.isPaperTradingPlus();
    }

    public static boolean isFeatureW() {
        return Provisioning.getInstance().hasFeature(6917529027641081920L);
    }

    /**
     * False when the product type is 1 or when either of the two config flags is set; true only
     * when all three tests fail.
     */
    public static boolean isNotRestricted() {
        return !(ProductConfig.getProductType() == 1 || ProductConfig.isEquotes() || ProductConfig.isQtBased());
    }

    /**
     * The negation of isLimitedMode, using the same console/servlet check.
     */
    public static boolean isNotConsoleOnly() {
        return !(ProductConfig.isConsoleOrServlet());
    }
}
