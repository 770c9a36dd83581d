/*
 * Builds a themed view with one ContractRowPanel2 for each quote entry of the series, under a
 * header holding the title, the contract header, a strip selector and the trade date and product
 * volume labels. Contract events from the strip selector drive onContract, which turns the chosen
 * month and year into one BookedContract per entry and gives each to the row with the same index.
 * Strategy changes from the spreads filter, aggregation changes from the books panel and color
 * role changes are forwarded to every row. destroy tears the rows and controls down and drops the
 * data source.
 */
package CVS.contractview;

import CVS.ProductConfig;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.StrategyType;
import CVS.contract.YearCode;
import CVS.quotes.BookMode;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ContractViewPanel2 extends ThemedPanel
		implements AggregationListener, StrategySelectionListener, ContractListener {

	private StripSelectorPanel tradeDate;
	private TradeDateLabel productVolume;

	private LegFilterPanel spreads;
	private AggregationPanel books;

	private ContractHeaderPanel outrights;
	private CVS.collections.ObjectList rows;
	/**
	 * Set on the first onContract call so that the product volume label is bound only once.
	 */
	private boolean initialized7;

	/**
	 * Each row's constructor reads this through getDataSource, so it is assigned before the rows
	 * are built.
	 */
	private CVS.uds.ui.UdsBuilder dataSource;

	public ContractViewPanel2(ViewContext context, QuoteSeries series,
			ColorRole role, CVS.uds.ui.UdsBuilder uds) {
		super(context, series, role);
		dataSource = uds;

		// collect the securities of all quote entries
		CVS.collections.ObjectListView points = series.getPoints();
		CVS.collections.ObjectList list = new CVS.collections.ObjectList(
				points.size());
		for (int i = 0; i < points.size(); i++) {
			// Collects each entry's security in point order; the first one seeds the strip
			// selector and the contract header, and the whole list feeds the spreads filter.
			list.add(((QuoteEntry) points.get(i)).getValue());
		}

		tradeDate = new StripSelectorPanel();
		tradeDate.addListener(this);
		tradeDate.setInstrument((Security) list.first());

		productVolume = new TradeDateLabel(context.getTheme());

		outrights = new ContractHeaderPanel(context.getTheme(), HeaderMode.NONE);
		spreads = new LegFilterPanel(StrategyLegFilter.LEGS_ARE_FUTURES_OR_PACKS);
		spreads.addListener(this);
		spreads.loadStrategies(list.getView());

		books = new AggregationPanel();
		books.addListener(this);

		// one row per quote entry
		rows = new CVS.collections.ObjectList(points.size());
		// Rows are created in point order so that row i belongs to point i, which onContract
		// relies on.
		for (int i = 0; i < points.size(); i++) {
			ContractRowPanel2 row = new ContractRowPanel2(this, context, role);
			rows.add(row);
		}
		outrights.updateContract((Security) list.first());
		// The temporary security list is released once the selector, filter and header have been
		// fed from it.
		list.release();

		// add components
		CVS.ComponentsV2.ComponentPanel header = new CVS.ComponentsV2.ComponentPanel();
		buildHeader(header);

		CVS.ComponentsV2.ComponentPanel views = new CVS.ComponentsV2.ComponentPanel();
		buildViews(views);

		setLayout(new BorderLayout());
		this.add(header, BorderLayout.NORTH);
		this.add(views, BorderLayout.CENTER);
	}

	@Override
	public void destroy() {
		// Returns early, tearing nothing down, when canClose() reports true.
		if (canClose()) {
			return;
		}

		// The rows go first, then each control has this panel removed as a listener before it is
		// destroyed; the data source is nulled last, so getDataSource returns null afterwards.
		for (int i = 0; i < rows.size(); i++) {
			ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
			row.destroy();
		}
		rows.release();
		books.removeListener(this);
		books.destroy();

		spreads.removeListener(this);
		spreads.destroy();

		outrights.destroy();

		productVolume.unsubscribeAll();
		tradeDate.removeListener(this);
		tradeDate.destroy();

		dataSource = null;
		super.destroy();
	}

	/**
	 * Adds header to given header panel.
	 */
	private void buildHeader(CVS.ComponentsV2.ComponentPanel header) {

		CVS.ComponentsV2.ComponentPanel tp = null;
		SelectionItem style;
		LookSettings theme;
		CVS.ComponentsV2.AutoSizeLabel lb;

		style = getStyle();
		theme = getTheme().getTheme();

		// add table caption
		lb = new CVS.ComponentsV2.AutoSizeLabel(style.getName());
		lb.setFont(theme.getFont(ThemeFont.HEADER_TITLE));
		lb.setForeground(theme.getColor(ThemeColor.HEADER_TITLE));
		registerComponent(lb, ThemeRole.HEADER_TITLE);

		// create selected month label
		CVS.ComponentsV2.AutoSizeLabel selMonth = new CVS.ComponentsV2.AutoSizeLabel(
				"Selected Month");
		selMonth.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
		selMonth.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(selMonth, ThemeRole.HEADER_LABEL);

		CVS.ComponentsV2.AutoSizeLabel pvLabel = new CVS.ComponentsV2.AutoSizeLabel(
				"Product Volume:");
		pvLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
		pvLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(pvLabel, ThemeRole.HEADER_LABEL);

		CVS.ComponentsV2.AutoSizeLabel tLabel = new CVS.ComponentsV2.AutoSizeLabel(
				"Trade Date:");
		tLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
		tLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(tLabel, ThemeRole.HEADER_LABEL);

		CVS.ComponentsV2.ComponentPanel labels = new CVS.ComponentsV2.ComponentPanel();
		// A two-row grid stacks the trade date caption above the product volume label.
		labels.setLayout(new GridLayout(2, 1));
		labels.add(tLabel);
		labels.add(productVolume);
		labels.setOpaque(false);

		// trade dates
		tradeDate.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
		registerComponent(tradeDate, ThemeRole.HEADER_LABEL);

		// create header table
		tp = new CVS.ComponentsV2.ComponentPanel();
		// The header row reads left to right: contract header, glue, selected month caption, a
		// 10-pixel gap, strip selector, glue, then the two-row label block.
		tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));
		tp.add(outrights);
		tp.add(Box.createHorizontalGlue());
		tp.add(selMonth);
		tp.add(Box.createHorizontalStrut(10));
		tp.add(tradeDate);
		tp.add(Box.createHorizontalGlue());
		tp.add(labels);
		tp.setOpaque(false);

		// The row's width is set to 1280 through setWidth2, and the glue after it in the outer box
		// takes any space left on the right.
		tp.setWidth2(1280);

		CVS.ComponentsV2.ComponentPanel border = new CVS.ComponentsV2.ComponentPanel();
		border.setLayout(new BoxLayout(border, BoxLayout.X_AXIS));
		border.add(tp);
		border.add(Box.createHorizontalGlue());
		border.setOpaque(false);
		header.setLayout(new BorderLayout(5, 5));
		header.add(lb, BorderLayout.NORTH);
		header.add(border, BorderLayout.CENTER);

		// update theme
		header.setBackground(theme.getColor(ThemeColor.HEADER_BG));
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		registerComponent(header, ThemeRole.HEADER_PANEL);
	}

	private void buildViews(CVS.ComponentsV2.ComponentPanel panel) {
		CVS.ComponentsV2.AutoSizeLabel lb;
		CVS.ComponentsV2.ComponentPanel tp;
		LookSettings theme;

		theme = getTheme().getTheme();

		// set layout as vertical list
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		CVS.ComponentsV2.ToolsBarSeparator separator = new CVS.ComponentsV2.ToolsBarSeparator(
				CVS.ComponentsV2.Orientation.HORIZONTAL);
		// A horizontal separator and a 10-pixel gap divide the header from the control strip.
		panel.add(separator);
		panel.add(Box.createVerticalStrut(10));

		// Create contract overview label
		lb = new CVS.ComponentsV2.AutoSizeLabel("Contract Overview");
		lb.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
		lb.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
		lb.setFixedWidth(150);

		registerComponent(lb, ThemeRole.VIEW_LABEL);
		// lb is reused for the later labels, so grp keeps the Contract Overview caption for the
		// control strip built below.
		CVS.ComponentsV2.AutoSizeLabel grp = lb;

		// books panel
		tp = new CVS.ComponentsV2.ComponentPanel();
		tp.setOpaque(false);
		tp.setWidth2(300);
		tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));

		// product type 19 shows outrights instead of the books selector
		if (ProductConfig.getProductType() == 19) {

			// In this branch the books panel is left out of the layout, though this view stays
			// registered as its listener.
			lb = new CVS.ComponentsV2.AutoSizeLabel("Outrights");
			lb.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
			lb.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
			registerComponent(lb, ThemeRole.VIEW_LABEL);

			tp.add(lb);
			tp.add(Box.createHorizontalGlue());
		} else {
			lb = new CVS.ComponentsV2.AutoSizeLabel("Books");
			lb.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
			lb.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
			registerComponent(lb, ThemeRole.VIEW_LABEL);

			// apply text size
			books.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
			registerComponent(books, ThemeRole.VIEW_LABEL);
			tp.add(lb);
			tp.add(Box.createHorizontalStrut(10));
			tp.add(books);
			tp.add(Box.createHorizontalGlue());
		}

		lb = new CVS.ComponentsV2.AutoSizeLabel("Spreads");
		lb.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
		lb.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
		registerComponent(lb, ThemeRole.VIEW_LABEL);

		registerComponent(spreads, ThemeRole.VIEW_LABEL);

		CVS.ComponentsV2.ComponentPanel pb = new CVS.ComponentsV2.ComponentPanel();
		pb.setOpaque(false);
		pb.setLayout(new BoxLayout(pb, BoxLayout.X_AXIS));

		// The control strip reads: overview caption, the books or outrights group, spreads
		// caption, spreads filter, then glue.
		pb.add(grp);
		pb.add(Box.createHorizontalStrut(10));
		pb.add(tp);
		pb.add(Box.createHorizontalStrut(10));
		pb.add(lb);
		pb.add(Box.createHorizontalStrut(10));
		pb.add(spreads);
		pb.add(Box.createHorizontalGlue());
		panel.add(pb);

		// add strategy rows
		for (int i = 0; i < rows.size(); i++) {
			ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
			// Each row, the first included, is preceded by a 20-pixel gap.
			panel.add(Box.createVerticalStrut(20));
			panel.add(row);
		}

		// update color
		panel.setBackground(theme.getColor(ThemeColor.VIEW_BG));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		registerComponent(panel, ThemeRole.VIEW_PANEL);
	}

	@Override
	public void onContract(Contract contract) {
		// set product volume bindings
		if (!initialized7) {
			// The label is bound to the first contract delivered, even a null one, and later
			// contracts never rebind it.
			initialized7 = true;
			productVolume.bindTo(contract);
		}

		// A null contract clears every row's selection instead of building new contracts.
		if (contract == null) {
			// clear selection
			for (int i = 0; i < rows.size(); i++) {
				ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
				row.setSelection((Contract) null);
			}
			return;
		}

		// Only the month and year come from the selected contract; each row pairs them with its
		// own entry's security, so with two entries, row 0 gets point 0's security and row 1 gets
		// point 1's, both for the same month and year.
		FutureMonthCode period = contract.getPricing();
		YearCode year = contract.getSettings();

		QuoteSeries series = (QuoteSeries) getStyle();
		CVS.collections.ObjectListView points = series.getPoints();
		for (int i = 0; i < points.size(); i++) {
			QuoteEntry it = (QuoteEntry) points.get(i);
			Security security = it.getValue();
			BookedContract instrument = new BookedContract(security, period,
					year);
			ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
			// A missing row at this index is skipped instead of failing.
			if (row != null) {
				row.setSelection(instrument);
			}
		}
	}

	@Override
	public void onStrategySelected(StrategyType strategy) {
		// apply strategy
		for (int i = 0; i < rows.size(); i++) {
			ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
			// Each row shows the new strategy type and reapplies its current selection.
			row.onDataChanged(strategy);
		}
	}

	@Override
	public void onAggregationChanged(BookMode mode) {
		// apply aggregation
		for (int i = 0; i < rows.size(); i++) {
			ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
			// Each row passes the book mode on to its depth panel.
			row.setListener(mode);
		}
	}

	@Override
	public void setListener(ColorRole role) {
		// The base class takes the role first, then every row updates the price sources of its
		// depth and strategy panels.
		super.setListener(role);
		for (int i = 0; i < rows.size(); i++) {
			ContractRowPanel2 row = (ContractRowPanel2) rows.get(i);
			row.setContext(role);
		}
	}

	/**
	 * Returns null once destroy has run.
	 */
	final CVS.uds.ui.UdsBuilder getDataSource() {
		return dataSource;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The null check lets refresh run even when rows has not been created.
		if (rows != null) {
			for (ContractRowPanel2 row : (Iterable<ContractRowPanel2>) rows) {
				row.refresh();
			}
		}
		// After the rows, the contract header's fonts and the product volume label's style are
		// reapplied from the current theme.
		outrights.applyFonts(getTheme().getTheme());
		productVolume.applyStyle(getTheme().getTheme());
	}
}
