/*
 * Themed view of a SpreadModel: a header with a strategy summary and the trade date, above a
 * LadderTablePanel that holds the model's spreads. The panel registers as a ChainListener on the
 * table. When it is told of a new chain, it binds the trade date and the header to the chain's
 * first strategy. destroy removes that listener before destroying the table.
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
import CVS.contract.Strategy;

class SpreadPanel extends ThemedPanel implements ChainListener
{

    /* ================ SPECIFIC ================ */
    private TradeDateLabel dateField;
    private ContractHeaderPanel strategyField;
    private LadderTablePanel table;

    /* ================ CONTRUCTOR ================ */
    public SpreadPanel(ViewContext context, SpreadModel spreadModel, ColorRole colorRole)
    {
        super(context, spreadModel, colorRole);
        dateField = new TradeDateLabel(context.getTheme());

        strategyField = new ContractHeaderPanel(context.getTheme(), HeaderMode.NONE);

        // The table must exist before buildHeader, because the header row's width is taken from
        // the table's preferred width.
        table = new LadderTablePanel(context, colorRole);
        table.addRowListener(this);

        ComponentPanel headerPanel = new ComponentPanel();
        buildHeader(headerPanel);

        ComponentPanel viewPanel = new ComponentPanel();
        buildViewPanel(viewPanel);

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(viewPanel, BorderLayout.CENTER);
        // Rows are set only after both layouts are built.
        table.setRows(spreadModel.getSpreadList());

    }

    /* ================ DISPOSABLE ================ */
    @Override
    public void destroy()
    {
        if (canClose())
            return;
        // The listener is removed before the table is destroyed so no chain callback reaches a
        // panel that is being torn down.
        table.removeRowListener(this);
        table.destroy();
        strategyField.destroy();
        dateField.unsubscribeAll();

        super.destroy();
    }

    /* ================ LAYOUT ================ */
    private void buildHeader(ComponentPanel headerPanel)
    {
        SelectionItem item = getStyle();
        LookSettings look = getTheme().getTheme();

        AutoSizeLabel title = new AutoSizeLabel(item.getName());
        title.setFont(look.getFont(ThemeFont.HEADER_TITLE));
        title.setForeground(look.getColor(ThemeColor.HEADER_TITLE));
        registerComponent(title, ThemeRole.HEADER_TITLE);
        AutoSizeLabel tradeDateLabel = new AutoSizeLabel("Trade Date:");
        tradeDateLabel.setFont(look.getFont(ThemeFont.HEADER_LABELS));
        tradeDateLabel.setForeground(look.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(tradeDateLabel, ThemeRole.HEADER_LABEL);
        ComponentPanel tradeDatePanel = new ComponentPanel();
        tradeDatePanel.setLayout(new GridLayout(2, 1));
        tradeDatePanel.add(tradeDateLabel);
        tradeDatePanel.add(dateField);
        tradeDatePanel.setOpaque(false);
        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(strategyField);
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.add(tradeDatePanel);
        rowPanel.setOpaque(false);
        // Matching the table's preferred width lines the header's right edge up with the table.
        rowPanel.setWidth2(table.getPreferredSize().width);

        ComponentPanel wrapper = new ComponentPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.add(rowPanel);
        wrapper.add(Box.createHorizontalGlue());
        wrapper.setOpaque(false);

        headerPanel.setLayout(new BorderLayout(5, 5));
        headerPanel.add(title, BorderLayout.NORTH);
        headerPanel.add(wrapper, BorderLayout.CENTER);
        headerPanel.setBackground(look.getColor(ThemeColor.HEADER_BG));
        headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        registerComponent(headerPanel, ThemeRole.HEADER_PANEL);
    }

    /**
     * Stacks a separator, a 10-pixel gap and the table vertically; trailing glue keeps them at the
     * top.
     */
    private void buildViewPanel(ComponentPanel viewPanel)
    {

        LookSettings look = getTheme().getTheme();

        ComponentPanel tableRow = new ComponentPanel();
        tableRow.setLayout(new BoxLayout(tableRow, BoxLayout.X_AXIS));
        tableRow.add(table);
        // Glue after the table keeps it at its own width at the left.
        tableRow.add(Box.createHorizontalGlue());
        tableRow.setOpaque(false);
        viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.Y_AXIS));
        viewPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
        viewPanel.add(Box.createVerticalStrut(10));
        viewPanel.add(tableRow);
        viewPanel.add(Box.createVerticalGlue());
        viewPanel.setBackground(look.getColor(ThemeColor.VIEW_BG));
        viewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        registerComponent(viewPanel, ThemeRole.VIEW_PANEL);

    }

    /**
     * A null chain gives a null first strategy, which clears the trade date binding and the
     * strategy header.
     */
    @Override
    public void onChainChanged(ObjectListView points)
    {
        Strategy first = (points == null ? null : (Strategy) points.first());
        dateField.bindTo(first);
        strategyField.updateContract(first == null ? null : first.getInstrument());
    }

    @Override
    public void setListener(ColorRole colorRole)
    {
        // Applies the color role to this panel through super, then to the table's model.
        super.setListener(colorRole);
        table.setColorRole(colorRole);
    }

    @Override
    public void refresh()
    {
        // Refreshes the panel, then the table, then restyles the header fields from the current
        // theme.
        super.refresh();
        table.refresh();
        strategyField.applyFonts(getTheme().getTheme());
        dateField.applyStyle(getTheme().getTheme());
    }

}
