/*
 * Builds a themed contract overview: a header with the series name, product volume, a month
 * selector and the trade date, then two columns of product rows with one row per entry in the
 * quote series. The strip selector and the aggregation panel both take this panel as their
 * listener. onContract applies the chosen contract's month and year codes to every series entry
 * and hands each resulting contract to the row at the same index. onAggregationChanged sends the
 * book mode to every row. destroy tears down the rows and child panels and removes the listeners
 * that the constructor added.
 */
package CVS.contractview;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.YearCode;
import CVS.quotes.BookMode;
import CVS.uds.ui.UdsBuilder;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ContractPanel2 extends ThemedPanel implements AggregationListener, ContractListener
{

    /**
     * Set on the first onContract call, even when that contract is null, so the trade date binding
     * and the volume header are updated only once.
     */
    private boolean initialized8;
    private StripSelectorPanel headerView;
    private TradeDateLabel tradeDateField;
    private ContractHeaderPanel volumeField;
    private AggregationPanel bookSelector;
    /**
     * Holds one ProductRowPanel per series point, in point order, so row i always pairs with point
     * i in onContract.
     */
    private ObjectList rows;
    /**
     * Each row's price cells read this through getSource while the row is being built, and destroy
     * clears it.
     */
    private UdsBuilder source;

    public ContractPanel2(ViewContext context, QuoteSeries series, ColorRole colorRole, UdsBuilder source)
    {
        super(context, series, colorRole);
        // Must be assigned before the rows are created below, because every ProductRowPanel
        // constructor calls getSource on this panel.
        this.source = source;
        ObjectListView points = series.getPoints();
        // Temporary list of each point's Security. Its only use is to seed the strip selector and
        // the volume header with the first entry, and it is released once they have it.
        ObjectList securities = new ObjectList(points.size());
        for (int i = 0; i < points.size(); i++)
        {
            QuoteEntry key = (QuoteEntry) points.get(i);
            Security value = key.getValue();
            securities.add(value);
        }
        headerView = new StripSelectorPanel();
        headerView.addListener(this);
        // The selector starts on the first series security until a contract callback arrives.
        headerView.setInstrument((Security) securities.first());
        tradeDateField = new TradeDateLabel(context.getTheme());

        volumeField = new ContractHeaderPanel(context.getTheme(), HeaderMode.NONE);
        bookSelector = new AggregationPanel();
        bookSelector.addListener(this);
        rows = new ObjectList(points.size());
        for (int i = 0; i < points.size(); i++)
        {
            QuoteEntry entry = (QuoteEntry) points.get(i);
            // The entry's key becomes the row's name label.
            ProductRowPanel row = new ProductRowPanel(this, entry.getKey(), context, colorRole);
            rows.add(row);
        }
        // Shows the first security's volume until the first onContract replaces it.
        volumeField.updateContract((Security) securities.first());
        securities.release();

        ComponentPanel headerPanel = new ComponentPanel();
        // The header and view builders add the fields created above, so these calls must come
        // after them.
        buildHeader(headerPanel);
        ComponentPanel viewPanel = new ComponentPanel();
        buildViewPanel(viewPanel);
        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(viewPanel, BorderLayout.CENTER);
    }

    @Override
    public void destroy()
    {
        // Returns without tearing anything down when canClose() is true.
        if (canClose()) return;
        // Each row is destroyed before the list that holds them is released.
        for (int i = 0; i < (rows).size(); i++)
        {
            ProductRowPanel row = (ProductRowPanel) (rows).get(i);
            row.destroy();
        }
        (rows).release();
        // The listener is removed before destroy so the selector can no longer call back into a
        // panel that is being torn down.
        bookSelector.removeListener(this);
        bookSelector.destroy();
        volumeField.destroy();
        tradeDateField.unsubscribeAll();

        // The strip selector is unregistered and destroyed last among the children, after the rows
        // it would otherwise drive.
        headerView.removeListener(this);
        headerView.destroy();
        source = null;
        super.destroy();
    }

    /**
     * Lays out the series name as a title above one horizontal row: volume at the left, the
     * selected-month selector in the middle, and the trade date at the right. Each label is
     * registered with a ThemeRole so the theme can restyle it later.
     */
    private void buildHeader(ComponentPanel headerPanel)
    {
        SelectionItem item = getStyle();
        LookSettings look = getTheme().getTheme();

        AutoSizeLabel title = new AutoSizeLabel(item.getName());
        title.setFont(look.getFont(ThemeFont.HEADER_TITLE));
        title.setForeground(look.getColor(ThemeColor.HEADER_TITLE));

        registerComponent(title, ThemeRole.HEADER_TITLE);

        AutoSizeLabel selectedMonthLabel = new AutoSizeLabel("Selected Month");
        selectedMonthLabel.setFont(look.getFont(ThemeFont.HEADER_LABELS));
        selectedMonthLabel.setForeground(look.getColor(ThemeColor.HEADER_LABELS));

        registerComponent(selectedMonthLabel, ThemeRole.HEADER_LABEL);

        AutoSizeLabel productVolumeLabel = new AutoSizeLabel("Product Volume:");
        productVolumeLabel.setFont(look.getFont(ThemeFont.HEADER_LABELS));
        productVolumeLabel.setForeground(look.getColor(ThemeColor.HEADER_LABELS));

        registerComponent(productVolumeLabel, ThemeRole.HEADER_LABEL);
        AutoSizeLabel tradeDateLabel = new AutoSizeLabel("Trade Date:");
        tradeDateLabel.setFont(look.getFont(ThemeFont.HEADER_LABELS));
        tradeDateLabel.setForeground(look.getColor(ThemeColor.HEADER_LABELS));

        registerComponent(tradeDateLabel, ThemeRole.HEADER_LABEL);

        ComponentPanel tradeDatePanel = new ComponentPanel();
        // A 2-by-1 grid stacks the "Trade Date:" caption above its value.
        tradeDatePanel.setLayout(new GridLayout(2, 1));
        tradeDatePanel.add(tradeDateLabel);
        tradeDatePanel.add(tradeDateField);
        tradeDatePanel.setOpaque(false);
        headerView.setFont(look.getFont(ThemeFont.HEADER_LABELS));

        registerComponent(headerView, ThemeRole.HEADER_LABEL);
        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(volumeField);
        // Glue on both sides of the month caption and selector shares the spare width, which keeps
        // them between the volume block and the trade date.
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.add(selectedMonthLabel);
        rowPanel.add(Box.createHorizontalStrut(10));
        rowPanel.add(headerView);
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.add(tradeDatePanel);
        rowPanel.setOpaque(false);
        rowPanel.setWidth2(1000);

        // The wrapper's trailing glue takes any width beyond the row, so the header row stays at
        // the left.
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
     * Builds the caption row for one column: "Contract Overview" followed by either an "Outrights"
     * label or a "Books" label with the optional book selector. It is called twice, with the
     * selector for the left column and with null for the right.
     */
    private ComponentPanel buildBooksRow(LookSettings look, AggregationPanel book)
    {
        AutoSizeLabel contractOverview = new AutoSizeLabel("Contract Overview");
        contractOverview.setForeground(look.getColor(ThemeColor.VIEW_LABELS));
        contractOverview.setFont(look.getFont(ThemeFont.VIEW_LABELS));
        contractOverview.setFixedWidth(150);
        registerComponent(contractOverview, ThemeRole.VIEW_LABEL);
        ComponentPanel booksPanel = new ComponentPanel();
        booksPanel.setOpaque(false);
        booksPanel.setWidth2(300);
        booksPanel.setLayout(new BoxLayout(booksPanel, BoxLayout.X_AXIS));

        // product type 19 shows outrights instead of the book selector
        if (ProductConfig.getProductType() == 19)
        {
            AutoSizeLabel outrightsLabel = new AutoSizeLabel("Outrights");
            outrightsLabel.setForeground(look.getColor(ThemeColor.VIEW_LABELS));
            outrightsLabel.setFont(look.getFont(ThemeFont.VIEW_LABELS));
            registerComponent(outrightsLabel, ThemeRole.VIEW_LABEL);
            booksPanel.add(outrightsLabel);
            booksPanel.add(Box.createHorizontalGlue());
        }
        else
        {
            AutoSizeLabel booksLabel = new AutoSizeLabel("Books");
            booksLabel.setForeground(look.getColor(ThemeColor.VIEW_LABELS));
            booksLabel.setFont(look.getFont(ThemeFont.VIEW_LABELS));
            registerComponent(booksLabel, ThemeRole.VIEW_LABEL);
            booksPanel.add(booksLabel);

            // A null book leaves only the "Books" caption, which is how the right column is built.
            if (book != null)
            {
                book.setFont(look.getFont(ThemeFont.VIEW_LABELS));
                registerComponent(book, ThemeRole.VIEW_LABEL);
                booksPanel.add(Box.createHorizontalStrut(10));
                booksPanel.add(book);
            }
            booksPanel.add(Box.createHorizontalGlue());
        }

        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setOpaque(false);
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(contractOverview);
        rowPanel.add(Box.createHorizontalStrut(10));
        rowPanel.add(booksPanel);
        rowPanel.add(Box.createHorizontalGlue());
        // Both caption rows get the same height of 25.
        rowPanel.setHeight2(25);
        return rowPanel;
    }

    /**
     * Places the two columns side by side in a 1-by-2 grid with a 40-pixel gap. Rows are dealt
     * alternately, so even indices go left and odd indices go right.
     */
    private void buildViewPanel(ComponentPanel viewPanel)
    {
        LookSettings look = getTheme().getTheme();

        ComponentPanel leftColumn = new ComponentPanel();
        leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
        leftColumn.setOpaque(false);

        ComponentPanel leftBooksRow = buildBooksRow(look, bookSelector);
        leftColumn.add(leftBooksRow);

        ComponentPanel rightColumn = new ComponentPanel();
        rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
        rightColumn.setOpaque(false);
        ComponentPanel rightBooksRow = buildBooksRow(look, null);
        rightColumn.add(rightBooksRow);

        ComponentPanel leftWrap = new ComponentPanel();
        leftWrap.setLayout(new BorderLayout());
        // Putting the column in NORTH keeps it at its preferred height at the top of the wrapper.
        leftWrap.add(leftColumn, BorderLayout.NORTH);
        leftWrap.setOpaque(false);

        ComponentPanel rightWrap = new ComponentPanel();
        rightWrap.setLayout(new BorderLayout());
        rightWrap.add(rightColumn, BorderLayout.NORTH);
        rightWrap.setOpaque(false);

        ComponentPanel grid = new ComponentPanel();
        grid.setLayout(new GridLayout(1, 2, 40, 0));
        grid.add(leftWrap);
        grid.add(rightWrap);
        grid.setOpaque(false);
        viewPanel.setLayout(new BorderLayout(10, 10));
        viewPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), BorderLayout.NORTH);
        // The grid sits in WEST, so it keeps its preferred width and extra space falls to its
        // right.
        viewPanel.add(grid, BorderLayout.WEST);
        viewPanel.setBackground(look.getColor(ThemeColor.VIEW_BG));
        viewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        registerComponent(viewPanel, ThemeRole.VIEW_PANEL);

        // Example with 5 rows: the left column gets rows 0, 2 and 4, and the right gets 1 and 3.
        // Rows 0 and 1 sit 20 pixels below the caption row, and every later row is 40 pixels below
        // the one before it.
        for (int i = 0; i < (rows).size(); i++)
        {
            ProductRowPanel row = (ProductRowPanel) (rows).get(i);
            if (i % 2 == 0)
            {
                leftColumn.add(Box.createVerticalStrut(i < 2 ? 20 : 40));
                leftColumn.add(row);
            }
            else
            {
                rightColumn.add(Box.createVerticalStrut(i < 2 ? 20 : 40));
                rightColumn.add(row);
            }
        }
        // Trailing glue in each column pushes the rows to the top when the columns differ in
        // height.
        leftColumn.add(Box.createVerticalGlue());
        rightColumn.add(Box.createVerticalGlue());
    }

    /**
     * Receives the selected contract and turns it into one contract per series entry, each keeping
     * that entry's security and taking the selected month and year codes.
     */
    @Override
    public void onContract(Contract contract)
    {

        if (!initialized8)
        {
            initialized8 = true;
            tradeDateField.bindTo(contract);
            // A null contract gives the volume header a null instrument instead of dereferencing
            // it.
            volumeField.updateContract(contract == null ? null : contract.getInstrument());
        }

        // A null contract clears the quote in every row and stops there.
        if (contract == null)
        {
            for (int i = 0; i < (rows).size(); i++)
            {
                ProductRowPanel row = (ProductRowPanel) (rows).get(i);
                row.setQuote((Contract) null);
            }
            return;
        }
        // The month and year codes are read once and reused for every entry.
        FutureMonthCode month = contract.getPricing();
        YearCode year = contract.getSettings();
        // The style is the QuoteSeries given to the constructor, so its points line up index for
        // index with rows.
        ObjectListView points = ((QuoteSeries) getStyle()).getPoints();
        for (int i = 0; i < points.size(); i++)
        {
            QuoteEntry key = (QuoteEntry) points.get(i);
            Security value = key.getValue();            
            // Each row gets its own BookedContract that combines its entry's security with the
            // shared month and year.
            BookedContract booked = new BookedContract(value, month, year);
            ProductRowPanel row = (ProductRowPanel) rows.get(i);
            if (row != null)
            {
                row.setQuote(booked);
            }
        }
    }

    /**
     * Passes the new book mode to every row, and each row forwards it to its DomPanel.
     */
    @Override
    public void onAggregationChanged(BookMode aggregationSelection)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            ProductRowPanel row = (ProductRowPanel) rows.get(i);
            row.setOptions(aggregationSelection);
        }
    }

    /**
     * Applies the color role to this panel through super, then to every row's DomPanel.
     */
    @Override
    public void setListener(ColorRole colorRole)
    {
        super.setListener(colorRole);
        for (int i = 0; i < (rows).size(); i++)
        {
            ProductRowPanel row = (ProductRowPanel) (rows).get(i);
            row.setColorRole(colorRole);
        }
    }

    /**
     * Package-level access so each ProductRowPanel can hand the builder to its OverviewPanel2.
     */
    final UdsBuilder getSource()
    {
        return source;
    }

    /**
     * Restyles the panel, then each row, then the volume and trade-date fields from the current
     * theme.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        if (rows != null)
            for (ProductRowPanel row : (Iterable<ProductRowPanel>) rows)
                row.refresh();

        volumeField.applyFonts(getTheme().getTheme());
        tradeDateField.applyStyle(getTheme().getTheme());
    }
}
