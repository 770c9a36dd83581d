/*
 * Strips view with a header holding the contract box, month and date selectors and the trade date,
 * above a StripsGrid. A StripsInitTask started in the constructor calls reloadData, which shows
 * the first leg's source contract and fills the month selector. Choosing a month fills the date
 * selector through onMonth, and choosing a date loads that month's strips for the date into the
 * grid through onDate. The panel listens to all three children and detaches from each in cleanup
 * before that child is cleaned up.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Component;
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

class StripsPanel extends ThemedPanel implements DateListener, MonthListener, StripsListener
{
    private TradeDateLabel tradeDateView;
    private ContractHeaderPanel selectorBox;
    private StripsGrid stripsGrid;
    private MonthSelector monthSelector;
    private DateSelector dateSelector;

    public StripsPanel(ViewContext context, StripStore view, ColorRole role)
    {
        super(context,view,role);
        // The trade date label and contract header are created before the header is built, because
        // buildHeader places both.
        tradeDateView = new TradeDateLabel(context.getTheme());
        selectorBox = new ContractHeaderPanel(context.getTheme(),HeaderMode.NONE);

        monthSelector = new MonthSelector();
        monthSelector.addMonthListener(this);
        dateSelector = new DateSelector();
        dateSelector.addDateListener(this);

        stripsGrid = new StripsGrid(context,role);
        stripsGrid.addStripsListener(this);

        ComponentPanel headerPanel = new ComponentPanel();
        buildHeader(headerPanel);
        ComponentPanel viewPanel = new ComponentPanel();
        buildView(viewPanel);

        setLayout(new BorderLayout());
        add(headerPanel,BorderLayout.NORTH);
        add(viewPanel,BorderLayout.CENTER);

        // The load starts last, once every child exists, because reloadData uses the selector box
        // and the month selector.
        new StripsInitTask(this,"DS - Strips Init").start();
    }

    @Override
    public void cleanup()
    {
        if (canClose())
            return;
    
        // Each child is detached from this panel before its own cleanup, so events it fires while
        // being torn down no longer reach this panel.
        stripsGrid.removeStripsListener(this);
        stripsGrid.cleanup();

        dateSelector.removeDateListener(this);
        dateSelector.cleanup();

        monthSelector.removeMonthListener(this);
        monthSelector.cleanup();
        
        selectorBox.cleanup();
        // The trade date label is cleaned up through unsubscribeAll rather than a cleanup call.
        tradeDateView.unsubscribeAll();
        
        super.cleanup();
    }

    private void buildHeader(ComponentPanel headerPanel)
    {
        // getStyle supplies the name shown as the view's title.
        SelectionItem view = getStyle();
        LookSettings theme = getTheme().getTheme();

        // Every label takes its font and color from the current theme and is passed to
        // registerComponent with a role matching that styling.
        AutoSizeLabel titleLabel = new AutoSizeLabel(view.getName());
        titleLabel.setFont(theme.getFont(ThemeFont.HEADER_TITLE));
        titleLabel.setForeground(theme.getColor(ThemeColor.HEADER_TITLE));
        registerComponent(titleLabel,ThemeRole.HEADER_TITLE);
        AutoSizeLabel tradeDateLabel = new AutoSizeLabel("Trade Date:");
        tradeDateLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        tradeDateLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(tradeDateLabel,ThemeRole.HEADER_LABEL);            
        AutoSizeLabel monthStartLabel = new AutoSizeLabel("Select Month Range:");
        monthStartLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        monthStartLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(monthStartLabel,ThemeRole.HEADER_LABEL);            
        // Labels are stacked and right aligned, and the selectors are stacked and left aligned.
        // The first label sits beside the month selector and the second beside the date selector.
        monthStartLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        AutoSizeLabel monthEndLabel = new AutoSizeLabel("Select End Month:");
        monthEndLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        monthEndLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(monthEndLabel,ThemeRole.HEADER_LABEL);            
        monthEndLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

        ComponentPanel tradeDatePanel = new ComponentPanel();
        // Two rows: the caption above the trade date value.
        tradeDatePanel.setLayout(new GridLayout(2,1));
        tradeDatePanel.add(tradeDateLabel);
        tradeDatePanel.add(tradeDateView);
        tradeDatePanel.setOpaque(false);
        
        ComponentPanel contentPanel = new ComponentPanel();
        // Left to right: contract box, glue, labels, a 10 pixel gap, selectors, glue, then the
        // trade date.
        contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.X_AXIS));
        contentPanel.add(selectorBox);
        contentPanel.add(Box.createHorizontalGlue());
        ComponentPanel labelPanel = new ComponentPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel,BoxLayout.Y_AXIS));
        labelPanel.add(monthStartLabel);
        labelPanel.add(monthEndLabel);
        labelPanel.setOpaque(false);
        monthSelector.setAlignmentX(Component.LEFT_ALIGNMENT);            
        dateSelector.setAlignmentX(Component.LEFT_ALIGNMENT);            
        ComponentPanel selectorPanel = new ComponentPanel();
        selectorPanel.setLayout(new BoxLayout(selectorPanel,BoxLayout.Y_AXIS));
        selectorPanel.add(monthSelector);
        selectorPanel.add(dateSelector);
        selectorPanel.setOpaque(false);
        contentPanel.add(labelPanel);
        contentPanel.add(Box.createHorizontalStrut(10));
        contentPanel.add(selectorPanel);
        contentPanel.add(Box.createHorizontalGlue());
        contentPanel.add(tradeDatePanel);
        contentPanel.setOpaque(false);
        // The header content is made as wide as the grid's preferred width, so stripsGrid must be
        // built before this method runs.
        contentPanel.setWidth2(stripsGrid.getPreferredSize().width);

        ComponentPanel contentHolder = new ComponentPanel();
        contentHolder.setLayout(new BoxLayout(contentHolder,BoxLayout.X_AXIS));
        // Trailing glue in the outer box takes any extra width, so the content stays at the left.
        contentHolder.add(contentPanel);
        contentHolder.add(Box.createHorizontalGlue());            
        contentHolder.setOpaque(false);
            
        // The 5 pixel gaps separate the title from the content below it.
        headerPanel.setLayout(new BorderLayout(5,5));
        headerPanel.add(titleLabel,BorderLayout.NORTH);
        headerPanel.add(contentHolder,BorderLayout.CENTER);
        headerPanel.setBackground(theme.getColor(ThemeColor.HEADER_BG));
        headerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));            

        registerComponent(headerPanel,ThemeRole.HEADER_PANEL);
    }

    private void buildView(ComponentPanel viewPanel)
    {
        LookSettings theme = getTheme().getTheme();

        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel,BoxLayout.X_AXIS));
        rowPanel.add(stripsGrid);
        // Glue after the grid takes spare width, so the grid keeps its own width on the left.
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.setOpaque(false);
            
        viewPanel.setLayout(new BoxLayout(viewPanel,BoxLayout.Y_AXIS));
        // A separator and a 10 pixel strut sit between the header and the grid, and bottom glue
        // takes any spare height.
        viewPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
        viewPanel.add(Box.createVerticalStrut(10));
        viewPanel.add(rowPanel);
        viewPanel.add(Box.createVerticalGlue());
        viewPanel.setBackground(theme.getColor(ThemeColor.VIEW_BG));
        viewPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        registerComponent(viewPanel,ThemeRole.VIEW_PANEL);
    }

    final void reloadData()
    {
        // Only the first leg of the first strip is read, to show its source contract. The casts
        // expect at least one strip that has at least one leg.
        StripStore view = (StripStore)getStyle();
        StripEntry entry = (StripEntry)view.getStrips().first();
        StripLegSpec spec = (StripLegSpec)entry.getLegs().first();
        selectorBox.updateContract(spec.getSource());

        StripsBuilder builder = new StripsBuilder(view);
        // setMonths wraps the builder's ImageListener entries into MonthItems. The builder is
        // released only after setMonths has read them.
        builder.buildStrips();
        ObjectListView strips = builder.getStrips();
        monthSelector.setMonths(strips);
        builder.release();
    }

    @Override
    public void onMonth(ImageListener month)
    {
        // A new month replaces the whole date list, and DateComboModel.setItems selects its first
        // date.
        dateSelector.setDates(month.getDates());
    }

    @Override
    public void onDate(StripKey date)
    {
        // Strips are looked up through the currently selected month, so a date event with no month
        // selected loads nothing.
        ImageListener month = monthSelector.getSelectedMonth();
        if (month == null)
            return;
        
        stripsGrid.setStrips(month.getStripsFor(date));
    }

    @Override
    public void onStrips(ObjectListView strips)
    {
        // A null list passes null to bindTo. Otherwise the list's first element is cast to
        // Contract and bound.
        tradeDateView.bindTo(strips == null ? null : (Contract)strips.first());
    }
    
    @Override
    public void setListener(ColorRole role)
    {
        // The parent applies the role first, then the grid passes the same role to its row model.
        super.setListener(role);

        stripsGrid.applyConfig(role);
    }

    @Override
    public void refresh()
    {
        super.refresh();

        // After the parent refreshes, the grid, selector box and trade date label are restyled
        // from getTheme().getTheme() as it stands at the time of this call.
        stripsGrid.refresh();
        selectorBox.applyFonts(getTheme().getTheme());
        tradeDateView.applyStyle(getTheme().getTheme());
    }
}
