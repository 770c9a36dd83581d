/*
 * Card for contracts that InstrumentContentPanel routes to neither the yield nor the spread card,
 * placing a quote panel, order entry panel, summary chart, extra data panel and book panel beside
 * a prices panel. The order entry, extra data and prices panels start hidden and are revealed by
 * displayContract. InstrumentContentPanel calls clearSide before a contract is shown, clearData
 * for the empty view and resetView when another card takes over; theme, font and color calls are
 * forwarded to the children.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.TransparentPanel;
import CVS.q.p.command.BookPanel;
import CVS.historicalprices.PricesPanel;
import CVS.q.p.listener.ChartPanel;
import CVS.q.p.listener.QuotePanel;
import CVS.instrument.look.LookSettings;
import CVS.q.p.orderentry.OrderEntryDataPanel;
import CVS.q.p.orderentry.OrderEntryPanel;
import CVS.contract.Contract;
import CVS.derivatives.DetailsModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This is the panel that holds the components of contracts that are neither
 * yields nor spreads.
 */
class GenericDataPanel extends TransparentPanel {

	private final QuotePanel instrumentField;
	private final ChartPanel summaryPanel;
	/**
	 * Initialized at declaration so it already exists when the constructor passes it to the
	 * QuotePanel.
	 */
	private final OrderEntryPanel detailsPanel = new OrderEntryPanel();
	private final OrderEntryDataPanel extraPanel;
	private final BookPanel chartPanel;
	private final PricesPanel sidePanel;

	public GenericDataPanel(){
		detailsPanel.setVisible(false);
		instrumentField = new QuotePanel(detailsPanel);
		extraPanel = new OrderEntryDataPanel();
		extraPanel.setVisible(false);

		summaryPanel = new ChartPanel();
		chartPanel = new BookPanel();
		sidePanel = new PricesPanel();
		sidePanel.setVisible(false);
		layoutComponents();
	}

	@Override
	public void dispose() {

		if (canClose())
			return;

		instrumentField.dispose();
		summaryPanel.dispose();
		detailsPanel.dispose();
		extraPanel.dispose();
		chartPanel.dispose();
		sidePanel.dispose();

		super.dispose();
	}

	private void layoutComponents() {
		GridBagConstraints c = new GridBagConstraints();
		setLayout(new GridBagLayout());

		// Row 0 holds the quote panel in column 0 and the order entry panel in column 1, both
		// anchored to the top with 15 pixels above and 10 to the right.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.insets = new Insets(15, 0, 0, 10);
		add(instrumentField, c);

		c.gridx = 1;
		add(detailsPanel, c);

		// Row 1 holds the summary chart across both columns, taking the extra height. Changing
		// insets.top after add leaves earlier components unchanged, because GridBagLayout stores a
		// copy of the constraints, including their insets.
		c.weighty = 1d;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.insets.top = 5;
		add(summaryPanel, c);

		// Rows 2 and 3 get no vertical weight and keep their preferred height.
		c.insets.top = 15;
		c.gridy = 2;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(extraPanel, c);

		c.gridy = 3;
		add(chartPanel, c);

		// Column 2 holds the prices panel across all four rows; it stretches vertically and, with
		// zero horizontal weight, keeps its preferred width.
		c.gridwidth = 1; 
		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1d;
		c.weightx = 0;
		c.gridheight = 4;
		add(sidePanel, c);
	}

	/**
	 * Resets the prices panel and subscribes the book panel again.
	 */
	void clearSide() {
		sidePanel.reset();
		chartPanel.subscribe();
	}

	void clearData() {
		instrumentField.clear();
		detailsPanel.reload();
		chartPanel.reload();
		sidePanel.clear();
		summaryPanel.refresh();
	}

	void resetView(){
		instrumentField.refresh();
		detailsPanel.detachOrder();
		chartPanel.clearAndReload();
		sidePanel.reset();
	}

	/**
	 * Loads the contract into every child, hands the details model to the order entry panel, then
	 * reveals the three panels hidden at construction.
	 */
	void displayContract(Contract contract, DetailsModel details){
		instrumentField.setQuote(contract);
		summaryPanel.showQuote(contract);
		extraPanel.setInstrument(contract);
		detailsPanel.setOrder(details);
		chartPanel.setContract(contract);
		sidePanel.load(contract);
		detailsPanel.setVisible(true);
		extraPanel.setVisible(true);
		sidePanel.setVisible(true);
	}

	public void applyTheme(LookSettings look) {
		instrumentField.applyTheme(look);
		detailsPanel.applyTheme(look);
		extraPanel.applyTheme(look);
		summaryPanel.applyTheme(look);
		chartPanel.applyLookSettings(look);
		sidePanel.applyTheme(look);
	}

	@Override
	public void setFont( Font f) {
		super.setFont(f);

		// Fields are still null if the superclass constructor calls setFont, because they are
		// assigned after it returns.
		if (instrumentField == null)
			return;

		instrumentField.setFont(f);
		summaryPanel.setFont(f);
		detailsPanel.setFont(f);
		extraPanel.setFont(f);
		chartPanel.setFont(f);
		sidePanel.setFont(f);
	}

	/**
	 * Grid color becomes the quote panel's grid lines, the prices panel's separator and the other
	 * panels' borders; the summary chart is not recolored.
	 */
	void applyColor(Color gridColor){
		instrumentField.setGridLineColor(gridColor);
		detailsPanel.setBorderColor(gridColor);
		extraPanel.setBorderColor(gridColor);
		chartPanel.setBorderColor(gridColor);
		sidePanel.setSeparatorColor(gridColor);
	}

	/**
	 * Only the quote and book panels take the color role.
	 */
	void applyColorMode(ColorRole role){
		instrumentField.setMode(role);
		chartPanel.setPresentation(role);
	}
}
