/*
 * Shows CBB quotes in two tables, with calls under the bulls title and puts under the bears title.
 * fillTable wraps each CbbDerivative in a WarrantDisplayAdapter, sends it to the matching list and
 * counts a key per quote. It then sorts both lists by strike with CallableBullBearComparator
 * before filling the primary and secondary models. createRoot indexes the quotes into strikes, a
 * second value vector, maturities and an issuer tree, and createFilter defers to the parent class.
 */
package CVS.q.j.tables;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.quote.display.WarrantDisplayAdapter;
import CVS.q.j.monitor.columns.CallColumnSet;
import CVS.q.j.monitor.columns.ColumnSetPair;
import CVS.q.j.price.DerivativeIndexer;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.OptionArrayValue;
import CVS.q.j.price.TreeValue;
import CVS.q.j.price.ValueSet;
import CVS.q.j.price.VectorValue;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.i18n.Messages;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.OptionType;
import CVS.derivatives2.ProductType;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.workspace.AbstractContentPane;

/**
 * <p>
 * Table panel for transmitted CBBs.
 * </p> 
 *
 * <p>
 * Bulls (calls) and bears (puts) are shown in two tables,
 * each sorted by strike.
 * </p>
 */
public class CallableBullBearTable extends DualTablePanel {

	/**
	 * <p>
	 * Build a new instance.
	 * </p>
	 * @param model the content panel that owns this instance
	 * @param warrant the product type of the panel
	 * @param settings the equity derivative settings
	 * @param quotes the list of quotes
	 */
	public CallableBullBearTable ( AbstractContentPane model, ProductType warrant, EquityDerivativesSettings settings, ObjectListView quotes ) {
		super(model, warrant, settings, quotes);
	}
	
	@Override
	protected ColumnSetPair getTableSpec() {
		String callsTitle = Messages.getMessage("General","id_callable_bulls");
		String putsTitle = Messages.getMessage("General","id_callable_bears");
		return new ColumnSetPair(new CallColumnSet(), new CallColumnSet(), callsTitle, putsTitle);
	}
	
	@Override
	protected void fillTable ( ObjectList quotes, boolean breakByIssuer ) {
		// The initial size assumes an even split, so 8 quotes give 4 for bulls and 4 for bears.
		ObjectList calls = new ObjectList(quotes.size() / 2);
		ObjectList puts = new ObjectList(quotes.size() / 2);
		quotes.forEach((o) -> {
			try {
				CbbDerivative cbbDerivative = (CbbDerivative) o;
				AbstractQuoteAdapter adapter = new WarrantDisplayAdapter(cbbDerivative);
				// Quotes with any other option type stay out of both tables but are still counted.
				// A null option type throws and is reported.
				if (cbbDerivative.getOptionType().equals(OptionType.CALL))
					calls.add(adapter);
				else if (cbbDerivative.getOptionType().equals(OptionType.PUT))
					puts.add(adapter);
				if (breakByIssuer)
					countKey(cbbDerivative.getCode());
				else countKey((String)adapter.fieldValue("Issuer"));
			} catch (Throwable error) {
				// Each failure is reported with the offending quote, and iteration continues with
				// the next one.
				ErrorReporter.report(error, getClass(), "EQT - populate the CBB table: " + o);
			}
		});
		// The same comparator instance sorts both lists because it keeps no state.
		CallableBullBearComparator comparator = new CallableBullBearComparator(this);
		Sorter.sort(calls, comparator);
		Sorter.sort(puts, comparator);
		primaryTable.getModel().setData(calls);
		secondaryTable.getModel().setData(puts);
	}

	@Override
	protected ValueSet createRoot ( ProductType warrant, ObjectListView quotes ) {
		ValueSet root = null;
		DerivativeIndexer indexer = new DerivativeIndexer(warrant);
		try {
			// Unlike the DW panel, this set also carries a "calls" vector built from
			// getSecondValues.
			root = new ValueSet(new LabeledValue[]{
				new VectorValue("strikes", indexer.getValues(quotes)),
				new VectorValue("calls", indexer.getSecondValues(quotes)),
				new OptionArrayValue("maturity", indexer.getOptions(quotes)),
				new TreeValue("issuers", indexer.buildTree(quotes))});
		} catch (Throwable thr) {
			ErrorReporter.report(thr, getClass(), "EQT - create full filter for CBB");
		}
		// Release runs after the catch, so it happens even when building the set fails and root is
		// returned as null.
		indexer.release();
		return root;
	}
	
	@Override
	protected ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings) {
		return super.createFilter(root, settings);
	}
	
}
