/*
 * Background step that resolves a symbol to a Contract and stores it on the selector panel. It
 * then builds a month code for each trading month of that contract's instrument and hands the
 * codes to ContractNamesTask through SwingUtils.runLargeOperation.
 */
package CVS.equivalents;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.quotes.ContractsApi;
import CVS.quotes.ServerAPI;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class ContractLoadTask extends ScheduledTask
{
	private String symbol;
	final ContractSelectorPanel panel;
	
	ContractLoadTask(ContractSelectorPanel p, String symbol)
	{
		super();
		Objects.requireNonNull(p);
		this.panel = p;
		this.symbol = symbol;
	}

	@Override
	public void execute() {

		ContractsApi h = ServerAPI.getInstance().getContractsHandler();
		ContractFactory factory = ContractFactory.getInstance();

		// A null symbol or an unresolved contract returns early, so no names task runs and the
		// second combo keeps its current model.
		if(symbol == null) {
			return;
		}
		// panel.contract is overwritten even when the lookup fails, so it reads null after an
		// unknown symbol.
		panel.contract = factory.findContract(symbol);
		
		if (panel.contract == null) {
			return;
		}
		
		ObjectListView results = h.getTradingMonths(panel.contract.getInstrument());
		String v[] = new String[results.size()];
		
		for (int i = 0; i < results.size(); i++) {
			Contract c = (Contract) results.get(i);
			FutureMonthCode month = c.getPricing();
			YearCode year = c.getSettings();

			// Each code is the month code followed by the short year; a slot whose month or year
			// is null stays null in the array.
			if (month != null && year != null) {
				String shortYear = year.getShortYear();
				v[i] = month.getCode() + shortYear;
			}
		}
		
		SwingUtils.runLargeOperation(new ContractNamesTask(this, v));
	}
}
