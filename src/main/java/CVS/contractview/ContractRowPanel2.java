/*
 * Builds one horizontal row for a single contract: a column with an overview header above a price
 * chart, then a depth panel, then a strategy table. setSelection pushes one contract into all four
 * children. Instrument events from the header and row events from the table return through
 * onSelect and onRowUpdated, which switch the depth panel between the plain quote and a strategy
 * overlay. The parent view forwards strategy type, book mode and color role changes to the row.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.quotes.BookMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class ContractRowPanel2 extends CVS.ComponentsV2.ComponentPanel
		implements InstrumentListener, StrategyRowListener {

	private OverviewPanel2 headerPanel;
	private DomPanel contractInfo;
	private StrategyTablePanel pricePanel;
	private PriceChartPanel chartPanel;
	/**
	 * Last contract given to setSelection, possibly null, reapplied when the strategy type
	 * changes.
	 */
	private Contract selection;
	/**
	 * The constructor reads the parent's data source, so it must be set on the parent before any
	 * row is built.
	 */
	final ContractViewPanel2 parent;

	public ContractRowPanel2(ContractViewPanel2 baseTable, ViewContext context,
			ColorRole role) {
		super();
		// set pointer to master table
		this.parent = Objects.requireNonNull(baseTable);
		// create the items
		headerPanel = new OverviewPanel2(context, parent.getDataSource());
		contractInfo = new DomPanel(context, role);
		pricePanel = new StrategyTablePanel(context, role, parent.getDataSource());
		chartPanel = new PriceChartPanel(context);

		contractInfo.setAlignmentY(Component.TOP_ALIGNMENT);
		pricePanel.setAlignmentY(Component.TOP_ALIGNMENT);

		// create column with price history and header
		CVS.ComponentsV2.ComponentPanel pb = new CVS.ComponentsV2.ComponentPanel();
		pb.setLayout(new BorderLayout());
		pb.add(headerPanel, BorderLayout.NORTH);
		pb.add(chartPanel, BorderLayout.CENTER);
		// set correct size
		pb.moveBy(headerPanel.getPreferredSize().width, Math.max(headerPanel
				.getPreferredSize().height, contractInfo.getPreferredSize().height));
		// The column gets the header's preferred width and the larger of the header's and depth
		// panel's preferred heights; top alignment keeps all three columns flush at the top of the
		// X-axis box.
		pb.setAlignmentY(Component.TOP_ALIGNMENT);

		// create main layout
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(pb);
		this.add(Box.createHorizontalStrut(10));
		this.add(contractInfo);
		this.add(Box.createHorizontalStrut(10));
		this.add(pricePanel);

		this.add(Box.createHorizontalGlue());
		this.setOpaque(false);

		// bind listeners
		this.headerPanel.addListener(this);
		this.pricePanel.addRowListener(this);
	}

	@Override
	public void destroy() {
		// When canClose() reports true, the method returns without tearing anything down.
		if (canClose()) {
			return;
		}

		// The listeners are detached before the children are destroyed, so no callback from them
		// reaches this row during teardown.
		this.pricePanel.removeRowListener(this);
		this.headerPanel.removeListener(this);

		// clean children
		this.chartPanel.destroy();
		this.headerPanel.destroy();
		this.contractInfo.destroy();
		this.pricePanel.destroy();

		super.destroy();
	}

	public void setSelection(Contract instrument) {
		this.selection = instrument;
		// update all child panels
		this.headerPanel.setInstrument(instrument);
		this.contractInfo.setQuote(instrument);
		this.pricePanel.showStrategy(instrument);
		this.chartPanel.setInstrument(instrument);
		// onSelect sets the quote again, hides any strategy overlay left by an earlier row update
		// and reloads the table.
		onSelect(instrument);
	}

	/**
	 * Shows the chosen strategy type in the table, then reapplies the stored selection, which is
	 * still null if none has been set.
	 */
	public void onDataChanged(StrategyType mode) {
		this.pricePanel.showStrategyItem(mode);
		// re-apply the current selection
		onSelect(selection);
	}

	/**
	 * Only the depth panel receives the book mode.
	 */
	public void setListener(BookMode mode) {
		// set mode for contract info
		this.contractInfo.setMode(mode);
	}

	public void setContext(ColorRole role) {
		// update sources
		this.contractInfo.setPriceSource(role);
		this.pricePanel.setSource(role);
	}

	@Override
	public void onSelect(Contract instrument) {
		// select the instrument
		this.contractInfo.setQuote(instrument);
		// Selecting an instrument hides the overlay; it reappears only when onRowUpdated supplies
		// a strategy.
		this.contractInfo.setOverlayVisible(false);
		this.pricePanel.reloadTable();
	}

	@Override
	public void onRowUpdated(Strategy component) {
		// show contribution
		this.contractInfo.setStrategy(component);
		this.contractInfo.setOverlayVisible(true);
	}

	public void refresh() {
		// refresh contained elements
		chartPanel.refresh();
		contractInfo.refresh();
		headerPanel.refresh();
		pricePanel.refresh();
	}
}
