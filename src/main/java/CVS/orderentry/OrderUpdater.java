/*
 * Pushes new text or a money amount into a currency label.
 */
package CVS.orderentry;

import CVS.contract.Money;

public interface OrderUpdater {
    void updateText(CurrencyLabel currencyLabel, String text);

    void updateAmount(CurrencyLabel currencyLabel, Money money);
}
