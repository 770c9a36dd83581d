package CVS.ComponentsV2;

import CVS.contract.CurrencyCode;

import java.util.Objects;

/**
 * Class representing an item in the currency combo-box
 */
class CurrencyItem {

    /**
     * Value for the item
     */
    private CurrencyCode currency;

    /**
     * Public constructor
     * @param chooser parent currency chooser
     * @param currency represented currency
     */
    public CurrencyItem(CurrencyChooser chooser, CurrencyCode currency) {
        super();
        // The chooser is only checked for null and is not kept.
        Objects.requireNonNull(chooser);
        this.currency = currency;
    }

    /**
     * Access the value represented by this item
     * @return currency this item represents
     */
    public CurrencyCode getCurrency() {
        return currency;
    }

    /**
     * Provide a represenation of this currency
     * @return textual representation
     */
    @Override
    public String toString() {
        // The combo displays this code text for each item.
        return currency.getCode();
    }

}
