package CVS.quotes.ui;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.alarms.AlarmManager;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.uds.ui.UdsBuilder;
import CVS.contextmenu.ContractActionHandler;
import CVS.contextmenu.ContractPopupMenu;
import CVS.contextmenu.MenuHost;
import CVS.contextmenu.MenuTarget;
import CVS.contextmenu.PermissionMask;
import CVS.print.PageRenderer;
import CVS.properties.PropertyContainer;
import CVS.quotes.QuoteModel;
import CVS.test.InstanceMonitor;
import CVS.themes.ModuleConfig;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.StopTrigger;
import CVS.util.ErrorReporter;
import CVS.util.QuoteStatus;
import CVS.util.RepaintThrottle;
import CVS.action.Action2;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * The grid of quote sections shown on a quote page.
 *
 * <p>The grid paints an optional page header, its section lists and, if configured, a footer row with the total page
 * volume. It shows tooltips while hovering, reacts to clicks on cells (symbol actions, context menu and order placement
 * at the clicked price), supports dragging contracts out of the grid and can render itself for printing.</p>
 */
class QuoteGridPanel extends ComponentPanel implements MenuHost,BoundsListener,PageRenderer {
	/*
	 * The content pane hosting this grid; it contributes items to the popup menu.
	 */
	private AbstractContentPane popupHost;
	/*
	 * Whether gutters are inserted between the sections.
	 */
	private boolean gutterEnabled = false;
	/*
	 * The gutter width in pixels added to each section.
	 */
	private int gutterWidth = 10;
	/*
	 * The component to notify of a selection event.
	 */
	private Visitor selectionHandler;
	/*
	 * The page header, may be null.
	 */
	private PageHeader headerRow = null;
	/*
	 * The sections on the pages, in order.
	 */
	private Vector sections;
	/*
	 * The width of the QuoteGridPanel, and the height.
	 */
	private int totalWidth, totalHeight;
	/*
	 * The footer row of the grid.
	 */
	private HeaderRow footerRow;
	/*
	 * Collects the regions whose bounds changed and repaints them with a delay.
	 */
	private RepaintThrottle repaintTimer;
	/*
	 * The font and font metrics we must use to paint the grid.
	 */
	TextMetrics textMetrics;
	/*
	 * The configurable parameters for this object, changeable at runtime.
	 */
	private PropertyContainer settings;
	/*
	 * Handles the trading actions started from the grid.
	 */
	private UdsBuilder tradingActions;
	/*
	 * The quote data corresponding to the row the user has clicked on.
	 */
	private QuoteModel clickedRow;
	/*
	 * The contract corresponding to the row the user has clicked on.
	 */
	private Contract clickedContract;
	/*
	 * The values of the prices when the user clicks on the Last, Bid or Ask price
	 */
	private double lastPrice, bidPrice, askPrice;
	/*
	 * The tooltip shown while the user hovers over a cell.
	 */
	private QuotePopup tooltip;
	/*
	 * The contract under the mouse when a drag starts; read by the transfer handler.
	 */
	Contract dragContract;
	/*
	 * Runs named actions such as charts, options or contract details on a contract.
	 */
	private ContractActionHandler symbolActions;
	/*
	 * The context menu object for the quote grid.
	 */
	private ContractPopupMenu contextMenu;
	/*
	 * The mouse listener that routes hover, exit and click events to this grid.
	 */
	private GridMouseHandler mouseHandler;
	/*
	 * Whether we show the footer row on this grid.
	 */
	private boolean showTotal;

	/**
	 * Set up a quotes page.
	 * @param host the pane hosting this grid
	 * @param visitor the object to inform if the user selects a row on the grid
	 * @param textMetrics the font and text metrics used to paint this grid.
	 * @param tradingInterface the interface used for trading from this grid
	 */
	public QuoteGridPanel(final AbstractContentPane host, final Visitor visitor, final TextMetrics textMetrics, final UdsBuilder tradingInterface) {
    	// Registers the instance with the monitor; finalize reports the matching release.
    	this.popupHost = host;
		selectionHandler = visitor;
		tradingActions = tradingInterface;
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		setBackground(ThemeColors.ON_DARK_TEXT);
		tooltip = new QuotePopup();
		footerRow = new HeaderRow(textMetrics);
		this.textMetrics = textMetrics;
		sections = new Vector();
		// Repaints of changed bounds are throttled to 500 ms.
		repaintTimer = new RepaintThrottle(this, 500L);
		totalHeight = 0;
		totalWidth = 0;
		// Kept in a field so shutdown can remove exactly this listener again.
		mouseHandler = new GridMouseHandler(this, host);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		symbolActions = new ContractActionHandler(this);
		final PermissionMask permissions = new PermissionMask();
		contextMenu = new ContractPopupMenu(this, permissions, symbolActions);
		// Drag support for contracts
		final GridPressListener gridHandler = new GridPressListener(this);
		addMouseListener(gridHandler);
		addMouseMotionListener(gridHandler);
		setTransferHandler(new GridTransferHandler(this));
	}

	/**
	 * We are in the process of being shut down, release anything that might be holding us.
	 */
	@Override
	public void dispose() {
		if (canClose())
			return;
		// Child parts are released before the fields are nulled. After this, sections is null, so
		// no method that iterates it may run again.
		super.dispose();
		removeMouseListener(mouseHandler);
		removeMouseMotionListener(mouseHandler);
		contextMenu.release();
		symbolActions.release();
		for (int i = 0; i < sections.size(); i++)
			((SectionList) sections.elementAt(i)).release();
		sections.clear();
		if (headerRow != null)
			headerRow.dispose();
		footerRow.release();
		repaintTimer.release();
		tooltip.release();
		sections = null;
		textMetrics = null;
		selectionHandler = null;
		tradingActions = null;
		removeAll();
	}

	/**
	 * Reports this instance as released to the instance monitor.
	 */
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	/**
	 * Paint the grid to the passed graphics object. The header row and each section list are responsible for their own
	 * rendering; only those intersecting the clip are painted.
	 */
	@Override
	public synchronized void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// Only the header and sections intersecting this clip are painted, so a throttled repaint
		// of one region stays cheap.
		final Rectangle drawBounds = g.getClipBounds();
		/*
		 * Paint the header and sections that intersect the clip bounds.
		 */
		if (headerRow != null && headerRow.getDrawBounds().intersects(drawBounds)) {
			headerRow.paint(g);
		}
		for (int i = 0; i < sections.size(); i++) {
			final SectionList section = (SectionList) sections.elementAt(i);
			if (section.getScaledBounds().intersects(drawBounds))
				section.paint(g);
		}
		/*
		 * Paint the total, if this is to be shown.
		 */
		if (showTotal) {
			// The footer text is rebuilt on every paint, so it always reflects the current section
			// volumes.
			footerRow.setText("TOTAL PAGE VOLUME: " + getTotalPageVolume());
			footerRow.paint(g);
		}
	}

	/**
	 * Add a new section to this grid.
	 * @param section the section to add
	 */
	void addSection(final SectionList section) {
		// The insertion point is the right edge of the last insert
		final Rectangle r = section.getBounds();
		// Sections are laid out side by side, each as wide as the one being added. With width 20
		// and two sections present, the third starts at x = 40.
		r.x = r.width * sections.size();
		if (headerRow != null)
			r.y = headerRow.getHeaderBounds().height;
		section.setBounds(r);
		sections.addElement(section);
		if (headerRow != null) {
			final Rectangle h = headerRow.getHeaderBounds();
			// The header spans all sections, so it is widened on every insert.
			h.width = r.width * sections.size();
			headerRow.setHeaderBounds(h);
		}
		totalWidth = r.width * sections.size();
		// The grid is as tall as its tallest section.
		if (totalHeight < r.height + r.y)
			totalHeight = r.height + r.y;
		section.applyStyle(this);
		// Place the footer below the sections, as wide as the header
		final Rectangle f = footerRow.getBounds();
		// The footer sits one unit below the tallest section and moves down whenever a taller
		// section arrives.
		f.y = totalHeight + 1;
		f.width = (headerRow != null) ? headerRow.getHeaderBounds().width : totalWidth;
		footerRow.setBaseBounds(f);
	}

	/**
	 * Set the page header and register this grid with it.
	 * @param head the page header
	 */
	void setHeader(final PageHeader head) {
		headerRow = head;
		head.setListener(this);
	}

	/**
	 * Set the font size for the grid.
	 * @param size a font size for the grid
	 */
	void setFontSize(final int size) {
		// Configure the head row
		if (headerRow != null)
			headerRow.setRowHeight(size);
		// Configure each subsection
		for (int i = 0; i < sections.size(); i++)
			((SectionList) sections.elementAt(i)).setFontSize(size);
		footerRow.setHeight(size);
	}

	/**
	 * Save the gutter setting and, when enabled, widen the sections, the header and the footer by the gutters.
	 * @param gutter true to set gutters
	 */
	void applyGutters(final boolean gutter) {
		// The flag is stored even when the loop below stops early, so hit testing uses gutters
		// whenever it is true.
		setGutterEnabled(gutter);
		// Stop as soon as a section list without a monthly row is found; the header and footer are then left unchanged.
		if (gutter) {
			for (int i = 0; i < sections.size(); i++) {
				final SectionList section = (SectionList) sections.elementAt(i);
				// Sections before this one keep the bounds already added to them.
				if (!section.hasMonthlyRow())
					return;
				// Bounds are changed in place: section i moves right by i gutters and grows by
				// one. With gutterWidth 10, the third section moves 20. Each call with true widens
				// again.
				section.getScaledBounds().x += i * gutterWidth;
				section.getScaledBounds().width += gutterWidth;
				section.syncHorizontal(gutter, gutterWidth, i);
			}
			// Add the gutters to the header and the footer.
			final int gw = gutterWidth * sections.size();
			if (headerRow != null)
				headerRow.getDrawBounds().width += gw;
			if (footerRow != null)
				footerRow.getBounds().width += gw;
		}
	}

	/**
	 * Find out how much space we need, in character cells.
	 * @return the panel size, two rows taller when the total is shown
	 */
	Dimension computeSize() {
		// Sizes are in character cells; the footer needs two extra rows.
		final Dimension networkSize = new Dimension(totalWidth, showTotal ? totalHeight + 2 : totalHeight);
		return networkSize;
	}

	/**
	 * Method getSections.
	 * @return the section lists of this grid
	 */
	Vector getSections() {
		return sections;
	}

	/**
	 * React when the visual style is being applied by going down the list of sections and changing them.
	 */
	void applyStyle(final ModuleConfig theme) {
		// The theme must be a QuotePagesTheme, or the cast throws.
		applyHeaderColors((QuotePagesTheme) theme);
		if (headerRow != null)
			headerRow.applyTheme(theme);
		for (int i = 0; i < sections.size(); i++)
			((SectionList) sections.elementAt(i)).applyPreferences(theme);
		footerRow.applyTheme(theme);
		/*
		 * Paint with those new properties.
		 */
		updateGridColor();
		repaint();
	}

	/**
	 * React to a boundsChanged event by handing the region to the repaint timer for a delayed repaint.
	 */
	@Override
	public void boundsChanged(final Rectangle newBounds) {
		if (repaintTimer != null)
			repaintTimer.addRegion(newBounds);
	}

	/**
	 * The grid is always scaled to fit a single page.
	 */
	@Override
	public int countPages(final Graphics g, final int pageWidth, final int pageHeight) {
		return 1;
	}

	/**
	 * Paints the grid for printing. The largest font size from 14 down to 6 is chosen at which the grid fits the given
	 * page size; the screen font is restored afterwards.
	 */
	@Override
	public synchronized void paintPage(final Graphics g, final int pageWidth, final int pageHeight, final int pageNumber) {
		// Find out how much space we need
		int fontSize = 14;
		final Dimension printSize = computeSize();
		boolean canPrint = false;
		/*
		 * Shrink the font until the grid fits the page, but not below size 6.
		 */
		final Font f = textMetrics.getFont();
		while (!canPrint) {
			// Measured against the print graphics, so the fit check uses the printer's metrics.
			textMetrics.applyFont(fontSize, f.isBold(), f.getFamily(), g);
			// For example, 80 columns at 7 pixels need 560 pixels; on a 500 pixel page the font
			// shrinks.
			final int tableWidth = printSize.width * textMetrics.getWidth();
			final int tableHeight = printSize.height * textMetrics.getHeight();
			canPrint = tableWidth <= pageWidth && tableHeight <= pageHeight;
			if (canPrint)
				break;
			else {
				// At size 6 the loop stops even if the grid still does not fit, so the printout
				// may exceed the page.
				if (fontSize == 6) {
					canPrint = true;
				} else
					fontSize--;
			}
		}
		// The rows are resized to the print font; this method and paintComponent synchronize on
		// this grid, so a screen paint cannot see this temporary size.
		setFontSize(fontSize);
		/*
		 * Paint the head row
		 */
		if (headerRow != null)
			headerRow.paintAt(g, 0, 0, fontSize, true);
		// Paint each subsection
		for (int i = 0; i < sections.size(); i++)
			((SectionList) sections.elementAt(i)).paint(g, 0, 0, false, fontSize, true);
		if (showTotal) {
			// Paints the footer row on this grid.
			footerRow.paintAt(g, 0, 0, fontSize, true);
		}
		// Restore the screen font
		textMetrics.setFont(f.getSize(), f.isBold(), f.getFamily());
		setFontSize(f.getSize());
	}

	/**
	 * Return the contract at the given column and row.
	 * @return contract, may be null
	 */
	final Contract contractAt(final int col, final int row) {
		// The first section containing the cell wins; null when no section does.
		for (int i = 0; i < sections.size(); i++) {
			final SectionList section = (SectionList) sections.elementAt(i);
			if (section.contains(col, row)) { return section.getItemAt(col, row); }
		}
		return null;
	}

	/**
	 * Returns the quote data we are currently displaying at the given cell, or null.
	 * @param col the column to inspect
	 * @param row the row to inspect
	 */
	private QuoteModel itemAt(final int col, final int row) {
		for (int i = 0; i < sections.size(); i++) {
			final SectionList section = (SectionList) sections.elementAt(i);
			if (section.contains(col, row)) { return section.getDataAt(col, row); }
		}
		return null;
	}

	/**
	 * Returns the column information at the given cell, or null.
	 */
	private QuotePagesInfo cellTypeAt(final int col, final int row) {
		for (int i = 0; i < sections.size(); i++) {
			final SectionList section = (SectionList) sections.elementAt(i);
			if (section.contains(col, row)) { return section.getValueAt(col, row); }
		}
		return null;
	}

	/**
	 * Applies the configured grid color to the header, the sections and the footer.
	 */
	private void updateGridColor() {
		try {
			// Any failure here, including settings not yet assigned or a missing property, is
			// reported rather than thrown. Parts set before the failure keep the new color.
			final Color c = (Color) settings.getProperty("Table Grid Color").getValue();
			if (headerRow != null)
				headerRow.setBorderColor(c);
			for (int i = 0; i < sections.size(); i++)
				((SectionList) sections.elementAt(i)).setBackground(c);
			footerRow.setBorderColor(c);
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(), "FQP - update grid color");
		}
	}

	/**
	 * Method setSettings.
	 */
	public void setSettings(final PropertyContainer settings) {
		// Stored first because updateGridColor reads it.
		this.settings = settings;
		if (headerRow != null)
			headerRow.readConfig(settings);
		for (int i = 0; i < sections.size(); i++)
			((SectionList) sections.elementAt(i)).applyResources(settings);
		footerRow.applySettings(settings);
		updateGridColor();
		repaint();
	}

	/**
	 * When the style changes, apply it to the settings.
	 */
	private void applyHeaderColors(final QuotePagesTheme theme) {
		// Requires settings to be assigned; the theme colors are written into the settings before
		// the header, sections and footer read the theme.
		settings.getProperty("Header Background").setValue(theme.getSetting("page header background color").getValue());
		settings.getProperty("Header Foreground").setValue(theme.getSetting("page header foreground color").getValue());
		settings.getProperty("Titled Row Background").setValue(theme.getSetting("titled row background color").getValue());
		settings.getProperty("Titled Row Foreground").setValue(theme.getSetting("titled row foreground color").getValue());
		settings.getProperty("Row Background").setValue(theme.getSetting("row background color").getValue());
		settings.getProperty("Row Foreground").setValue(theme.getSetting("row foreground color").getValue());
		settings.getProperty("Highlight Background").setValue(theme.getSetting("highlight background color").getValue());
		settings.getProperty("Highlight Foreground").setValue(theme.getSetting("highlight foreground color").getValue());
		settings.getProperty("Separator Color").setValue(theme.getSetting("row background color").getValue());
		settings.getProperty("Net Change Positive Color").setValue(theme.getSetting("positive net change").getValue());
		settings.getProperty("Net Change Negative Color").setValue(theme.getSetting("negative net change").getValue());
	}

	/**
	 * Get all of the items in the QuoteGridPanel. May return an empty list.
	 * @return a list of Section objects
	 */
	public ObjectList getAllItems() {
		final ObjectList all = new ObjectList();
		for (int i = 0; i < sections.size(); i++) {
			final ObjectList one = ((SectionList) sections.elementAt(i)).getSections();
			for (int j = 0; j < one.size(); j++)
				all.add((Section) one.get(j));
		}
		return all;
	}

	/**
	 * Refresh the header time.
	 */
	public void refreshHeader() {
		// Requires a header to have been set.
		headerRow.resetTime();
	}

	/**
	 * Returns the sum of all of the volume counts that we are currently showing.
	 */
	public int getTotalPageVolume() {
		// An int sum; it wraps if the volumes exceed the int range.
		int total = 0;
		for (int i = 0; i < sections.size(); i++) {
			total += ((SectionList) sections.elementAt(i)).getTotalVolume();
		}
		return total;
	}

	/**
	 * Call to notify us if we are showing the total.
	 */
	public void setShowTotal(final boolean show) {
		showTotal = show;
	}

	/**
	 * Assign the gutter setting to this grid.
	 * @param gutters true if the sections are separated by gutters
	 */
	public void setGutterEnabled(final boolean gutters) {
		gutterEnabled = gutters;
	}

	/**
	 * React to a mouse exit by making the tooltip invisible.
	 */
	void hideTooltip(final MouseEvent e) {
		tooltip.hide();
	}

	/**
	 * Show a tooltip for the cell under the mouse: the title row text, or the contract description and quote status on
	 * symbol and month columns.
	 */
	void showTooltip(final MouseEvent e) {
		/*
		 * Determine what column the user is currently over. If the child sections are gutter aligned, make adjustments to
		 * the position.
		 */
		int col = e.getX() / textMetrics.getWidth();
		if (gutterEnabled) {
			for (int i = 0; i < sections.size(); i++) {
				final SectionList section = (SectionList) sections.elementAt(i);
				final int sx = section.getScaledBounds().x;
				final int sw = section.getScaledBounds().width;
				if (section.hasMonthlyRow()) {
					if (e.getX() > sx && e.getX() < sx + sw) {
						// Within a gutter-aligned section, the gutters up to and including this
						// section are removed before dividing. With gutterWidth 10, char width 8
						// and x = 175 in the second section: (175 - 20) / 8 = 19.
						col = (e.getX() - (i + 1) * gutterWidth) / textMetrics.getWidth();
					}
				}
			}
		}
		final int row = e.getY() / textMetrics.getHeight();
		final Contract con = contractAt(col, row);
		final QuotePagesInfo colType = cellTypeAt(col, row);
		String s = "";
		String p = null;
		int agingMinutes = 0;
		if (sections == null && (con == null || colType == null)) {
			tooltip.hide();
			return;
		} else if (sections != null) {
			/*
			 * Scan the sections of every section list for a title row at this cell.
			 */
			for (int i = 0; i < sections.size(); i++) {
				if (sections.elementAt(i) != null) {
					final ObjectList one = ((SectionList) sections.elementAt(i)).getSections();
					for (int j = 0; j < one.size(); j++) {
						final Section section = (Section) one.get(j);
						if (section.getTitleRow().contains(col, row)) {
							s = section.getTitleRow().getText();
							agingMinutes = ((TitleRow) section.getTitleRow()).getAgeMinutes();
							break;
						}
					}
				}
			}
		}
		// Title row text takes priority over the contract tooltip.
		if (s.trim().length() != 0) {
			String ageText = null;
			if (agingMinutes > 0)
				ageText = "data delayed " + agingMinutes + " minutes";
			// The tooltip is placed 16 pixels right of and below the pointer.
			tooltip.showStrings(this, s, ageText, e.getX() + 16, e.getY() + 16);
		} else if (colType != null && (colType.getPages() == ColumnType.SYMBOL || colType.getPages() == ColumnType.MONTH)) {
			final StringBuffer ft = new StringBuffer();
			String delayText = null;
			if (con == null) {
				return;
			} else if (con.getInstrument() == null)
				ft.append(con.toString());
			else {
				ft.append(con.getInstrument().getName());
				ft.append(" ");
				final FutureMonthCode fmc = con.getPricing();
				ft.append((fmc == null || "Y".equals(fmc.getCode())) ? "" : fmc.getMonthName());
				ft.append(con.getSettings() != null ? String.valueOf(con.getSettings().getYear()) : "");
				// delay given in milliseconds
				if (con.isPerpetual()) {
					// For example, a lifetime of 900000 ms shows as 15 minutes.
					delayText = "data delayed " + con.getLifetime() / 60000L + " minutes";
				}
			}
			final ObjectList text = new ObjectList(3);
			text.add(ft.toString());
			// The delay line is added even when null; the quote status only when present.
			text.add(delayText);
			final String quoteText = QuoteStatus.getQuoteText(itemAt(col, row));
			if (quoteText != null)
				text.add(quoteText);
			tooltip.showPages(this, text.getView(), e.getX() + 16, e.getY() + 16);
		} else {
			// The popup is replaced by a fresh hidden one; later calls use the new instance.
			tooltip.release();
			tooltip = new QuotePopup();
			tooltip.hide();
		}
	}

	/**
	 * Method columnAt.
	 * @return column of click point, allowing for gutters
	 */
	private int columnAt(final Point p) {
		final int x = p.x;
		// This must match the column logic in showTooltip, or clicks and tooltips resolve to
		// different cells.
		int col = x / textMetrics.getWidth();
		if (gutterEnabled) {
			for (int i = 0; i < sections.size(); i++) {
				final SectionList section = (SectionList) sections.elementAt(i);
				final int sx = section.getScaledBounds().x;
				final int sw = section.getScaledBounds().width;
				if (section.hasMonthlyRow()) {
					if (x > sx && x < sx + sw) {
						col = (x - (i + 1) * gutterWidth) / textMetrics.getWidth();
					}
				}
			}
		}
		return col;
	}

	/**
	 * Method rowAt.
	 * @return row of click point
	 */
	private int rowAt(final Point p) {
		return p.y / textMetrics.getHeight();
	}

	/**
	 * Handle a click on the table.
	 * <ul>
	 * <li>Left or right click on a symbol or month buys or sells when the trading actions are active</li>
	 * <li>Double click on a symbol or month runs the configured symbol action</li>
	 * <li>A single or double click on a last, bid or ask price places an order at that price when enabled in the order
	 * entry settings</li>
	 * <li>A right click otherwise opens the context menu</li>
	 * </ul>
	 */
	void handleClick(final MouseEvent e) {
		// Hidden first so the tooltip never covers a menu or dialog opened by this click.
		tooltip.hide();
		// Determine what column the user is currently over
		final int col = columnAt(e.getPoint());
		final int row = rowAt(e.getPoint());
		QuotePagesInfo colType = cellTypeAt(col, row);
		Contract con;
		// Without a column type only the context menu can be shown.
		if (colType == null) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				contextMenu.showPopup(e);
			}
			return;
		}
		// With trading active, any click on a symbol or month over a contract is consumed here,
		// even for buttons other than left and right, and no selection is reported.
		if (tradingActions.isActive() && (colType.getPages() == ColumnType.SYMBOL || colType.getPages() == ColumnType.MONTH)) {
			con = contractAt(col, row);
			// Left click buys, right click sells.
			if (con != null) {
				if (e.getButton() == MouseEvent.BUTTON1)
					tradingActions.buy(con);
				else if (e.getButton() == MouseEvent.BUTTON3) {
					tradingActions.sell(con);
				}
				return;
			}
		}
		clickedRow = itemAt(col, row);
		clickedContract = contractAt(col, row);
		if (clickedContract == null)
			return;
		// Every click on a contract cell that reaches this point updates the selection before any
		// action runs.
		selectionHandler.visit(clickedContract);
		// Only used in the order event text.
		final String buttontext = e.getButton() == MouseEvent.BUTTON1 ? "leftClick" : e.getButton() == MouseEvent.BUTTON3 ? "rightClick" : String.valueOf(e.getButton());
		// Symbol double-clicked, invoke the configured action
		if (colType.getPages() == ColumnType.SYMBOL || colType.getPages() == ColumnType.MONTH) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
				final ColumnHolder temp = new ColumnHolder(colType.getPages());
				// An unrecognized action value does nothing, but the double click is still
				// consumed.
				final String action = (String) settings.getProperty("Double Click On Symbol").getValue();
				if (action.equals("Chart")) {
					symbolActions.onAlarmRequested("Daily Chart", clickedRow, temp);
				} else if (action.equals("Options")) {
					if (Provisioning.getInstance().hasLimit(8)) {
						// Use the options chain when permitted, otherwise the options table
						symbolActions.onAlarmRequested("Options Chain", clickedRow, temp);
					} else if (Provisioning.getInstance().hasFeature(1152921504606847232L)) {
						symbolActions.onAlarmRequested("Options", clickedRow, temp);
					}
				} else if (action.equals("Contract Details")) {
					symbolActions.onAlarmRequested("Contract Details", clickedRow, temp);
				}
				return;
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				contextMenu.showPopup(e);
				return;
			}
		}
		if (colType.getPages() == ColumnType.LAST) {
			/*
			 * If no current row, no actions.
			 */
			clickedRow = itemAt(col, row);
			if (clickedRow == null) {
				return;
			} else {
				// Falls back to the next field while the value is NaN; if all three are NaN, the
				// click ends without opening the context menu.
				lastPrice = clickedRow.getValueFor("ls");
				if (Double.isNaN(lastPrice))
					lastPrice = clickedRow.getValueFor("st");
				if (Double.isNaN(lastPrice))
					lastPrice = clickedRow.getValueFor("ps");
				if (Double.isNaN(lastPrice))
					return;
			}
			/*
			 * Place an order at the clicked price if order placement by single or double click is enabled in the order
			 * entry settings.
			 */
			if (!FeatureGate.hasActiveAccount()) {
				// Without an active account the click falls through to the context menu.
			} else {
				// Get the properties.
				final PropertyContainer properties = OrderEntrySettings.getInstance().getSettings();
				final Boolean singleClick = (Boolean) properties.getProperty("Place order by single-clicking").getValue();
				final Boolean doubleClick = (Boolean) properties.getProperty("Place order by double-clicking").getValue();
				// Show upgrade dialog
				if (!FeatureGate.isPaperTradingChecked() && ((singleClick && e.getClickCount() == 1) || (doubleClick && e.getClickCount() == 2))) {
					FeatureGate.showUpgradeDialog();
					return;
				} else {
					// If all checks are passed, then process this event
					if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3)
						return;
					else {
						// When either option is on, the click is consumed even if its count does
						// not match, so no context menu opens. With both off, a right click falls
						// through to the menu.
						if (singleClick || doubleClick) {
							final int clickCount = e.getClickCount();
							final boolean singleCondition = singleClick.booleanValue() && clickCount == 1;
							final boolean doubleCondition = doubleClick.booleanValue() && clickCount == 2;
							if (singleCondition || doubleCondition) {
								final OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
								// The default account is resolved for this contract and trigger
								// and may be null; the descriptor is then null as well.
								final AccountDescription accountDescription = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(clickedContract, StopTrigger.ON_LAST));
								final MultiLegOrder order = OrderEntryFactory.buildOrder(accountDescription, StopTrigger.ON_LAST, e.getButton(), clickedContract, lastPrice);
								// Send the order action for execution.
								final MessageView descriptor = (accountDescription != null) ? accountDescription.getDescriptor() : null;
								// When no order can be built nothing is sent, but the click is
								// still consumed.
								if (order != null) {
									final Action2 action2 = OrderActionFactory.createAction(accountDescription, order, new OrderEvent(descriptor, "QP -> contract: " + OrderEntryUtilities.getPreferredContract(clickedContract) + ", columnName: " + colType.getPages() + ", mouse: " + buttontext, "user action", "Quote Pages"));
									orderEntry.getSession().execute(action2, null);
								}
							}
							return;
						}
					}
				}
			}
		} else if (colType.getPages() == ColumnType.BID) {
			clickedRow = itemAt(col, row);
			if (clickedRow == null) {
				return;
			} else {
				// A bid that is NaN ends the click without opening the context menu.
				bidPrice = clickedRow.getValueFor("bd");
				if (Double.isNaN(bidPrice))
					return;
			}
			/*
			 * Place an order at the clicked price if order placement by single or double click is enabled in the order
			 * entry settings.
			 */
			if (!FeatureGate.hasActiveAccount()) {
				// Without an active account the click falls through to the context menu.
			} else {
				// Get the properties.
				final PropertyContainer properties = OrderEntrySettings.getInstance().getSettings();
				final Boolean singleClick = (Boolean) properties.getProperty("Place order by single-clicking").getValue();
				final Boolean doubleClick = (Boolean) properties.getProperty("Place order by double-clicking").getValue();
				// Show upgrade dialog
				if (!FeatureGate.isPaperTradingChecked() && ((singleClick && e.getClickCount() == 1) || (doubleClick && e.getClickCount() == 2))) {
					FeatureGate.showUpgradeDialog();
					return;
				} else {
					// If all checks are passed, then process this event
					if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3)
						return;
					else {
						if (singleClick || doubleClick) {
							final int clickCount = e.getClickCount();
							final boolean singleCondition = singleClick.booleanValue() && clickCount == 1;
							final boolean doubleCondition = doubleClick.booleanValue() && clickCount == 2;
							if (singleCondition || doubleCondition) {
								final OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
								final AccountDescription accountDescription = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(clickedContract, StopTrigger.ON_BID));
								final MultiLegOrder order = OrderEntryFactory.buildOrder(accountDescription, StopTrigger.ON_BID, e.getButton(), clickedContract, bidPrice);
								// Send the order action for execution.
								final MessageView descriptor = (accountDescription != null) ? accountDescription.getDescriptor() : null;
								if (order != null) {
									final Action2 action2 = OrderActionFactory.createAction(accountDescription, order, new OrderEvent(descriptor, "QP -> contract: " + OrderEntryUtilities.getPreferredContract(clickedContract) + ", columnName: " + colType.getPages() + ", mouse: " + buttontext, "user action", "Quote Pages"));
									orderEntry.getSession().execute(action2, null);
								}
							}
							return;
						}
					}
				}
			}
		} else if (colType.getPages() == ColumnType.ASK) {
			clickedRow = itemAt(col, row);
			if (clickedRow == null) {
				return;
			} else {
				// An ask that is NaN ends the click without opening the context menu.
				askPrice = clickedRow.getValueFor("ak");
				if (Double.isNaN(askPrice))
					return;
			}
			/*
			 * Place an order at the clicked price if order placement by single or double click is enabled in the order
			 * entry settings.
			 */
			if (!FeatureGate.hasActiveAccount()) {
				// Without an active account the click falls through to the context menu.
			} else {
				// Get the properties.
				final PropertyContainer properties = OrderEntrySettings.getInstance().getSettings();
				final Boolean singleClick = (Boolean) properties.getProperty("Place order by single-clicking").getValue();
				final Boolean doubleClick = (Boolean) properties.getProperty("Place order by double-clicking").getValue();
				// Show upgrade dialog
				if (!FeatureGate.isPaperTradingChecked() && ((singleClick && e.getClickCount() == 1) || (doubleClick && e.getClickCount() == 2))) {
					FeatureGate.showUpgradeDialog();
					return;
				} else {
					// If all checks are passed, then process this event
					if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3)
						return;
					else {
						if (singleClick || doubleClick) {
							final int clickCount = e.getClickCount();
							final boolean singleCondition = singleClick.booleanValue() && clickCount == 1;
							final boolean doubleCondition = doubleClick.booleanValue() && clickCount == 2;
							if (singleCondition || doubleCondition) {
								final OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
								final AccountDescription accountDescription = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(clickedContract, StopTrigger.ON_ASK));
								final MultiLegOrder order = OrderEntryFactory.buildOrder(accountDescription, StopTrigger.ON_ASK, e.getButton(), clickedContract, askPrice);
								// Send the order action for execution.
								final MessageView descriptor = (accountDescription != null) ? accountDescription.getDescriptor() : null;
								if (order != null) {
									final Action2 action2 = OrderActionFactory.createAction(accountDescription, order, new OrderEvent(descriptor, "QP -> contract: " + OrderEntryUtilities.getPreferredContract(clickedContract) + ", columnName: " + colType.getPages() + ", mouse: " + buttontext, "user action", "Quote Pages"));
									orderEntry.getSession().execute(action2, null);
								}
							}
							return;
						}
					}
				}
			}
		}
		// Reached only when no branch above consumed the click.
		if (e.getButton() == MouseEvent.BUTTON3) {
			contextMenu.showPopup(e);
		}
	}

	/**
	 * Find out what popup menu target is under the given point.
	 * @return a holder of the column type under the point; the column type is null if there is none
	 */
	@Override
	public MenuTarget findTargetAt(final Point p) {
		// Uses the same gutter-aware hit testing as clicks.
		final QuotePagesInfo visual = cellTypeAt(columnAt(p), rowAt(p));
		final ColumnType pages = (visual == null) ? null : visual.getPages();
		return new ColumnHolder(pages);
	}

	/**
	 * Find out what quote data is under the given point.
	 * @return the quote data that the mouse is currently hovering over, or null.
	 */
	@Override
	public QuoteModel findContractAt(final Point p) {
		return itemAt(columnAt(p), rowAt(p));
	}

	/**
	 * Returns this grid as the component for the popup menu.
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Lets the host pane contribute to the popup menu.
	 */
	@Override
	public void populateMenu(JPopupMenu popup) {
		popupHost.contributePopupMenu(popup);
	}

	/**
	 * Retrieves the grid's chart alarms.
	 */
	@Override
	public AlarmManager getChartAlarms() {
		return AlarmManager.getInstance();
	}

	/**
	 * Exposes the trading interface that was assigned at creation time.
	 */
	@Override
	public UdsBuilder getQuoteSource() {
		return tradingActions;
	}
}
