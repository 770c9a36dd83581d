package CVS.opm.tradesummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.orderentry2.AccountDescription;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * The component that manages the table with trade fills details. The component
 * also keeps the table header, the table model and the footer that displays
 * summary details.
 */
public class SummaryPane extends ComponentPanel implements FilterHeaderVersionListener, SummaryListener2 {

	private AccountDescription account;
	private TradesSummaryData data;
	private SummaryTable2 table;
	private FillsTableModel model;
	private FilterTableHeader header;
	private SummaryPanel footer;
	private IntradaySummaryBuilder summary;
	/**
	 * This index is pushed into the fills model on each reload, not when it is set.
	 */
	private int sourceIndex;

	/**
	 * Creates a new trades summary panel.
	 */
	public SummaryPane(SummaryColumnModel columnModel, int sourceIndex) {
		// Stored before the try, so it is kept even if building the components fails.
		this.sourceIndex = sourceIndex;
		// Any failure is reported and the pane is left partly built.
		try {
			// Create main components first
			this.footer = new SummaryPanel(columnModel);
			this.model = new FillsTableModel(columnModel);
			this.table = new SummaryTable2(this.model);

			// Create the table header and add the table to a scroll pane
			rebuildHeader();			
			// rebuildHeader above runs before the table is in a scroll pane. At that point it only
			// sets the header on the table.
			JScrollPane scroll = new JScrollPane(this.table,
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.getVerticalScrollBar().setUnitIncrement(20);
			scroll.setBorder(new EtchedBorder(EtchedBorder.RAISED));
			this.footer.linkScrollPane(scroll);

			// Assemble the components
			setLayout(new BorderLayout());
			add(scroll, BorderLayout.CENTER);
			add(this.footer, BorderLayout.SOUTH);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 7, 5));
			
			// Create summary totals builder
			this.summary = new IntradaySummaryBuilder(this.model.getModel());
			// From here on, every change in the fills recomputes the footer totals through
			// onSummaryChanged.
			this.summary.addListener(this);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summary - create intraday fills pane");
		}
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void destroy() {
		if (canClose())
			return;

		// Detach listeners
		this.summary.removeListener(this);
		
		// Clean subcomponents
		this.summary.release();
		this.footer.destroy();
		this.header.clear();
		this.model.release();
		this.table.dispose();
		
		// Clean members
		this.account = null;
		this.data = null;
		
		// Clean header
		this.header.clear();
		FilterHeaderSettings.getInstance().removeFilterListener(this);

		super.destroy();
	}

	/**
	 * Updates the data shown by the pane and schedules a reload of the fills.
	 * 
	 * @param account The account to use.
	 * @param data The new data.
	 */
	public void setData(AccountDescription account, TradesSummaryData data) {
		this.account = account;
		this.data = data;

		// The account and data are stored before the task is submitted, because the task reads
		// them from this pane when it runs.
		ContextRegistry.getOrCreateInstance().getContext("OPM")
				.submit(new PaneReloadTask(this));
	}
	
	/**
	 * Forces the panel to load the fills and to update the component with the
	 * result.
	 */
	final void reloadFills() {

		if (canClose())
			return;

		// The source index must be applied before setData. setData rebuilds the rows, and each row
		// takes its decimals from the index at that moment.
		try {
			// Update the model
			this.model.getModel().setSourceIndex(this.sourceIndex);
			this.model.getModel().setData(this.account, this.data);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summery - load data");
		}
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void onSummaryChanged() {
		try {
			// Update footer
			TradeTotals summary = this.summary.getSummary();
			this.footer.setTotals(summary);
					
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summery - summary updated");
		}
	}
	
	/**
	 * Sets the source precision to use for decimal numbers.
	 * 
	 * @param sourceIndex The source precision.
	 */
	public void setSourceIndex(int sourceIndex) {
		// Takes effect at the next reload only.
		this.sourceIndex = sourceIndex;		
	}
	
	/**
	 * Sets the colors used to display the table values.
	 * 
	 * @param background The color used for the odd-numbered rows.
	 * @param alternate The color used for the even-numbered rows.
	 * @param text The color used for the text in the cells.
	 * @param border The color used for the lines between the cells.
	 */
	public void setColors(Color background, Color alternate, Color text,
			Color border) {

		// The table takes the first color for odd rows and the second for even rows.
		this.table.setColors(background, alternate, text, border);
		this.footer.setColors(background, alternate, text, border);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		// The table is still null while the constructor is running, so sub-components are skipped
		// then.
		if (this.table == null)
			return;
		
		this.table.setFont(font);
		this.table.getTableHeader().setFont(font);
		this.footer.setFont(font);
	}
	
	/**
	 * Rebuilds the column header and sets it to the table and to the containing
	 * scroll pane.
	 */
	private void rebuildHeader() {
		// Build the header using the current settings and table's model
		if (this.header != null) {
			// The old header is cleared before a new one replaces it.
			this.header.clear();
		}
		this.header = FilterHeaderSettings.getInstance()
				.createTableHeader(this.table, this.model.getModel().getBuilder(), this);
				
		this.table.setTableHeader(this.header);

		// Apply the table font to the new header
		this.header.setFont(this.table.getFont());
		
		// Update the header and the scrolling behavior
		Container sp = SwingUtilities.getAncestorOfClass(JScrollPane.class, this.table);
		// Setting the table again as the viewport view makes the scroll pane install the new
		// header as its column header.
		if (sp != null) {
			sp.remove(this.table);
			((JScrollPane)sp).setViewportView(this.table);
			sp.revalidate();
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void filterTableHeaderVersionChanged() {
		// The header must be rebuilt on the event thread. Calls from other threads are posted back
		// to it.
		if (SwingUtils.isOnEventThread()) {
			rebuildHeader();
		} else {
			SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
		}
	}
}
