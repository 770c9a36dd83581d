/*
 * Lazily created singleton that builds a new NumberFormat on each call for a currency code. CNH
 * gets a fixed pattern; every other code gets a currency format for the product's configured
 * locale with that currency set.
 */
package CVS.contract;

import CVS.ProductConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

class CurrencyFormatFactory {

    private static volatile CurrencyFormatFactory instance = null;

    public static CurrencyFormatFactory getInstance() {
        if (instance == null) {
            synchronized (CurrencyFormatFactory.class) {
                if (instance == null) {
                    instance = new CurrencyFormatFactory();
                }
            }
        }
        return instance;
    }

    private CurrencyFormatFactory() {
    }

    public NumberFormat createFormat(CurrencyCode paramCurrencyCode) {
        NumberFormat numberFormat = null;
        // Special handling for CNH
        if (paramCurrencyCode.getCode().equals("CNH")) {
            // The unquoted letters are literal prefix text, so 1234.5 formats as "CNH1,234.50".
            DecimalFormat decimalFormat = new DecimalFormat("CNH###,##0.00");
            numberFormat = decimalFormat;
        } else {
            numberFormat = NumberFormat.getCurrencyInstance(ProductConfig.getLanguage().getLocale());
            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 currency, and that exception leaves this method.
            Currency javaCurrency = Currency.getInstance(paramCurrencyCode.getCode());
            if (javaCurrency != null) {
                numberFormat.setCurrency(javaCurrency);
            }
        }
        return numberFormat;
    }
}
