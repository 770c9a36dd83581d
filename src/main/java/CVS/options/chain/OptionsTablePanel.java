/*
 * Shows one option-chain table in a scroll pane, under a header with Calls and Puts labels. The
 * constructor wires the scroll pane into the table and takes the filter and title from the table's
 * settings. fillData runs once and adds a strike row for each matching quote from the owner.
 * Recentering scrolls the at-the-money row to mid-view, but only after data is filled and the
 * first paint has set shown. dispose also runs once; it calls owner.start() and disposes the
 * table.
 */
package CVS.options.chain;

import CVS.collections.ObjectListView;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.contract.ContractDetails;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ScrollPaneConstants;

class OptionsTablePanel extends ComponentPanel
{
	private boolean disposed32;
	private boolean dataFilled;
	private boolean shown;
	private QuoteRegistration owner;
	private OptionChainTable table;
	private OptionSeriesKey filter;
	private String title;

	private AutoSizeLabel callsLabel;
	private AutoSizeLabel putsLabel;

	/**
	 * If any step throws, the error is reported and the panel keeps whatever was built up to that
	 * point, possibly without a title.
	 */
	public OptionsTablePanel(final OptionChainTable table, final QuoteRegistration owner, final boolean refresh)
	{
		try {
			this.disposed32 = false;
			this.table = table;
			this.owner = owner;

			this.filter = table.getSettings();
			this.dataFilled = false;
			this.shown = false;

			this.setLayout(new BorderLayout());
			int fontSize = table.getFontSize();

			ComponentPanel header = new ComponentPanel();
			header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
			header.add(Box.createHorizontalStrut(60));

			callsLabel = new AutoSizeLabel(Messages.getMessage("Options", "Calls"));
			callsLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), fontSize));
			header.add(callsLabel);

			header.add(Box.createHorizontalGlue());

			putsLabel = new AutoSizeLabel(Messages.getMessage("Options", "Puts"));
			putsLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), fontSize));
			header.add(putsLabel);
			header.add(Box.createHorizontalStrut(60));

			// The table is handed its scroll pane here because recenterTable reaches the viewport
			// and scroll bar through the table.
			StyledScrollPane scrollPane = new StyledScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			table.setScrollPane(scrollPane);
			this.add(header, BorderLayout.NORTH);
			this.add(scrollPane, BorderLayout.CENTER);

			title = filter.toString();
			return;
		}
		catch (Exception ex) {
			ErrorReporter.report(ex, this.getClass(), "Exception while creating OptionsTablePanel ");
		}
	}

	@Override
	public void dispose()
	{
		// The flag turns repeat calls into no-ops, so owner.start() and table.dispose() run only
		// once.
		if (disposed32) {
			return;
		} // already disposed

		disposed32 = true;
		owner.start();
		table.dispose();

		filter = null;
		title = null;

		return;
	} // dispose

	public void fillData()
	{
		if (dataFilled) {
			return;
		} // already filled with data


		try {
			StrikeList strikes = table.getTableModel().getChain();
			// Only quotes whose underlying contract matches this panel's filter get a strike row;
			// the display mode is set before any row is added.
			ObjectListView quotes = owner.getQuotes(); table.getTableModel().setDisplayMode(ColorRole.FORE); for (QuoteModel quote : (Iterable<QuoteModel>)quotes) { ContractDetails underlying = (ContractDetails)quote.getUnderlying(); if (filter.matches(underlying)) { strikes.add(new StrikeRow(quote)); }
			}

			table.enableMultiSelect();
			// Set only after the rows are added and multi-select is enabled, so an exception
			// before this point leaves it false.
			dataFilled = true;
			table.updateStrikeAtMarket();
			this.recenterTable(table);
		}
		catch (Exception ex) {
			ErrorReporter.report(ex, this.getClass(), "Exception at fillig tab data");
		}
	} // fillData

	public String getTitle()
	{
		return title;
	}

	public OptionSeriesKey getFilter()
	{
		return filter;
	}

	public OptionChainTable getTable()
	{
		return table;
	}

	public boolean isDataFilled()
	{
		return this.dataFilled;
	}

	public void recenter()
	{
		recenterTable(table);
	}

	private void recenterTable(OptionChainTable t)
	{
		try {
			// Does nothing until data is filled, the panel has painted once and is showing, and
			// the table has rows.
			if (dataFilled && this.isShowing() && shown && t.getRowCount() > 0) {
				int row = t.getTableModel().getAtmIndex();
				int rh = t.getRowHeight();
				int vh = t.getScrollPane().getViewport().getExtentSize().height;
				int rc = t.getRowCount();
				int visibleCount = vh / rh;
				if (visibleCount < rc) {
					// With a 400-pixel viewport and 20-pixel rows, 20 rows fit. For ATM row 30 of
					// 50, startRow is 30 - 10 = 20, and the bar moves to the pane's minimum height
					// plus 400. A negative start, including one from an ATM index of -1, is
					// clamped to 0.
					int startRow = row - (visibleCount >> 1);
					if (startRow < 0) {
						startRow = 0;
					}
					int bsz = t.getScrollPane().getMinimumSize().height;
					int pos = bsz + (startRow * rh);

					t.getScrollPane().getVerticalScrollBar().setValue(pos);
				}
			}
		}
		catch (Exception ex) {
			ErrorReporter.report(ex, this.getClass(), "Exception at recentering the tab");
		}
	} // recenterTable

	@Override
	protected void onFirstPaint()
	{
		super.onFirstPaint();
		this.shown = true;
	} // onFirstPaint

	public void setHeaderFontSize(int fSize)
	{
		if (this.callsLabel != null) {
			// Each label keeps its current font family and style; only the size changes.
			this.callsLabel.setFont(FontFactory.deriveFontBySize(this.callsLabel.getFont(), fSize));
		}
		if (this.putsLabel != null) {
			this.putsLabel.setFont(FontFactory.deriveFontBySize(this.putsLabel.getFont(), fSize));
		}
	}

	public void setHeaderFont(Font font)
	{
		Font commonFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		if (this.callsLabel != null) {
			this.callsLabel.setFont(commonFont);
		}
		if (this.putsLabel != null) {
			this.putsLabel.setFont(commonFont);
		}
	}
} // OptionsTablePanel
