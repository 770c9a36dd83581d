/*
 * Builds the overview pane: a header with a title, contract selector and trade date, above a
 * product grid with a separator. The grid is created before the header because the header sizes
 * its field row from the grid's preferred width. The panel subscribes to grid selection changes
 * and binds the trade date to the first selected contract. Teardown, color role changes and
 * refreshes are passed on to the grid, selector and date field.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

/**
 * Overview of different securities in a view.
 * 
 * 
 */
class OverviewPanel extends ThemedPanel implements SelectionListener {

	private TradeDateLabel dateField;
	private ContractHeaderPanel selector;

	private ProductGrid grid;

	/**
	 * Construction order matters: the grid is needed by buildHeader, and rows are loaded only
	 * after both sections are added.
	 */
	public OverviewPanel(ViewContext context, QuoteSeries holder, ColorRole colorRole) {
		super(context, holder, colorRole);

		dateField = new TradeDateLabel(context.getTheme());
		selector = new ContractHeaderPanel(context.getTheme(), HeaderMode.NONE);
		grid = new ProductGrid(context, colorRole);
		grid.addListener(this); 

		ComponentPanel header = new ComponentPanel();
		buildHeader(header);

		ComponentPanel view = new ComponentPanel();
		buildView(view);

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);

		// The grid gets every point of the series with its index. The selector shows the first
		// point's value, and the cast needs that point to be a QuoteEntry.
		grid.updateRow(holder.getPoints(), holder.getIndex());
		QuoteEntry contractComponent=(QuoteEntry) holder.getPoints().first();
		// When the series has no first point, the selector is left without a contract.
		if(contractComponent!=null)selector.updateContract(contractComponent.getValue());
	}
	
	/*
	 * (non-Javadoc)
	 * @see CVS.contentpanes.contractview.ThemedPanel#destroy()
	 */
	@Override
	public void destroy() {
		// The panel unregisters from the grid before the grid is destroyed, so a destroyed grid
		// holds no listener to this panel.
		if(canClose())return; 
		grid.removeListener(this);
		grid.destroy();
		selector.destroy(); 
		dateField.unsubscribeAll();
		super.destroy();
	}

	/**
	 * The header stacks the title above one row that holds the selector, horizontal glue and a
	 * two-row date block of label over value. Each styled part is registered with a theme role so
	 * that later theme changes reach it.
	 */
	private void buildHeader(ComponentPanel header) {
		SelectionItem style = getStyle();
		LookSettings theme = getTheme().getTheme();

		AutoSizeLabel titleComp = new AutoSizeLabel(style.getName());
		titleComp.setFont(theme.getFont(ThemeFont.HEADER_TITLE));
		titleComp.setForeground(theme.getColor(ThemeColor.HEADER_TITLE));
		registerComponent(titleComp, ThemeRole.HEADER_TITLE);

		AutoSizeLabel dateLabel = new AutoSizeLabel("Trade Date:");
		dateLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
		dateLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(dateLabel, ThemeRole.HEADER_LABEL);

		ComponentPanel dateComp = new ComponentPanel();
		dateComp.setLayout(new GridLayout(2, 1));
		dateComp.add(dateLabel);
		dateComp.add(dateField);
		dateComp.setOpaque(false);

		ComponentPanel fields = new ComponentPanel();
		fields.setLayout(new BoxLayout(fields, BoxLayout.X_AXIS));
		fields.add(selector);
		fields.add(Box.createHorizontalGlue());
		fields.add(dateComp);
		fields.setOpaque(false);
		// Match the width of the fields row to the preferred width of the grid.
		fields.setWidth2(grid.getPreferredSize().width);

		// The trailing glue keeps the fixed-width fields row at the left when the header is wider.
		ComponentPanel line = new ComponentPanel();
		line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
		line.add(fields);
		line.add(Box.createHorizontalGlue());
		line.setOpaque(false);

		header.setLayout(new BorderLayout(5, 5));
		header.add(titleComp, BorderLayout.NORTH);
		header.add(line, BorderLayout.CENTER);

		header.setBackground(theme.getColor(ThemeColor.HEADER_BG));
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		registerComponent(header, ThemeRole.HEADER_PANEL);
	}

	/**
	 * The view places the grid to the left of horizontal glue, below a separator and a 10-pixel
	 * gap, with vertical glue under it so that the grid keeps its own height.
	 */
	private void buildView(ComponentPanel view) {
		LookSettings theme = getTheme().getTheme();

		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(grid);
		panel.add(Box.createHorizontalGlue());
		panel.setOpaque(false);

		view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
		view.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
		view.add(Box.createVerticalStrut(10));
		view.add(panel);
		view.add(Box.createVerticalGlue());

		view.setBackground(theme.getColor(ThemeColor.VIEW_BG));
		view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		registerComponent(view, ThemeRole.VIEW_PANEL);
	}
	/*
	 * (non-Javadoc)
	 * @see CVS.contentpanes.contractview.SelectionListener#onSelectionChanged(CVS.collections.ObjectListView)
	 */
	public void onSelectionChanged(ObjectListView rows) {
		// A null selection unbinds the date field; otherwise it binds to the first row, which must
		// be a Contract.
		dateField.bindTo(rows==null? null: (Contract)rows.first());
	}
	/*
	 * (non-Javadoc)
	 * @see CVS.contentpanes.contractview.ThemedPanel#setListener(CVS.contentpanes.contractview.ColorRole)
	 */
	@Override
	public void setListener(ColorRole colorRole) {
		// The grid also receives the new color role, so its rows pick up the new colors.
		super.setListener(colorRole); 
		grid.applyConfig(colorRole);
	}
	
	/*
	 * (non-Javadoc)
	 * @see CVS.contentpanes.contractview.ThemedPanel#refresh()
	 */
	public void refresh() {
		// After the base refresh, the grid, selector fonts and date style all take the current
		// theme.
		super.refresh(); 
		grid.refresh();
		selector.applyFonts(getTheme().getTheme());
		dateField.applyStyle(getTheme().getTheme());
	}

}
