/*
 * Fills a ContractComboModel with month items for one security as a large operation. doWork
 * fetches the trading months, runs one MonthOption per month through a LoaderTask and merges their
 * items; complete then hands the merged list to the model and releases it. complete relies on
 * doWork having set months first. run hands the whole operation to SwingUtils.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.quotes.ServiceLocator;
import CVS.util.LoaderTask;

import java.util.Objects;

class MonthOptionsLoader extends CVS.util.LargeOperation {

	private Security spread;
	private ContractComboModel callback;
	private CVS.collections.ObjectList months;

	final ContractComboPanel owner;

	public MonthOptionsLoader(ContractComboPanel panel, Security spread,
			ContractComboModel callback) {
		super(true);
		this.owner = Objects.requireNonNull(panel);
		this.spread = spread;
		this.callback = callback;
	}

	@Override
	public void prepare() {
	}

	@Override
	public void doWork() {
		CVS.collections.ObjectListView contracts = ServiceLocator.getInstance()
				.getContractsHandler().getTradingMonths(spread);
		// No trading months still produces an empty list, so complete always has a list to hand
		// over.
		if (contracts == null) {
			months = new CVS.collections.ObjectList(0);
		} else {
			// create output list
			months = new CVS.collections.ObjectList();
			// start loading data
			LoaderTask task = new LoaderTask("ExecOptionsMonthsField");

			// queue one month option per contract
			for (int i = 0; i < contracts.size(); i++) {
				Contract sp = (Contract) contracts.get(i);
				MonthOption op = new MonthOption(this, sp);
				task.add(op);
			}

			// run the task
			task.start();
			// fetch results
			CVS.collections.ObjectListView results = task.getResults();
			// collect months and release all entries
			for (int i = 0; i < results.size(); i++) {
				// Each option's items are copied into months before the option is released;
				// duplicates are removed only within one option, not across options.
				MonthOption opt = (MonthOption) results.get(i);
				// add months to list
				months.addAll(opt.getMonths());
				// release it
				opt.release();
			}
			task.release();
		}
	}

	@Override
	public void complete() {
		callback.setItems(months.getView());
		months.release();
		callback = null;
		spread = null;
	}

	public void run() {
		CVS.util.SwingUtils.runLargeOperation(this);
	}

}
