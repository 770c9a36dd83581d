package CVS.order.text;

import CVS.contract.Contract;
import CVS.contract.ProductContract;
import CVS.theme.ThemeRules;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Quantity scaling setting; the unscaled quantity is 1.
 */
public class QuantityScaling {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile QuantityScaling instance = null;
    private boolean enabled = false;

    public static QuantityScaling getInstance() {
        if (instance == null) {
            synchronized (QuantityScaling.class) {
                if (instance == null) {
                    instance = new QuantityScaling();
                }
            }
        }
        return instance;
    }

    private QuantityScaling() {
        // The starting state follows ThemeRules.isSpecialMode(). fromElement, loadFromFile and
        // setEnabled can change it later.
        this.enabled = ThemeRules.isSpecialMode();
    }

    /**
     * Returns the quantity multiple for the contract, or 1 if scaling is disabled.
     *
     * @param contract the contract
     * @return quantity multiple for the contract
     */
    public int getQuantity(Contract contract) {
        // While disabled, every contract counts as 1, whatever its multiplier.
        if (enabled) {
            return getScaledQuantity(contract);
        }
        return 1;
    }

    /**
     * Returns the contract's multiplier (at least 1), or 1 if it is not a product contract.
     *
     * @param contract - the contract
     * @return the scaled multiple for the contract
     */
    public int getScaledQuantity(Contract contract) {
        if (contract != null && contract instanceof ProductContract) {
            ProductContract product = (ProductContract) contract;
            // Floors the multiplier at 1. A multiplier of 0 or less gives 1, and 1000 gives 1000.
            return Math.max(1, product.getMultiplier());
        }
        return 1;
    }

    /**
     * Signifies if quantity scaling is enabled or not.
     *
     * @return <code>true</code> if quantity scaling is enabled or <code>false</code> if it is not
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets if quantity scaling is enabled or not.
     *
     * @param enabled - <code>true</code> if quantity scaling is enabled or <code>false</code> if it is not
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
    }

    /**
     * Saves the configuration file and generates an element describing quantity scaling.
     * @return a meta data describing quantity scaling
     */
    public XmlNode toElement() {
        // Each call also writes the configuration file as a side effect.
        saveToFile();
        XmlNode node = new XmlNode("fx_quantity_scaling");
        node.setAttribute("value", enabled ? "ON" : "OFF");
        return node;
    }

    /**
     * Reads the quantity scaling setting from an element; falls back to the
     * configuration file if the element carries no value.
     *
     * @param metadata an element describing quantity scaling
     */
    public void fromElement(XmlNode metadata) {
        // A missing element or a missing value attribute falls back to the file. If the file gives
        // nothing either, the current setting is kept.
        if (metadata == null || metadata.getAttribute("value") == null) {
            loadFromFile();
            return;
        }
        // The comparison ignores case, and any value other than "ON" disables scaling.
        if (metadata.getAttribute("value").equalsIgnoreCase("ON")) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    /**
     * Load quantities configuration
     */
    private void loadFromFile() {
        XmlFile xmlFile = new XmlFile("settings" + XmlFile.SEPARATOR + "config_quantities.xml");
        XmlNode config = xmlFile.load();

        // A missing file or scaling attribute leaves enabled unchanged.
        if (config != null) {
            String QuantityScaling = config.getAttribute("scaling");
            if (QuantityScaling != null) {
                if (QuantityScaling.equalsIgnoreCase("ON")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        }
    }

    /**
     * Save quantities configuration
     */
    private void saveToFile() {
        XmlFile xmlFile = new XmlFile("settings" + XmlFile.SEPARATOR + "config_quantities.xml");
        XmlNode config = new XmlNode("config");
        // Uses the same "ON"/"OFF" values that loadFromFile reads back.
        config.setAttribute("scaling", enabled ? "ON" : "OFF");
        xmlFile.save(config);
    }
}
