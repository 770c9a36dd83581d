/*
 * Card for ParYield contracts: a quote panel with five fields and an order entry panel on top, the
 * summary chart below, and a prices panel at the side. The order entry and prices panels start
 * hidden and appear with the first displayContract. InstrumentContentPanel calls clearSide before
 * a contract is shown, clearData for the empty view and resetView when another card is shown.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.TransparentPanel;
import CVS.historicalprices.PricesPanel;
import CVS.q.p.listener.ChartPanel;
import CVS.q.p.listener.QuoteData;
import CVS.q.p.listener.QuoteListener;
import CVS.q.p.listener.QuotePanel;
import CVS.instrument.look.LookSettings;
import CVS.q.p.orderentry.OrderEntryPanel;
import CVS.contract.Contract;
import CVS.derivatives.DetailsModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the panel that holds all yield components.
 */
class YieldDataPanel extends TransparentPanel {

	private final QuotePanel infoPanel;
	private final ChartPanel summaryPanel;
	private final OrderEntryPanel detailPanel;
	private final PricesPanel sidePanel;

	YieldDataPanel() {
		summaryPanel = new ChartPanel();
		detailPanel = new OrderEntryPanel();
		// The order entry panel is created first because it is the listener handed to the quote
		// fields.
		infoPanel = new QuotePanel(createFieldInfo(detailPanel));
		detailPanel.setVisible(false);
		sidePanel = new PricesPanel();
		sidePanel.setVisible(false);
		layoutComponents();
	}

	@Override
	public void dispose() {

		if (canClose())
			return;

		infoPanel.dispose();
		summaryPanel.dispose();
		sidePanel.dispose();
		detailPanel.dispose();

		super.dispose();
	}

	private void layoutComponents() {
		GridBagConstraints c = new GridBagConstraints();
		setLayout(new GridBagLayout());

		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.insets = new Insets(15, 0, 0, 10);
		add(infoPanel, c);

		// The order entry panel sits next to the quote panel with no right inset; unlike the
		// spread card it only fills horizontally.
		c.gridx = 1;
		c.insets.right = 0;
		add(detailPanel, c);

		// The summary chart spans both columns of row 1 and takes the extra height.
		c.weighty = 1d;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		add(summaryPanel, c);

		// Column 2 holds the prices panel across both rows, with a 10 pixel left gap and its
		// preferred width.
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 0;
		c.insets.left = 10;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1d;
		c.weightx = 0;
		c.gridheight = 2;
		add(sidePanel, c);
	}

	void clearSide() {
		sidePanel.reset();
	}

	void clearData() {
		summaryPanel.refresh();
		infoPanel.clear();
		detailPanel.reload();
		sidePanel.clear();
	}

	void displayContract(Contract contract, DetailsModel details){
		infoPanel.setQuote(contract);
		summaryPanel.showQuote(contract);
		detailPanel.setOrder(details);
		sidePanel.load(contract);
		detailPanel.setVisible(true);
		sidePanel.setVisible(true);
	}

	public void applyTheme(LookSettings look) {
		infoPanel.applyTheme(look);
		summaryPanel.applyTheme(look);
		detailPanel.applyTheme(look);
		sidePanel.applyTheme(look);
	}

	@Override
	public void setFont( Font f) {
		super.setFont(f);

		// infoPanel is still null if the superclass constructor calls setFont.
		if (infoPanel == null)
			return;

		infoPanel.setFont(f);
		summaryPanel.setFont(f);
		detailPanel.setFont(f);
		sidePanel.setFont(f);
	}

	/**
	 * The summary chart is not recolored.
	 */
	void applyColor(Color gridColor){
		infoPanel.setGridLineColor(gridColor);
		detailPanel.setBorderColor(gridColor);
		sidePanel.setSeparatorColor(gridColor);
	}

	/**
	 * Only the quote panel takes the color role.
	 */
	void applyColorMode(ColorRole role){
		infoPanel.setMode(role);
	}

	/**
	 * LinkedHashMap keeps insertion order, so QuoteData receives Last, Net Change, Prior Settle,
	 * High and Low in that order, each with a null value.
	 */
	private static QuoteData createFieldInfo(QuoteListener listener){
		Map map = new LinkedHashMap<>();
		map.put("Last", null);
		map.put("Net Change", null);
		map.put("Prior Settle", null);
		map.put("High", null);
		map.put("Low", null);
		return new QuoteData(map, listener);
	}

	/**
	 * Called when another card is shown: refreshes the quote panel, detaches the order and resets
	 * the prices panel.
	 */
	public void resetView(){
		infoPanel.refresh();
		detailPanel.detachOrder();
		sidePanel.reset();
	}
}
