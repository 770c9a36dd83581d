/*
 * Keeps one cache of custom volatility curves, one ContractVolatility per contract, option name
 * and option type, and stores them as XML through ServerAPI under a single setting name. load
 * rebuilds the cache from that setting and drops options that have already expired. save writes
 * back every curve that has points, and getVolatility creates empty curves on demand. destroy
 * clears the cache and drops the singleton, so the next getInstance starts fresh.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionType;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class CustomVolatilityManager {

    /**
     * Created lazily by getInstance and reset to null by destroy.
     */
    private static CustomVolatilityManager instance = null;

    /**
     * Raw map from the concatenated key built by keyOf to its ContractVolatility.
     */
    private Hashtable cache = new Hashtable();
    /**
     * Curve with no contract, option or type; it is never put in the cache, so save never writes
     * it.
     */
    private ContractVolatility defaultVolatility;
    private boolean cleared = false;

    public static CustomVolatilityManager getInstance() {
        if (instance == null) {
            instance = new CustomVolatilityManager();
        }
        return instance;
    }

    public static CustomVolatilityManager ensureInstance() {
        if (instance == null) {
            instance = getInstance();
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.clearAll();
            instance = null;
        }
    }

    private CustomVolatilityManager() {
        defaultVolatility = new ContractVolatility(this, null, null, null, 0);
    }

    private void clearAll() {
        if (cleared) {
            return;
        }
        cleared = false;
        for (ContractVolatility volatility : (Collection<ContractVolatility>) cache.values()) {
            volatility.clear();
        }
        cache.clear();
    }

    /**
     * Each curve becomes a prices node with contract, option and putCall attributes and one price
     * child per point, holding its text and strike; a curve with points at strikes 100 and 105
     * yields two children. Curves with no points are left out.
     */
    public void save() {
        XmlNode root = new XmlNode("custom_volatility");
        for (ContractVolatility volatility : (Collection<ContractVolatility>) cache.values()) {
            XmlNode volNode = new XmlNode("prices");
            volNode.setAttribute("contract", volatility.contract.toString());
            volNode.setAttribute("option", volatility.option);
            volNode.setAttribute("putCall", volatility.optionType.toString());
            for (PricePoint pricePoint :(Collection<PricePoint>) volatility.points.values()) {
                XmlNode pointNode = new XmlNode("price");
                pointNode.setAttribute("val", pricePoint.getValText());
                pointNode.setAttribute("strike", pricePoint.getStrike());
                volNode.addChild(pointNode);
            }
            if (volatility.points.size() > 0) {
                root.addChild(volNode);
            }
        }
        ServerAPI.getInstance().saveSetting("Custom_Volatilities.xml", root);
    }

    public void load() {
        // Existing curves are cleared first, so when no stored setting is found the cache ends up
        // empty.
        for (ContractVolatility volatility : (Collection<ContractVolatility>) cache.values()) {
            volatility.clear();
        }
        cache.clear();

        final XmlNode root = ServerAPI.getInstance().getCachedSetting("Custom_Volatilities.xml");
        if (root == null) {
            return;
        }
        // The current month and year decide which stored options count as expired.
        final DateTime dateTime = new DateTime();
        final int month = dateTime.getMonth();
        final int year = dateTime.getYear();
        ContractFactory contractFactory = ContractFactory.getInstance();
        for (XmlNode optionNode : (Vector<XmlNode>) root.getChildren()) {
            final String contractName = optionNode.getAttribute("contract");
            final String optionName = optionNode.getAttribute("option");
            // putCall is matched against the toString of each OptionType; if nothing matches it
            // stays null and the entry is skipped below.
            OptionType optionType = null;
            try {
                OptionType[] types = OptionType.values();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].toString().equals(optionNode.getAttribute("putCall"))) {
                        optionType = types[i];
                        break;
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "parse options type");
            }
            try {
                boolean isFutureOption = contractName != null &&
                        optionName != null &&
                        optionType != null;
                if (!isFutureOption) {
                    continue;
                }
                FutureMonthCode monthCode =
                        new FutureMonthCode(optionName.substring(0, 1));
                int optionMonthNumber = monthCode.getMonthNumber();
                // The characters from index 1 up to the first '-' get "20" in front, so "25" gives
                // 2025; an entry is skipped if its year is past, or if it is this year with an
                // earlier month.
                int optionYearNumber = Integer.parseInt("20" + optionName.substring(1, optionName.indexOf('-')));
                if (optionYearNumber < year || (optionYearNumber == year && optionMonthNumber < month)) {
                    //this option has expired skip it
                    continue;
                }
            } catch (NumberFormatException e) {
                // A parse failure, such as a name with no '-' that makes substring throw, is only
                // reported; the entry then falls through and is still loaded.
                ErrorReporter.report(e, this.getClass(), "can't parse the option month or year");
            } catch (IndexOutOfBoundsException iooe) {
                ErrorReporter.report(iooe, this.getClass(), "can't parse the option month or year");
            }

            // Entries whose contract name no longer resolves are dropped.
            Contract contract = contractFactory.findContract(contractName);
            if (contract == null) {
                continue;
            }
            Vector pointNodes = optionNode.getChildren();
            ContractVolatility volatility =
                    new ContractVolatility(this, contract, optionName, optionType, pointNodes.size());
            for (XmlNode pointNode : (Vector<XmlNode>) pointNodes) {
                String valText = pointNode.getAttribute("val");
                String strike = pointNode.getAttribute("strike");
                // Points without a val or strike are skipped; points are keyed by strike, so for a
                // repeated strike the last one wins.
                if (valText != null && strike != null) {
                    PricePoint pricePoint =
                            new PricePoint(this, valText, strike);
                    volatility.points.put(strike, pricePoint);
                }
            }
            // If a later node has the same key, it replaces the earlier curve in the cache.
            cache.put(volatility.getKey(), volatility);
        }
    }

    public ContractVolatility getDefaultVolatility() {
        return defaultVolatility;
    }

    /**
     * Returns the cached curve, or creates and caches an empty one with an initial size of 20, so
     * repeated calls share one instance.
     */
    public ContractVolatility getVolatility(Contract contract,
                                            String option,
                                            OptionType optionType) {
        String key = keyOf(contract, option, optionType.toString());
        ContractVolatility volatility =
                (ContractVolatility) cache.get(key);
        if (volatility == null) {
            volatility = new ContractVolatility(this, contract, option,
                                                optionType, 20);
            cache.put(key, volatility);
        }
        return volatility;
    }

    /**
     * The key is the plain concatenation of the contract text, option name and type text, or null
     * if any of them is null.
     */
    private static String keyOf(Contract contract, String option, String optionType) {
        if (contract != null && option != null && optionType != null) {
            return contract.toString() + option + optionType;
        }
        return null;
    }


}
