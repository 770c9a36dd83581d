/*
 * Callbacks for quote, price, index, level and stop changes on contracts, and for reset and
 * removal events.
 */
package CVS.orderentry.watermark;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

public interface PriceListener {
	void onQuoteChanged(Contract contract, double price);
	void onPriceChanged(double price);
	void onIndexChanged(int index);
	void onReset();
	void onLevelChanged(ContractDetails details, double level);
	void onStopChanged(double stop);
	void onRemoved();
}
