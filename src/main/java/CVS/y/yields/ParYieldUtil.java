package CVS.y.yields;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.util.ErrorReporter;

/**
 * Static helpers that map "%" identifiers to ParYield contracts built on registered bonds.
 */
public class ParYieldUtil
{
    /**
     * <p>Don't allow users to instantiate this class.</p>
     */
    private ParYieldUtil ()
    {
    }

    /**
     * <p>Returns true if the given contract is a registered ParYield bond.</p>
     *
     * @return True if it is a ParYield bond, false otherwise.
     */
    private static boolean isParYieldBond (Contract contract)
    {
        if (contract == null) return false;

        ContractFactory contractFactory = ContractFactory.getInstance ();

        // If the contract is normalized, then convert it to the nearest expiry first
        if (contractFactory.isNormalized (contract))
            contract = contractFactory.toNearestExpiry (contract);
        
        // The registry is keyed by the concrete contract, so a normalized contract only matches
        // after the conversion above.
        YieldRegistry r = YieldRegistry.getInstance();
        return r.containsBond (contract);
    }

    /**
     * <p>Builds a ParYieldDetails instance for filling a ParYield
     * contract for the given instrument.</p>
     *
     * @param security The security of the bond on which the ParYield
     * instrument is based.
     *
     * @return The ParYieldDetails instance that can be used for building
     * the expected ParYield contract.
     */
    private static ParYieldDetails buildParYield (String name, Security security, int priority, String country)
    {
        // Both names are the bond's names with a fixed prefix.
        String fullName = "Par Yield " + security.getNameDefault ();
        String longName = "Par Yield " + security.getNameShort ();
        String exchCode = security.getExchangeCode ();
        char   secCategory = (char) 50;

        double rateVal = 0.01;

        byte precision = security.getPrecision ();

        String shortCode = security.getShortCode ();

        Money price = new Money (CurrencyCode.USD);
        long time = security.getUpdateTime ();
        String tname = PreviousOrdersContingency.getInstance ().getTName ();

        return new ParYieldDetails (name, fullName, longName, exchCode, secCategory,
                rateVal, precision, shortCode, price, time, tname, security, priority, country);
    }

    /**
     * <p>Returns the ParYield registered under the given name, creating and
     * registering it for the given bond when none exists yet.</p>
     */
    private static ParYield resolveParYield (String name, Contract bond)
    {
        // Returns null when the bond is null, not registered, or has no positive priority. The
        // lookup is by name only: a yield already registered under this name is returned whatever
        // bond it was built on.
        ParYield parYield = null;

        if (bond != null && isParYieldBond (bond)) {
            ParYieldCache account = ParYieldCache.getInstance ();

            // Don't create a new instance if we already have one under the same name
            parYield = account.findYield (name);
            if (parYield == null) {
                YieldRegistry registry = YieldRegistry.getInstance ();
                String country = registry.getCountry (bond);
                int priority = registry.getPriority (bond);

                // Only bonds with a positive priority get a ParYield
                if (priority > 0) {
                    ParYieldDetails details = buildParYield (name, bond.getInstrument(), priority, country);
                    parYield = new ParYield (details, bond);
                    // Registered under the same name that becomes the yield's symbol, so getLabel
                    // later returns this key.
                    account.addYield (name, parYield);
                }
            }
        }

        return parYield;
    }

    /**
     * <p>Returns true if the given string is an indication of ParYield.</p>
     *
     * @param symbol The given symbol.
     *
     * @return True if the given symbol is an indication of ParYield.
     */
    public static boolean isParYieldString (String symbol)
    {
        // Only the first non-blank character is tested, so "%" alone already counts.
        symbol = symbol.trim ();
        if (symbol == null || symbol.length () < 1)
            return false;
        return symbol.charAt(0) == '%';
    }

    /**
     * <p>Parses the given string and returns the corresponding ParYield contract.</p>
     *
     * @param symbol The given symbol to be parsed.
     *
     * @return The ParYield contract represented by the symbol, or null.
     */
    public static ParYield parseParYield (String symbol)
    {
        ParYield yield = null;
        try {
            // No trimming here, so a symbol with leading spaces is not recognised. Any failure,
            // including a null symbol, is reported and gives null.
            if (symbol.startsWith ("%")) {
                ParYieldIdentifiers ids = ParYieldIdentifiers.getInstance ();
                if (ids.isKnownIdentifier (symbol)) {
                    Contract bond = ids.findBond (symbol);
                    if (bond != null)
                        yield = resolveParYield (symbol, bond);
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report (t, ParYieldUtil.class, "ParYield - parse: " + symbol);
        }

        return yield;
    }

    /**
     * <p>Returns the symbol representation of this ParYield contract.</p>
     *
     * @param parYield The ParYield contract to be represented.
     *
     * @return The symbol, or null on failure.
     */
    public static String representYield (ParYield parYield)
    {
        String symbol = null;
        try {
            symbol = parYield.getLabel ();
        }
        catch (Throwable t) {
            ErrorReporter.report (t, ParYieldUtil.class, "ParYield - represent a yield");
        }
        return symbol;
    }

    /**
     * Conversion is not supported; always returns null.
     *
     * @param parYield - the par yield to convert
     * @param targetBond - the conversion target
     */
    public static ParYield convertYield (ParYield parYield, byte targetBond)
    {
        return null;
    }
    
    /** Compares two par yields by their labels.
     *
     * @param yield1 The par yield to compare
     * @param yield2 Another the par yield to compare
     * @return True if the two yields are the same.
     */
    public static boolean equalsIgnoringSession (ParYield yield1, ParYield yield2) {
        // Identity comes first, so two nulls are equal. After that the labels decide, and a
        // failure while reading a label gives false.
        try {
            if (yield1 == yield2)
                return true;

            if (yield1 == null || yield2 == null)
                return false;
        
            return yield1.getLabel().equals(yield2.getLabel());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, ParYieldUtil.class, "ParYield - equals ignoring session");
        }

        return false;
    }
    
    /**
     * Returns true if the bond of the ParYield is normalized
     * 
     * @return True if mirrored.
     * */
    public static boolean isMirrored (ParYield parYield) {
        // A null parYield throws NullPointerException, which is not caught here.
        Contract bond = parYield.getBond ();
        return ContractFactory.getInstance ().isNormalized (bond);
    }
    
    /**
     * Returns true if the bond of the ParYield is rolling
     * 
     * @return True if reversed.
     * */
    public static boolean isReversed (ParYield parYield) {
        Contract bond = parYield.getBond ();
        return ContractFactory.getInstance ().isRolling (bond);
    }
    
    /** 
     * Returns the yield for the standard form of the bond, or the given
     * yield if it is already mirrored
     * 
     * @return The mirrored yield or null.
     */
    public static ParYield toMirroredYield (ParYield parYield) {
        if (isMirrored (parYield))
            return parYield;
        
        Contract bond = parYield.getBond ();
        ContractFactory contractFactory = ContractFactory.getInstance ();
        // Null when the bond has no standard form.
        bond = contractFactory.toStandard (bond);
        if (bond == null)
            return null;
        
        // Resolved under the unchanged label, so the name-first lookup in resolveParYield applies.
        return resolveParYield (parYield.getLabel (), bond);
    }
    
    
    /** 
     * Returns the yield for the nearest expiry of the bond, or the given
     * yield if it is not mirrored
     * 
     * @return The reversed yield or null.
     */
    public static ParYield toReversedYield (ParYield parYield) {
        if (!isMirrored (parYield))
            return parYield;
        
        Contract bond = parYield.getBond ();
        ContractFactory contractFactory = ContractFactory.getInstance ();
        // Null when the bond has no nearest expiry.
        bond = contractFactory.toNearestExpiry (bond);
        if (bond == null)
            return null;
        
        return resolveParYield (parYield.getLabel (), bond);
    }
}
