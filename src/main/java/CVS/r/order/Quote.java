/*
 * Holds a price and a threshold, both NaN until set, with a currency that starts as USD;
 * setCurrency ignores null, so getCurrency never returns null.
 */
package CVS.r.order;

import CVS.contract.CurrencyCode;

public class Quote {

    private double price = Double.NaN;
    private double threshold = Double.NaN;
    private CurrencyCode currency = CurrencyCode.USD;

    public Quote() {
        // Passes NaN on, which gives the same state as the price field's initializer.
        this(Double.NaN);
    }

    public Quote(double price) {
        this.price = price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setCurrency(CurrencyCode c) {
        if (c != null) {
            this.currency = c;
        }
    }

    public CurrencyCode getCurrency() {
        return currency;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public double getThreshold() {
        return threshold;
    }

}
