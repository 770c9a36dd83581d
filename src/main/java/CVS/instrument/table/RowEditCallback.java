/*
 * Receives the user's price and volatility edits from PositionTableModel.setValueAt: absolute
 * values, percentage changes, deviation counts, or resets when zero or empty input is entered.
 */
package CVS.instrument.table;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

public interface RowEditCallback {

    void onPriceSet(Contract contract, double price);

    void onPriceChanged(double range);

    void onDeviationChanged(int deviation);

    void onPriceReset();

    void onVolatilitySet(ContractDetails option, double volatility);

    void onVolatilityChanged(double volatilityRange);

    void onVolatilityReset();
}
