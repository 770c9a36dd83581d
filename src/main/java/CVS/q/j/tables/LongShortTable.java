package CVS.q.j.tables;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.quote.display.RatioDisplayAdapter;
import CVS.q.j.monitor.columns.ColumnSetPair;
import CVS.q.j.monitor.columns.RatioColumnSet;
import CVS.q.j.price.DerivativeIndexer;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.OptionArrayValue;
import CVS.q.j.price.TreeValue;
import CVS.q.j.price.ValueSet;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.i18n.Messages;
import CVS.derivatives2.DerivativeSide;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.ProductType;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

/**
 * <p>
 * Table panel for transmitted DLs.
 * </p> 
 *
 * <p>
 * Long and short contracts are shown in two tables, in the
 * order in which they were received.
 * </p>
 */
public class LongShortTable extends DualTablePanel {

	/**
	 * <p>
	 * Build a new instance.
	 * </p>
	 * @param model the content panel that owns this instance
	 * @param warrant the product type of the panel
	 * @param settings the equity derivative settings
	 * @param quotes the list of quotes
	 */
	public LongShortTable ( AbstractContentPane model, ProductType warrant, EquityDerivativesSettings settings, ObjectListView quotes ) {
		super(model, warrant, settings, quotes);
	}
	
	@Override
	protected ColumnSetPair getTableSpec() {
		String callsTitle = Messages.getMessage("General","id_long");
		String putsTitle = Messages.getMessage("General","id_short");
		// The long and short tables both use RatioColumnSet; only the titles differ.
		return new ColumnSetPair(new RatioColumnSet(), new RatioColumnSet(), callsTitle, putsTitle);
	}
	
	@Override
	protected void fillTable ( ObjectList quotes, boolean breakByIssuer ) {
		ObjectList longs = new ObjectList(quotes.size() / 2);
		ObjectList shorts = new ObjectList(quotes.size() / 2);
		// No sort follows, so each table keeps the order in which the quotes arrive.
		quotes.forEach((o) -> {
			try {
				// A failed cast or a null side is reported and that quote is skipped. Later quotes
				// still load.
				DlDerivative dlDerivative = (DlDerivative) o;
				AbstractQuoteAdapter adapter = new RatioDisplayAdapter(dlDerivative);
				
				// A side other than LONG or SHORT gives no row, yet its key is still counted.
				if (dlDerivative.getSide().equals(DerivativeSide.LONG))
					longs.add(adapter);
				else if (dlDerivative.getSide().equals(DerivativeSide.SHORT))
					shorts.add(adapter);
				// With breakByIssuer the derivative code is counted; otherwise the adapter's
				// Issuer field is counted.
				if (breakByIssuer) countKey(dlDerivative.getCode());
				else countKey((String)adapter.fieldValue("Issuer"));
			} catch (Throwable error) {
				ErrorReporter.report(error, getClass(), "EQT - populate the DL table: " + o);
			}
		});
		primaryTable.getModel().setData(longs);
		secondaryTable.getModel().setData(shorts);
	}

	@Override
	protected ValueSet createRoot ( ProductType warrant, ObjectListView quotes ) {
		ValueSet root = null;
		DerivativeIndexer indexer = new DerivativeIndexer(warrant);
		try {
			// Only maturity and the issuer tree are indexed, with no strike values. A failure
			// leaves root null, and the indexer is released in either case.
			root = new ValueSet(new LabeledValue[]{
				new OptionArrayValue("maturity", indexer.getOptions(quotes)),
				new TreeValue("issuers", indexer.buildTree(quotes))});
		} catch (Throwable thr) {
			ErrorReporter.report(thr, getClass(), "EQT - create full filter for DL");
		}
		indexer.release();
		return root;
	}
	
	@Override
	protected ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings) {
		return super.createFilter(root, settings);
	}
	
}
