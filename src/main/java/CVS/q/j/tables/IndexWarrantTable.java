package CVS.q.j.tables;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.quote.display.LeveledStrikeDisplayAdapter;
import CVS.q.j.monitor.columns.WideStrikeColumnSet;
import CVS.q.j.price.DerivativeIndexer;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.OptionArrayValue;
import CVS.q.j.price.TreeValue;
import CVS.q.j.price.ValueSet;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.ProductType;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.workspace.AbstractContentPane;

/**
 * <p>
 * Table panel for transmitted IWs.
 * </p> 
 *
 * <p>
 * All IWs are shown in a single table, sorted by strike.
 * </p>
 */
public class IndexWarrantTable extends SingleTablePanel {

	/**
	 * <p>
	 * Build a new instance.
	 * </p>
	 * @param model the content panel that owns this instance
	 * @param warrant the product type of the panel
	 * @param settings the equity derivative settings
	 * @param quotes the list of quotes
	 */
	public IndexWarrantTable ( AbstractContentPane model, ProductType warrant, EquityDerivativesSettings settings, ObjectListView quotes ) {
		// One table laid out by WideStrikeColumnSet holds every index warrant.
		super(model, new WideStrikeColumnSet(), warrant, settings, quotes);
	}
	
	@Override
	protected void fillTable ( ObjectList quotes, boolean breakByIssuer ) {
		ObjectList data = new ObjectList(quotes.size());
		// A failing quote is reported and skipped, and later quotes still load. A throw after the
		// adapter is added leaves the row without a counted key.
		quotes.forEach((o) -> {
			try {
				IwDerivative indexWarrant = (IwDerivative) o;
				AbstractQuoteAdapter adapter = new LeveledStrikeDisplayAdapter(indexWarrant); 
				data.add(adapter);
				// With breakByIssuer the derivative code is counted; otherwise the adapter's
				// Issuer field is counted.
				if (breakByIssuer)
					countKey(indexWarrant.getCode());
				else countKey((String)adapter.fieldValue("Issuer"));
			} catch (Throwable error) {
				ErrorReporter.report(error, getClass(), "EQT - populate the IW table: " + o);
			}
		});
		// Rows are sorted by strike, and equal strikes by loadPriceRecord.
		Sorter.sort(data, new IndexWarrantComparator(this));
		table.getModel().setData(data);
	}

	@Override
	protected ValueSet createRoot ( ProductType warrant, ObjectListView quotes ) {
		ValueSet root = null;
		DerivativeIndexer indexer = new DerivativeIndexer(warrant);
		try {
			// Only maturity and the issuer tree are indexed, with no strikes. A failure leaves
			// root null; the indexer is released either way.
			root = new ValueSet(new LabeledValue[]{
				new OptionArrayValue("maturity", indexer.getOptions(quotes)),
				new TreeValue("issuers", indexer.buildTree(quotes))});
		} catch (Throwable thr) {
			ErrorReporter.report(thr, getClass(), "EQT - create full filter for IW");
		}
		indexer.release();
		return root;
	}
	
	@Override
	protected ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings) {
		return super.createFilter(root, settings);
	}
	
}
