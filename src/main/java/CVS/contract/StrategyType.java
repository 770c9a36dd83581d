/*
 * Keeps a registry of strategy type codes, each paired with a description. Every constructor call
 * adds the new instance to a code-keyed table. The predefined constants are also added to a second
 * table that only iteratePublic reads. forCode returns the registered instance for a code. For an
 * unknown code it builds a description from the code's buy/sell pattern and creates a new
 * instance. That instance registers itself, but not as public, so later lookups of the same code
 * get the same object.
 */
package CVS.contract;

import CVS.AppContext;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Enumeration of strategy types.
 */

public class StrategyType
{

    /**
     * Each constant registers itself while the class is being initialised, so the tables are
     * filled in the order the constants are declared, before any static method can run.
     */
    public static final StrategyType AVERAGED_PRICE_BUNDLE = new StrategyType("AB", "Averaged Price Bundle");
    public static final StrategyType FIXED_PRICE_RATIO_INTER_COMMODITY = new StrategyType("AE", "Fixed Price Ratio Inter-Commodity");

    public static final StrategyType BUY_BUY_COMBO = new StrategyType("BC", "Buy-Buy Combo");
    public static final StrategyType BUTTERFLY_BF = new StrategyType("BF", "Butterfly");
    public static final StrategyType BOOMERANG = new StrategyType("BM", "Boomerang");
    public static final StrategyType BUTTERFLY_BO = new StrategyType("BO", "Butterfly");
    public static final StrategyType BUNDLE_SPREAD = new StrategyType("BS", "Bundle Spread");
    public static final StrategyType SOUTH_AMERICAN_CBOT_SOYBEAN = new StrategyType("BT", "South American-CBOT Soybean Inter-Commodity");
    public static final StrategyType BUTTERFLY_BU = new StrategyType("BU", "Butterfly");
    public static final StrategyType BOX = new StrategyType("BX", "Box");

    public static final StrategyType CONDITIONAL_CURVE = new StrategyType("CC", "Conditional Curve");
    public static final StrategyType CONDOR_CF = new StrategyType("CF", "Condor");
    public static final StrategyType CONDOR_CO = new StrategyType("CO", "Condor");
    public static final StrategyType SOYBEANS_CRUSH = new StrategyType("CR", "Soybeans Crush");
    public static final StrategyType CONVERSION_OR_REVERSAL = new StrategyType("CV", "Conversion or Reversal");
    public static final StrategyType CRACK_1_1 = new StrategyType("C1", "Crack 1:1");
    public static final StrategyType TWO_WAY_CONVERSION = new StrategyType("C2", "Two-Way Conversion");
    public static final StrategyType THREE_WAY_CONVERSION = new StrategyType("C3", "Three-Way Conversion");

    public static final StrategyType DOUBLE = new StrategyType("DB", "Double");
    public static final StrategyType DOUBLE_BUTTERFLY = new StrategyType("DF", "Double Butterfly");
    public static final StrategyType DIAGONAL = new StrategyType("DG", "Diagonal");
    public static final StrategyType INTEREST_RATE_INTER_COMMODITY_SPREAD = new StrategyType("DI", "Interest Rate Inter-Commodity Spread");
    public static final StrategyType DELTA_NEUTRAL = new StrategyType("DN", "Delta-Neutral");
    public static final StrategyType DIAGONAL_STRADDLE = new StrategyType("DS", "Diagonal Straddle");

    public static final StrategyType CPI_FUTURES_CALENDAR = new StrategyType("EC", "CPI Futures Calendar");
    public static final StrategyType INTER_EXCHANGE_REDUCED_TICK_RATIO = new StrategyType("EF", "Inter-Exchange Reduced Tick Ratio");
    public static final StrategyType EQUITY_CALENDAR = new StrategyType("EQ", "Equity Calendar");

    public static final StrategyType FUTURE_BUNDLE = new StrategyType("FB", "Future Bundle");
    public static final StrategyType FUTURE_VS_OPTION = new StrategyType("FO", "Future vs. Option");
    public static final StrategyType FLEXIBLE_STRIP = new StrategyType("FS", "Flexible Strip");
    public static final StrategyType GENERIC = new StrategyType("GN", "Generic");
    public static final StrategyType GUT = new StrategyType("GT", "Gut");
    public static final StrategyType HORIZONTAL_STRANGLE = new StrategyType("HG", "Horizontal Strangle");
    public static final StrategyType HORIZONTAL_HO = new StrategyType("HO", "Horizontal");
    public static final StrategyType HORIZONTAL_STRADDLE = new StrategyType("HS", "Horizontal Straddle");
    public static final StrategyType HORIZONTAL_HZ = new StrategyType("HZ", "Horizontal");

    public static final StrategyType IRON_BUTTERFLY = new StrategyType("IB", "Iron Butterfly");
    public static final StrategyType IRON_CONDOR = new StrategyType("IC", "Iron Condor");
    public static final StrategyType ENERGY_INTER_COMMODITY = new StrategyType("IP", "Energy Inter-Commodity");
    public static final StrategyType INTER_COMMODITY_SPREAD = new StrategyType("IS", "Inter-Commodity Spread");
    public static final StrategyType TREASURY_SPREAD = new StrategyType("IV", "Treasury Spread");

    public static final StrategyType JELLY_ROLL = new StrategyType("JR", "Jelly Roll");
    public static final StrategyType CRUDE_OIL_CRACK = new StrategyType("KR", "Crude Oil Crack");

    public static final StrategyType LADDER = new StrategyType("LA", "Ladder");
    public static final StrategyType MONTH_PACKS = new StrategyType("MP", "Month Packs");
    public static final StrategyType BMD_STRIP = new StrategyType("MS", "BMD Strip");

    public static final StrategyType OPTIONS_BUNDLE = new StrategyType("OB", "Options Bundle");
    public static final StrategyType OPTIONS_ROLL = new StrategyType("OR", "Options Roll");

    public static final StrategyType PACK_BUTTERFLY = new StrategyType("PB", "Pack Butterfly");
    public static final StrategyType PACKS = new StrategyType("PK", "Packs");
    public static final StrategyType PACK_SPREAD = new StrategyType("PS", "Pack Spread");

    public static final StrategyType RATIO_SPREAD = new StrategyType("RA", "Ratio Spread");
    public static final StrategyType REDUCED_TICK_INTER_COMMODITY_SPREAD = new StrategyType("RI", "Reduced Tick Inter-Commodity Spread");
    public static final StrategyType RISK_REVERSAL = new StrategyType("RR", "Risk Reversal");
    public static final StrategyType REDUCED_TICK = new StrategyType("RT", "Reduced Tick");
    /**
     * Codes are compared as plain strings, so digit-only codes such as these share the code table
     * with the letter codes without any special handling.
     */
    public static final StrategyType RATIO_1X2 = new StrategyType("12", "Ratio 1x2");
    public static final StrategyType RATIO_1X3 = new StrategyType("13", "Ratio 1x3");
    public static final StrategyType RATIO_2X3 = new StrategyType("23", "Ratio 2x3");
    public static final StrategyType RATIO_5X3 = new StrategyType("53", "Ratio 5x3");

    public static final StrategyType AVERAGE_PRICE_STRIP = new StrategyType("SA", "Average Price Strip");
    public static final StrategyType BALANCED_STRIP = new StrategyType("SB", "Balanced Strip");
    public static final StrategyType FUTURE_CALENDAR_SPREAD = new StrategyType("SD", "Future Calendar Spread");
    public static final StrategyType STRANGLE = new StrategyType("SG", "Strangle");
    public static final StrategyType SOYBEAN_INTER_COMMODITY = new StrategyType("SI", "Soybean Inter-Commodity");
    public static final StrategyType SPARKS = new StrategyType("SK", "Sparks");
    public static final StrategyType SPREAD_CALENDAR = new StrategyType("SP", "Spread Calendar");
    public static final StrategyType STRIP = new StrategyType("SR", "Strip");
    public static final StrategyType STRADDLE_STRIPS = new StrategyType("SS", "Straddle Strips");
    public static final StrategyType STRADDLE = new StrategyType("ST", "Straddle");
    public static final StrategyType SYNTHETIC = new StrategyType("SY", "Synthetic");

    public static final StrategyType TANDEM = new StrategyType("TE", "Tandem");

    public static final StrategyType STUBS = new StrategyType("UB", "Stubs");

    public static final StrategyType EQUITY_CALL = new StrategyType("VC", "Equity Call");
    public static final StrategyType EQUITY_PUT = new StrategyType("VP", "Equity Put");
    public static final StrategyType VERTICAL_STRADDLE = new StrategyType("VS", "Vertical Straddle");
    public static final StrategyType VERTICAL = new StrategyType("VT", "Vertical");

    public static final StrategyType THREE_WAY = new StrategyType("3W", "3-Way");
    public static final StrategyType THREE_WAY_STRADDLE_VS_CALL = new StrategyType("3C", "3-Way Straddle vs Call");
    public static final StrategyType THREE_WAY_STRADDLE_VS_PUT = new StrategyType("3P", "3-Way Straddle vs Put");

    public static final StrategyType UNBALANCED_STRIP = new StrategyType("WS", "Unbalanced Strip");

    public static final StrategyType INTER_COMMODITY_STRIP = new StrategyType("XS", "Inter-Commodity Strip");
    public static final StrategyType XMAS_TREE = new StrategyType("XT", "Xmas Tree");
    /**
     * Code to instance for every type, including those created on demand by forCode. These fields
     * have no initialiser on purpose. The constants above are built first and fill the tables, and
     * an initialiser here would run afterwards and replace the filled tables.
     */
    private static Hashtable instances;
    /**
     * Code to instance for the predefined constants only; forCode never adds to it.
     */
    private static Hashtable publicInstances;

    private String code = null;
    private String description = null;

    /**
     * When add is false, the type can be found by code but does not appear in iteratePublic. A
     * later instance with the same code replaces the earlier entry in both tables.
     */
    private StrategyType(String code, String description, boolean add)
    {
        this.code = code;
        this.description = description;
        // Uses the same class lock as the static synchronized forCode. Because the lock is
        // re-entrant, the constructor call from forCode does not block itself.
        synchronized (StrategyType.class) {
            // Remember
            if (StrategyType.instances == null) {
                // Tables are created on first use because the constructor runs before the static
                // fields would otherwise be set.
                StrategyType.instances = new Hashtable();
            }
            StrategyType.instances.put(code, this);
            if (add) {
                if (StrategyType.publicInstances == null) {
                    StrategyType.publicInstances = new Hashtable();
                }
                StrategyType.publicInstances.put(code, this);
            }
        }
    }

    /**
     * Only the predefined constants use this constructor, which marks them public.
     */
    private StrategyType(String code, String description)
    {
        this(code, description, true);
    }

    public String getCode()
    {
        return this.code;
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * Returns the bare code, and hasMultipleLegs relies on this when it inspects a type's code.
     */
    public String toString()
    {
        return this.code;
    }

    /**
     * Iterate public types.
     *
     * @return Iterator
     */
    public static Iterator iteratePublic()
    {
        // Yields only the predefined constants, in Hashtable order, which follows neither
        // declaration nor code order.
        return StrategyType.publicInstances.values().iterator();
    }

    /**
     * By code
     *
     * @param code
     * String
     * @return StrategyType
     */
    public static synchronized StrategyType forCode(String code)
    {
        // A null code is never looked up or registered.
        if (code == null) {
            return null;
        }
        // Exists?
        StrategyType ret = (StrategyType) StrategyType.instances.get(code);
        // A known code, whether predefined or created earlier by this method, always gives back
        // the same instance, so types can be compared with ==.
        if (ret != null) {
            return ret;
        }
        // Create
        String description = StrategyType.buildDescription(code);
        // The new instance enters the instances table from its constructor, still under this
        // method's lock, so two threads asking for the same new code cannot create two entries.
        return new StrategyType(code, description, false);
    }

    /**
     * By strategy type, build description for strategy type. Helper method.
     *
     * @param code
     * String
     * @return String
     */
    private static String buildDescription(String code)
    {
        // If parsing fails part way, this raw code becomes the description instead of the partial
        // text.
        String description = code;
        // The borrowed builder is returned after the try block, so it is recycled even when
        // parsing throws.
        StringBuilder sb = AppContext.StringBuilderPool.borrow();
        try {
            boolean error = false;
            // A code with a '+' or '-' anywhere is read as a list of signed leg counts, for
            // example "+1-2".
            boolean buy = code.indexOf('+') >= 0;
            boolean sell = code.indexOf('-') >= 0;
            if (buy || sell) {
                // Count
                code = code.trim();
                // A missing leading sign means buy, so "1-2" is parsed exactly like "+1-2".
                if (code.charAt(0) != '-' && code.charAt(0) != '+') {
                    code = "+" + code;
                }
                // Each pass reads one leg: a sign, optional spaces, digits, then optional spaces,
                // and leaves i at the next sign. For example, "+1 -2" becomes "Buy 1, Sell 2".
                for (int i = 0; i < code.length();) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    char leg = code.charAt(i);
                    // Buy/sell
                    if (leg == '-') {
                        sb.append("Sell");
                    } else if (leg == '+') {
                        sb.append("Buy");
                    } else {
                        // Error
                        error = true;
                        // Any character other than a sign where a leg should start stops the
                        // parse. For example, in "+1x-2" the 'x' ends parsing, and the description
                        // stays "+1x-2".
                        break;
                    }
                    // Contracts
                    for (i++; i < code.length() && Character.isWhitespace(code.charAt(i)); i++) {}
                    // A sign with no digits after it still gives a word and a space, so "+-2"
                    // becomes "Buy , Sell 2".
                    sb.append(' ');
                    // Only digits are copied as the leg count. A non-digit that follows is taken
                    // as the start of the next leg.
                    for (; i < code.length() && Character.isDigit(code.charAt(i)); i++) {
                        sb.append(code.charAt(i));
                    }
                    for (; i < code.length() && Character.isWhitespace(code.charAt(i)); i++) {}
                }
            }
            // Description
            if (!error) {
                // The text is used only when every leg started with a sign.
                description = sb.toString();
            }
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, StrategyType.class, "generate description for type");
        }
        // Runs after the catch, so the pool gets the builder back on both the normal path and the
        // error path.
        AppContext.StringBuilderPool.recycle(sb);
        return description;
    }

    /**
     * Is multiple legs strategy type?
     *
     * @param type
     * StrategyType
     * @return boolean
     */
    public static boolean hasMultipleLegs(StrategyType type)
    {
        // GENERIC counts as multi-leg even though its code has no sign.
        if (type == StrategyType.GENERIC) {
            return true;
        }
        // Check
        String code = type.toString();
        // Any other type counts as multi-leg only if its code contains a sign, which is true for
        // codes built from leg patterns such as "+1-2". None of the predefined codes contain a
        // sign.
        return code.indexOf('+') >= 0 || code.indexOf('-') >= 0;
    }
}
