/*
 * Shows SW quotes in a call table and a put table. fillTable wraps each SwDerivative in a
 * DerivativeDisplayAdapter, splits the adapters by option type and counts a key for each quote. It
 * then sorts both lists with StockWarrantComparator before filling the primary and secondary
 * models. createRoot indexes the quotes into strike, maturity and issuer values for filtering, and
 * createFilter delegates to the parent class.
 */
package CVS.q.j.tables;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.quote.display.DerivativeDisplayAdapter;
import CVS.q.j.monitor.columns.ColumnSetPair;
import CVS.q.j.monitor.columns.DefaultColumnSet;
import CVS.q.j.price.DerivativeIndexer;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.OptionArrayValue;
import CVS.q.j.price.TreeValue;
import CVS.q.j.price.ValueSet;
import CVS.q.j.price.VectorValue;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.i18n.Messages;
import CVS.derivatives2.OptionType;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.SwDerivative;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.workspace.AbstractContentPane;

/**
 * <p>
 * Table panel for transmitted SWs.
 * </p> 
 *
 * <p>
 * Calls and puts are shown in two tables, each sorted by strike.
 * </p>
 */
public class StockWarrantTable extends DualTablePanel {

	/**
	 * <p>
	 * Build a new instance.
	 * </p>
	 * @param model the content panel that owns this instance
	 * @param warrant the product type of the panel
	 * @param settings the equity derivative settings
	 * @param quotes the list of quotes
	 */
	public StockWarrantTable ( AbstractContentPane model, ProductType warrant, EquityDerivativesSettings settings, ObjectListView quotes ) {
		super(model, warrant, settings, quotes);
	}
	
	@Override
	protected ColumnSetPair getTableSpec() {
		String callsTitle = Messages.getMessage("Options","Calls");
		String putsTitle = Messages.getMessage("Options","Puts");
		// The two tables get separate DefaultColumnSet instances under localized call and put
		// titles.
		return new ColumnSetPair(new DefaultColumnSet(), new DefaultColumnSet(), callsTitle, putsTitle);
	}
	
	@Override
	protected void fillTable ( ObjectList quotes, boolean breakByIssuer ) {
		
		// The initial size assumes half the quotes are calls, so 6 quotes give 3 for each list.
		ObjectList calls = new ObjectList(quotes.size() / 2);
		ObjectList puts = new ObjectList(quotes.size() / 2);

		quotes.forEach((o) -> {
			try {
				SwDerivative stockDerivative = (SwDerivative) o;
				AbstractQuoteAdapter adapter = new DerivativeDisplayAdapter(stockDerivative); 
				// Any other option type leaves the quote out of both tables, though it is still
				// counted. A null option type throws and is reported.
				if (stockDerivative.getOptionType().equals(OptionType.CALL))
					calls.add(adapter);
				else if (stockDerivative.getOptionType().equals(OptionType.PUT))
					puts.add(adapter);
				// With breakByIssuer the key is the product code; otherwise it is the adapter's
				// Issuer field.
				if (breakByIssuer) countKey(stockDerivative.getCode());
				else countKey((String)adapter.fieldValue("Issuer"));
			} catch (Throwable error) {
				// The error is reported with the quote, and the loop moves on to the rest.
				ErrorReporter.report(error, getClass(), "EQT - populate the SW table: " + o);
			}
		});

		// One comparator serves both lists, since it holds no state.
		StockWarrantComparator comparator = new StockWarrantComparator(this);
		Sorter.sort(calls, comparator);
		Sorter.sort(puts, comparator);

		primaryTable.getModel().setData(calls);
		secondaryTable.getModel().setData(puts);
			
	}

	@Override
	protected ValueSet createRoot ( ProductType warrant, ObjectListView quotes ) {
		// This stays null when indexing throws, and null is what the method returns.
		ValueSet root = null;
		DerivativeIndexer indexer = new DerivativeIndexer(warrant);
		try {
			root = new ValueSet(new LabeledValue[]{
				new VectorValue("strikes", indexer.getValues(quotes)),
				new OptionArrayValue("maturity", indexer.getOptions(quotes)),
				new TreeValue("issuers", indexer.buildTree(quotes))});
		} catch (Throwable thr) {
			ErrorReporter.report(thr, getClass(), "EQT - create full filter for SW");
		}
		// Release is reached on both paths because every Throwable is caught above.
		indexer.release();
		return root;
	}
	
	@Override
	protected ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings) {
		return super.createFilter(root, settings);
	}
	
}
