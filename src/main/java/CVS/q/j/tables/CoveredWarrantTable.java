package CVS.q.j.tables;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.quote.display.OptionDisplayAdapter;
import CVS.q.j.monitor.columns.SimpleColumnSet;
import CVS.q.j.price.DerivativeIndexer;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.OptionArrayValue;
import CVS.q.j.price.ValueSet;
import CVS.q.j.price.VectorValue;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.ProductType;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.workspace.AbstractContentPane;

/**
 * <p>
 * Table panel for transmitted CWs.
 * </p> 
 *
 * <p>
 * All CWs are shown in a single table, sorted by strike.
 * </p>
 */
public class CoveredWarrantTable extends SingleTablePanel {

	/**
	 * <p>
	 * Build a new instance.
	 * </p>
	 * @param model the content panel that owns this instance
	 * @param warrant the product type of the panel
	 * @param settings the equity derivative settings
	 * @param quotes the list of quotes
	 */
	public CoveredWarrantTable ( AbstractContentPane model, ProductType warrant, EquityDerivativesSettings settings, ObjectListView quotes ) {
		// All covered warrants share one table laid out by SimpleColumnSet.
		super(model, new SimpleColumnSet(), warrant, settings, quotes);
	}

	@Override
	protected void fillTable ( ObjectList quotes, boolean breakByIssuer ) {
		ObjectList data = new ObjectList(quotes.size());
		// A failing quote is reported and skipped, and later quotes still load. A null underlying
		// throws after the row is added, so the row stays but nothing is counted.
		quotes.forEach((o) -> {
			try {
				CwDerivative covered = (CwDerivative) o;
				AbstractQuoteAdapter adapter = new OptionDisplayAdapter(covered);
				data.add(adapter);
				// With breakByIssuer the underlying's description is counted; otherwise the
				// adapter's Exchange field is counted.
				if (breakByIssuer)
					countKey(covered.getUnderlying().getDescription());
				else countKey((String)adapter.fieldValue("Exchange"));
			} catch (Throwable error) {
				ErrorReporter.report(error, getClass(), "EQT - populate the CW table: " );
			}
		});
		// Rows are sorted by ascending strike before the model gets them.
		Sorter.sort(data, new CoveredWarrantComparator(this));
		table.getModel().setData(data);
	}

	@Override
	protected ValueSet createRoot ( ProductType warrant, ObjectListView quotes ) {
		ValueSet root = null;
		DerivativeIndexer indexer = new DerivativeIndexer(warrant);
		try {
			// Only strikes and maturity are indexed; there is no issuer tree. Any indexer failure
			// leaves root null, and the indexer is released either way.
			root = new ValueSet(new LabeledValue[]{
				new VectorValue("strikes", indexer.getValues(quotes)),
				new OptionArrayValue("maturity", indexer.getOptions(quotes))});
		} catch (Throwable thr) {
			ErrorReporter.report(thr, getClass(), "EQT - create full filter for CW");
		}
		indexer.release();
		return root;
	}
	
	@Override
	protected ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings) {
		return super.createFilter(root, settings);
	}

}
