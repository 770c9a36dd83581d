package CVS.positions.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.i18n.Messages;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Toolbar above the monitor table. Row 0 holds the filter chips. Row 1 holds the expand control,
 * the flow panel, the currency pane, the column menu, the manager button and the filter summary.
 * Every listener it registers is detached again in dispose.
 */
class FilterToolbar
        extends ComponentPanel {
    /**
     * holds top components laid out in a FlowLayout
     */
    private final JPanel layoutPanel;

    /**
     * the currency filter pane
     */
    private final CurrencyPane currencyFilter;

    /**
     * the column filter button
     */
    private final GroupByButton columnFilter;

    /**
     * the filter summary button
     */
    private final RowFilterButton filterSummary;

    /**
     * the button to open the manager
     */
    private final JButton managerButton;
    /**
     * listener to open the manager
     */
    private final ActionListener managerListener;

    /**
     * the configuration store listener
     */
    private final StringActionListener configStore;

    /**
     * the filters chips
     */
    private final FilterChipsPanel chipsPanel;

    /**
     * encapsulation of the table expand / collapse button and it's context menu
     */
    private final ExpandController monitorModel;

    /**
     * constructor
     *
     * @param c              the settings
     * @param opm            the position manager
     * @param listener       the managers listener
     * @param configStore    the configuration store listener
     * @param contentPalette the content pane that owns this toolbar
     */
    public FilterToolbar(
            OrdersAndPositionsMonitorSettings c,
            OrderPositionManager opm,
            ActionListener listener,
            StringActionListener configStore,
            OpmContentPane contentPalette) {

        // Kept so dispose can remove the exact instance that was added to managerButton.
        this.managerListener = listener;
        this.configStore = configStore;
        this.monitorModel = new ExpandController(contentPalette);
        this.chipsPanel = createChipsPanel(c);
        this.columnFilter = new GroupByButton(c, opm);
        this.filterSummary = new RowFilterButton(c, opm);

        this.currencyFilter = new CurrencyPane("default currency", c);
        // Added here and removed in dispose with the same configStore instance.
        this.currencyFilter.addListener(configStore);

        this.managerButton = new JButton("Open Manager");
        this.managerButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Replaces the constructor caption with the localized one. The action command below stays
        // fixed, so listeners can test it whatever language is shown.
        this.managerButton.setText(Messages.getMessage("PositionMonitor", "Column Filters"));
        this.managerButton.setActionCommand("Open Manager");
        this.managerButton.setToolTipText(Messages.getMessage("PositionMonitor", "Create a filter"));
        this.managerButton.addActionListener(listener);

        // Assigned after every other field. setFont takes a non-null layoutPanel to mean all
        // members exist, so creating it earlier would let setFont reach null fields.
        this.layoutPanel = new JPanel();
        this.layoutPanel.setLayout(new FlowLayout());

        layoutComponents();
    }

    @Override
    public void dispose() {
        // Nothing is released when canClose() is true; the release steps only run when it is
        // false.
        if (canClose())
            return;
        currencyFilter.removeListener(configStore);
        currencyFilter.dispose();
        managerButton.removeActionListener(managerListener);
        filterSummary.unregisterFilters();
        monitorModel.release();
        chipsPanel.dispose();
        super.dispose();
    }

    /**
     * method to layout the components
     */
    private void layoutComponents() {

        // set the layout
        setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.weightx = 1;
        // Spans the six cells added to row 1, so the chips sit above the whole control row.
        g.gridwidth = 6;
        g.insets.left = 5;
        g.insets.right = 5;
        g.insets.bottom = 3;
        g.anchor = GridBagConstraints.EAST;
        add(this.chipsPanel, g);
        // Later changes to g do not alter components already added, because GridBagLayout keeps
        // its own copy of the constraints on each add.
        g.insets.bottom = 5;

        g.insets.right = 0;

        g.gridwidth = 1;
        // gridx stays RELATIVE, so each add in this row goes to the next cell to the right.
        g.gridy = 1;
        // Only the first two row-1 cells take weight. Extra width is split between them, which
        // pushes the remaining controls to the right edge.
        g.weightx = 1;
        g.fill = GridBagConstraints.NONE;
        g.anchor = GridBagConstraints.WEST;
        add(this.monitorModel.getView(), g);
        add(this.layoutPanel, g);

        // currency dropdown
        g.weighty = 0.0d;
        g.insets.left = 2;
        g.anchor = GridBagConstraints.EAST;

        // Zero weight keeps the right-hand controls at their preferred width.
        g.weightx = 0.0d;
        this.add(this.currencyFilter, g);

        // column menu
        add(this.columnFilter, g);

        // new filter / filter manager button
        add(this.managerButton, g);

        // new filter summary
        g.insets.right = 5;
        // Only the last control gets a right inset, matching the 5 pt right margin of the chip
        // row.
        add(this.filterSummary, g);
    }

    /**
     * the accessor for this layout panel
     *
     * @return the layout panel
     */
    public JPanel getLayoutPanel() {
        return layoutPanel;
    }

    /**
     * the accessor for the filter button
     *
     * @return the filter button
     */
    public RowFilterButton getFilterSummary() {
        return filterSummary;
    }

    /**
     * the accessor for the column filter
     *
     * @return the column filter
     */
    public GroupByButton getColumnFilter() {
        return columnFilter;
    }

    /**
     * the accessor for the manager button
     *
     * @return the manager button
     */
    public JButton getManagerButton() {
        return managerButton;
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);

        //this is called from the base class super-constructor,
        // before all memebrs have been instantiated, ignore it
        if (layoutPanel == null)
            return;

        // apply font
        columnFilter.setFont(f);
        // Called after setFont so columnFilter can apply the font it now holds.
        columnFilter.applyFont();

        //set font
        managerButton.setFont(f);

        filterSummary.setFont(f);
        // The currency pane takes the font through updateFont rather than setFont.
        currencyFilter.updateFont(f);
        chipsPanel.setFont(f);
        monitorModel.getView().setFont(f);
    }

    /**
     * internal method to create the chips panel
     *
     * @param c the settings
     * @return the newly created panel
     */
    private FilterChipsPanel createChipsPanel(OrdersAndPositionsMonitorSettings c) {
        return new FilterChipsPanel(c);
    }

    /**
     * the accessor for the filter chips panel
     *
     * @return the chips panel
     */
    public FilterChipsPanel getChipsPanel() {
        return chipsPanel;
    }

    /**
     * accessor for the monitor model
     *
     * @return the panel's monitor model
     */
    public ExpandController getMonitorModel() {
        return monitorModel;
    }
}
