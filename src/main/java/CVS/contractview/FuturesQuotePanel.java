/*
 * Shows a futures product as a header and a stack of contract rows, and reacts to its own
 * selectors. The constructor builds the selectors and creates the rows, then lays out the header
 * and body. It then loads either a list of named points into the product list or a single source
 * straight into the strip, spreads and header widgets. Picking a point (accept) reloads those
 * three widgets; a contract event then maps consecutive strip entries onto the rows, while
 * strategy, aggregation and theme changes are forwarded to every row. destroy detaches this panel
 * from each selector it subscribed to before destroying them, then releases the rows.
 */
package CVS.contractview;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ProductConfig;
import CVS.quotes.BookMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.StrategyType;
import CVS.uds.ui.UdsBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * View listening contract and strategy events
 */
class FuturesQuotePanel extends ThemedPanel implements AggregationListener, EntryListener, StrategySelectionListener, ContractListener
{
    /**
     * Product list that is laid out only when the series has points; its accept callback reloads
     * the strip, spreads and header widgets for the chosen entry.
     */
    private QuoteListPanel legSelector;

    /**
     * Strip of contracts; onContract reads its entries to decide what each row shows.
     */
    private StripSelectorPanel symbolField;

    /** Total volume component */
    private VolumeLabel volumeField;

    private TradeDateLabel dateField;
    private LegFilterPanel spreadsBox;
    private AggregationPanel booksField;
    private ContractHeaderPanel productField;
    /**
     * True once onContract has bound the date and volume fields to the current strip; accept
     * clears it so the next contract event rebinds them for the newly chosen product.
     */
    private boolean ignoreUpdates;
    private UdsBuilder source;        // Driver for contracts
    /**
     * Lets onStrategySelected skip storing the strategy code on its first qualifying call.
     */
    private boolean firstUpdate=true;
    /**
     * ContractPanel rows, fixed in number at construction and destroyed along with this panel.
     */
    private ObjectList rows;

    /**
     * @see javax.swing.JComponent#JComponent()
     * @see javax.swing.JComponent#setLayout(LayoutManager)
     */
    public FuturesQuotePanel(ViewContext manager, QuoteSeries item, ColorRole settings, UdsBuilder source)
    {
        super(manager, item, settings);

        // Assign the source for views
        //
        this.source = source;
        
        // Create the components
        //
        this.legSelector = new QuoteListPanel();
        // Each selector reports back to this panel through the listener interfaces it implements;
        // destroy removes these registrations again.
        this.legSelector.addListener(this);

        this.symbolField = new StripSelectorPanel();
        this.symbolField.addListener(this);

        // Create the volume field
        //
        this.volumeField = new VolumeLabel(manager.getTheme());

        // Create the product date
        //
        this.dateField = new TradeDateLabel(manager.getTheme());

        this.productField = new ContractHeaderPanel(manager.getTheme(), HeaderMode.SYMBOL);

        // Create the analyzable selector
        //
        this.spreadsBox = new LegFilterPanel(StrategyLegFilter.LEGS_ARE_FUTURES_OR_PACKS, manager);
        this.spreadsBox.addListener(this);

        // Create the book selector
        //
        this.booksField = new AggregationPanel();
        this.booksField.addListener(this);

        // Create rows for displaying contract data
        //
        int rowCount = item.getIndex();

        // A zero index falls back to five rows; for example getIndex() of 3 gives three rows and 0
        // gives five.
        if (rowCount == 0)
            rowCount = 5;

        // The rows must exist before buildBody runs, because buildBody adds each one to the body
        // panel.
        this.rows = new ObjectList(rowCount);

        for (int i = 0; i < rowCount; i++)
        {
            ContractPanel tmp = new ContractPanel(this, manager, settings);
            rows.add(tmp);
        }

        ComponentPanel headerPanel = new ComponentPanel();
        buildHeader(headerPanel);

        ComponentPanel viewPanel = new ComponentPanel();
        buildBody(viewPanel);

        // The header sits on top and the body takes the remaining space.
        super.setLayout(new BorderLayout());
        super.add(headerPanel, BorderLayout.NORTH);
        super.add(viewPanel, BorderLayout.CENTER);

        // With points, each QuoteEntry is copied into an Entry key/value pair for the product
        // list, so accept can later read the chosen entry's getValue().
        if (item.getPoints() != null)
        {
        	ObjectListView points = item.getPoints();
            ObjectList tmpPoints = new ObjectList(points.size());

            for (int i = 0; i < points.size(); i++)
            {
            	QuoteEntry tmp = (QuoteEntry) points.get(i);

            	tmpPoints.add(new Entry(tmp.getKey(), tmp.getValue()));
            }

            this.legSelector.setItems(tmpPoints.getView());
            tmpPoints.release();
        }
        else
        {
            // Without points, the series' single source goes directly into the same three widgets
            // that accept fills for a chosen point.
            this.symbolField.setInstrument(item.getSource());
            this.spreadsBox.loadContract(item.getSource());
            this.productField.updateContract(item.getSource());
        }
    }

    @Override
    public void destroy()
    {
        // Teardown runs only when canClose() returns false; otherwise nothing is released and the
        // parent destroy is not called.
        if (canClose())
            return;

        // Rows are destroyed one by one before their list is released.
        for (int i = 0; i < rows.size(); i++)
        {
            ContractPanel tmp = (ContractPanel) rows.get(i);
            tmp.destroy();
        }

        rows.release();

        // Each selector is detached from this panel before being destroyed, so it no longer holds
        // this panel as a listener.
        this.booksField.removeListener(this);
        this.booksField.destroy();

        this.spreadsBox.removeListener(this);
        this.spreadsBox.destroy();

        this.productField.destroy();

        dateField.unsubscribeAll();
        volumeField.dispose();

        this.symbolField.removeListener(this);
        this.symbolField.destroy();

        this.legSelector.removeListener(this);
        this.legSelector.destroy();

        source = null;

        super.destroy();
    }

    /**
     * Builds the header: the title on top, then one row with the contract header, the product and
     * month selectors, the volume and the trade date; the selector part depends on whether the
     * series has points.
     */
    private void buildHeader(ComponentPanel through)
    {
        AutoSizeLabel label;
        ComponentPanel row, group;
        QuoteSeries descriptor = (QuoteSeries) super.getStyle();
        final LookSettings theme = super.getTheme().getTheme();

        // Create the title label
        //
        label = new AutoSizeLabel(descriptor.getName());
        label.setFont(theme.getFont(ThemeFont.HEADER_TITLE));
        label.setForeground(theme.getColor(ThemeColor.HEADER_TITLE));
        super.registerComponent(label, ThemeRole.HEADER_TITLE);

        AutoSizeLabel _productLabel = new AutoSizeLabel("Selected Product");
        _productLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        _productLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        super.registerComponent(_productLabel, ThemeRole.HEADER_LABEL);

        AutoSizeLabel _monthLabel = new AutoSizeLabel("Selected Month");
        _monthLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        _monthLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        super.registerComponent(_monthLabel, ThemeRole.HEADER_LABEL);

        AutoSizeLabel _volumeLabel = new AutoSizeLabel("Product Volume:");
        _volumeLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        _volumeLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        super.registerComponent(_volumeLabel, ThemeRole.HEADER_LABEL);

        // Create the date label
        //
        AutoSizeLabel _dateLabel = new AutoSizeLabel("Trade Date:");
        _dateLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        _dateLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        super.registerComponent(_dateLabel, ThemeRole.HEADER_LABEL);

        // Create the date panel
        //
        ComponentPanel datePanel = new ComponentPanel();
        // A two-row grid stacks the Trade Date caption above the date value.
        datePanel.setLayout(new GridLayout(2, 1));
        datePanel.add(_dateLabel);
        datePanel.add(dateField);
        datePanel.setOpaque(false);

        // Create the left aligned panel
        //
        row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        row.add(productField);
        row.add(Box.createHorizontalGlue());

        this.legSelector.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        super.registerComponent(this.legSelector, ThemeRole.HEADER_LABEL);
        this.symbolField.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        super.registerComponent(this.symbolField, ThemeRole.HEADER_LABEL);

        // Without points, only the month caption and the strip selector appear inline; the product
        // caption and legSelector are themed but left out of the layout.
        if (descriptor.getPoints() == null)
        {
            // Add the symbol field and label
            //
            row.add(_monthLabel);
            row.add(Box.createHorizontalStrut(10));
            row.add(this.symbolField);
            row.add(Box.createHorizontalGlue());
        }
        else
        {
            // Add the analyzable field and label
            //

            // Align right
            _productLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
            _monthLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

            // Package the labels in a vertical box
            //
            group = new ComponentPanel();
            // Captions stack right-aligned while the fields beside them stack left-aligned, so
            // product and month captions line up with their widgets in the same order.
            group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));

            group.add(_productLabel);
            group.add(_monthLabel);

            group.setOpaque(false);

            // Align left
            //
            this.legSelector.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.symbolField.setAlignmentX(Component.LEFT_ALIGNMENT);

            // Package the fields in a vertical box
            //
            ComponentPanel group2 = new ComponentPanel();
            group2.setLayout(new BoxLayout(group2, BoxLayout.Y_AXIS));

            group2.add(this.legSelector);
            group2.add(this.symbolField);

            group2.setOpaque(false);

            row.add(group);
            row.add(Box.createHorizontalStrut(10));
            row.add(group2);
            row.add(Box.createHorizontalGlue());
        }

        // Volume and trade date end the row in both layouts.
        row.add(_volumeLabel);
        row.add(Box.createHorizontalStrut(10));
        row.add(this.volumeField);
        row.add(Box.createHorizontalGlue());
        row.add(datePanel);

        row.setOpaque(false);

        // Lay out the components
        //
        group = new ComponentPanel();
        // Trailing glue keeps the row packed to the left edge.
        group.setLayout(new BoxLayout(group, BoxLayout.X_AXIS));
        group.add(row);
        group.add(Box.createHorizontalGlue());
        group.setOpaque(false);

        through.setLayout(new BorderLayout(5, 5));
        through.add(label, BorderLayout.NORTH);
        through.add(group, BorderLayout.CENTER);
        through.setBackground(theme.getColor(ThemeColor.HEADER_BG));
        through.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        super.registerComponent(through, ThemeRole.HEADER_PANEL);
    }

    /**
     * Builds the body: a separator, a control row with the overview title, the outrights or books
     * selector and the spreads filter, then every contract row, each preceded by a 20-pixel gap.
     */
    private void buildBody(ComponentPanel through)
    {
        AutoSizeLabel label;
        ComponentPanel row;
        final LookSettings theme = super.getTheme().getTheme();

        through.setLayout(new BoxLayout(through, BoxLayout.Y_AXIS));
        through.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
        through.add(Box.createVerticalStrut(10));

        // Create the view components
        //
        // Get the label string from message database
        AutoSizeLabel _tmpTitle = new AutoSizeLabel(Messages.getMessage("General", "id_instrument_overview"));
        _tmpTitle.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
        _tmpTitle.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
        super.registerComponent(_tmpTitle, ThemeRole.VIEW_LABEL);

        // Panel holding either the outrights label or the books selector
        ComponentPanel outrightMode = new ComponentPanel();
        
        outrightMode.setOpaque(false);
        outrightMode.setLayout(new BoxLayout(outrightMode, BoxLayout.X_AXIS));

        // When the product type equals 19 a plain Outrights caption replaces the books selector,
        // so booksField is never themed or added to the layout in that case.
        if (ProductConfig.getProductType() == 19)
        {
            label = new AutoSizeLabel("Outrights");
    
            label.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
            label.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
            super.registerComponent(label, ThemeRole.VIEW_LABEL);
    
            // Add the label to outright mode.
            outrightMode.add(label);
            outrightMode.add(Box.createHorizontalGlue());
        }
        else
        {
        	// Create the Books label
    	    //
    	    label = new AutoSizeLabel("Books");
    	    label.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
    	    label.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
    	    super.registerComponent(label, ThemeRole.VIEW_LABEL);
    
    	    this.booksField.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
    	    super.registerComponent(this.booksField, ThemeRole.VIEW_LABEL);
    	       
        	// Add the label and field to their components
    	    //
    	    outrightMode.add(label);
    	    outrightMode.add(Box.createHorizontalStrut(10));
    	    outrightMode.add(this.booksField);
            outrightMode.add(Box.createHorizontalGlue());        
        }
                
        // Create the Spreads label
        //
        label = new AutoSizeLabel("Spreads");
        label.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
        label.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
        super.registerComponent(label, ThemeRole.VIEW_LABEL);

        this.spreadsBox.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
        super.registerComponent(this.spreadsBox, ThemeRole.VIEW_LABEL);

        // Add the components to the panel
        //
        row = new ComponentPanel();
        row.setOpaque(false);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        row.add(_tmpTitle);
        row.add(Box.createHorizontalStrut(10));
        row.add(outrightMode);

        row.add(Box.createHorizontalStrut(10));
        row.add(label);
        row.add(Box.createHorizontalStrut(10));
        row.add(this.spreadsBox);

        row.add(Box.createHorizontalGlue());

        through.add(row);

        // Add the contract rows
        //
        for (int i = 0; i < rows.size(); i++)
        {
            ContractPanel tmp = (ContractPanel) rows.get(i);

            through.add(Box.createVerticalStrut(20));
            through.add(tmp);
        }

        through.setBackground(theme.getColor(ThemeColor.VIEW_BG));
        through.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        super.registerComponent(through, ThemeRole.VIEW_PANEL);
    }

    @Override
    public void accept(Entry selection)
    {
        // Clearing the flag makes the next onContract bind the date and volume fields to the new
        // product's strip.
        this.ignoreUpdates = false;
        
        // Load the analyzable field/box
        //
        this.symbolField.setInstrument(selection.getValue());
        this.spreadsBox.loadContract(selection.getValue());
        this.productField.updateContract(selection.getValue());
    }

    @Override
    public void onContract(Contract selection)
    {
        // The entry list is fetched on each call and released at the end of it.
        ObjectList tmpSymbols = symbolField.getEntries();

        // Date and volume are bound only on the first contract event after a product load; the
        // date follows the strip's first entry and the volume covers the whole strip.
        if (!this.ignoreUpdates)
        {
            this.ignoreUpdates = true;

            dateField.bindTo((Contract) tmpSymbols.first());
            volumeField.subscribe(tmpSymbols.getView());
        }

        // Rows show consecutive strip entries starting at the selected contract; for example a
        // selection at index 2 with five rows shows entries 2 to 6, and a contract not in the
        // strip (index -1) sets every row to null.
        int offset = tmpSymbols.indexOf(selection);

        for (int i = 0; i < rows.size(); i++)
        {
        	ContractPanel tmp = (ContractPanel) rows.get(i);
            tmp.setContract((offset < 0) ? null : (Contract) tmpSymbols.get(offset + i));
        }

        tmpSymbols.release();
    }

    @Override
    public void onStrategySelected(StrategyType selection)
    {
    	ViewContext cManager = super.getTheme();
        SelectionItem descriptor = super.getStyle();
        // The property key is the symbol of the current style's source; without a style or source
        // nothing is written.
        String mapString = (descriptor != null && descriptor.getSource() != null) ? descriptor.getSource().getSymbol() : null;

        if (mapString != null && cManager != null)
        {
            // Don't set the property when launching for first time.
            //
            if (!firstUpdate)
            	cManager.getProperties().put(mapString, selection.getCode());
            else
            	firstUpdate = false;
        }

        // Every row gets the new strategy whether or not it was stored.
        for (int i = 0; i < rows.size(); i++)
        {
        	ContractPanel tmp = (ContractPanel) rows.get(i);
            tmp.setUpdate(selection);
        }
    }

    @Override
    public void onAggregationChanged(BookMode newMode)
    {
        // Aggregation mode changes from booksField are applied to every row.
        for (int i = 0; i < rows.size(); i++)
        {
        	ContractPanel tmp = (ContractPanel) rows.get(i);
            tmp.setSelection(newMode);
        }
    }

    /**
     * @see CVS.quotes.contractview.ThemedPanel#setListener(CVS.quotes.contractview.ColorRole)
     */
    @Override
    public void setListener(ColorRole theme)
    {
        super.setListener(theme);

        // The rows take their settings from this panel, so each one receives the new theme as
        // well.
        for (int i = 0; i < rows.size(); i++)
        {
        	ContractPanel tmp = (ContractPanel) rows.get(i);
            tmp.setSettings(theme);
        }
    }

    /**
     * Returns the contract driver given to the constructor, or null once destroy has run.
     */
    final UdsBuilder getSource()
    {
        return source;
    }

    @Override
    public void refresh()
    {
        // Refresh the stored settings first
        //
    	super.refresh();

        // Redraw header
        //
        this.productField.applyFonts(super.getTheme().getTheme());

        // Header widgets are restyled from the refreshed theme before the rows redraw themselves.
        this.volumeField.applyTheme(super.getTheme().getTheme());
        this.dateField.applyStyle(super.getTheme().getTheme());

        if (rows != null)
        {
            Iterator<ContractPanel> iterator = ((Iterable<ContractPanel>) rows).iterator();

            while (iterator.hasNext())
            {
            	ContractPanel tmp = iterator.next();
                tmp.refresh();
            }
        }
    }
}
