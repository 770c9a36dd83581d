/*
 * Shows six pack and six bundle strategies for the selected futures security, each in its own
 * StrategyRowPanel with an overview table, a depth panel and a chart. The constructor builds the
 * header and a two-column body, then starts PacksRefreshThread. That thread calls
 * refreshStrategies, which finds the first quarterly contract among the trading months and derives
 * the pack and bundle strategy names from it. Book-mode changes from the AggregationPanel and
 * color-role changes are forwarded to every row, and dispose tears the rows down before the header
 * parts.
 */
package CVS.contractview;

import CVS.AppVersion;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.quotes.BookMode;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class PacksAndBundlesPanel extends ThemedPanel implements AggregationListener {
    private TradeDateLabel tradeDateField;
    private ContractHeaderPanel symbolField;
    private AggregationPanel bookSelector;
    /**
     * Index i here labels strategy row i, while index i of bundleNames labels row packNames.length
     * + i.
     */
    private final String[] packNames = {"White", "Red", "Green", "Blue", "Gold", "Purple"};
    private final String[] bundleNames = {"2-Year", "3-Year", "4-Year", "5-Year", "6-Year", "7-Year"};
    private ObjectList strategyRows;

    public PacksAndBundlesPanel(ViewContext viewContext, SelectionItem selection, ColorRole colorRole) {
        super(viewContext, selection, colorRole);
        this.tradeDateField = new TradeDateLabel(viewContext.getTheme());
        this.symbolField = new ContractHeaderPanel(viewContext.getTheme(), HeaderMode.SYMBOL);
        this.bookSelector = new AggregationPanel();
        this.bookSelector.addListener(this);
        // 6 packs plus 6 bundles gives 12 rows, created before the layout so buildBody can place
        // them.
        int count = this.packNames.length + this.bundleNames.length;
        this.strategyRows = new ObjectList(count);
        for (int i = 0; i < count; ++i) {
            StrategyRowPanel row = new StrategyRowPanel(this, viewContext, colorRole);
            this.strategyRows.add(row);
        }
        ComponentPanel headerPanel = new ComponentPanel();
        this.buildHeader(headerPanel);
        ComponentPanel viewPanel = new ComponentPanel();
        this.buildBody(viewPanel);
        this.setLayout(new BorderLayout());
        this.add(headerPanel, "North");
        this.add(viewPanel, "Center");
        // Started last, after every row and header component exists, since refreshStrategies
        // writes into the rows and symbolField.
        new PacksRefreshThread(this, "DS-PnB").start();
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        // Each row disposes its table, depth and chart panels before the list itself is released.
        for (int i = 0; i < this.strategyRows.size(); ++i) {
            StrategyRowPanel row = (StrategyRowPanel)this.strategyRows.get(i);
            row.dispose();
        }
        this.strategyRows.release();
        // The listener is removed before the selector is disposed, so this panel stops receiving
        // its mode events first.
        this.bookSelector.removeListener(this);
        this.bookSelector.dispose();
        this.symbolField.dispose();
        this.tradeDateField.unsubscribeAll();
        super.dispose();
    }

    private void buildHeader(ComponentPanel header) {
        SelectionItem selection = this.getStyle();
        LookSettings look = this.getTheme().getTheme();
        AutoSizeLabel title = new AutoSizeLabel(selection.getName());
        title.setFont(look.getFont(ThemeFont.HEADER_TITLE));
        title.setForeground(look.getColor(ThemeColor.HEADER_TITLE));
        this.registerComponent(title, ThemeRole.HEADER_TITLE);
        AutoSizeLabel tradeDateCaption = new AutoSizeLabel("Trade Date:");
        tradeDateCaption.setFont(look.getFont(ThemeFont.HEADER_LABELS));
        tradeDateCaption.setForeground(look.getColor(ThemeColor.HEADER_LABELS));
        this.registerComponent(tradeDateCaption, ThemeRole.HEADER_LABEL);
        ComponentPanel dateBlock = new ComponentPanel();
        // Two rows and one column: the caption sits above the trade date.
        dateBlock.setLayout(new GridLayout(2, 1));
        dateBlock.add(tradeDateCaption);
        dateBlock.add(this.tradeDateField);
        dateBlock.setOpaque(false);
        ComponentPanel symbolRow = new ComponentPanel();
        symbolRow.setLayout(new BoxLayout(symbolRow, BoxLayout.X_AXIS));
        symbolRow.add(this.symbolField);
        symbolRow.add(Box.createHorizontalGlue());
        symbolRow.add(dateBlock);
        symbolRow.setOpaque(false);
        // The symbol row gets a width of 1050 through setWidth2, and the trailing glue in wrapper
        // takes any extra space.
        symbolRow.setWidth2(1050);
        ComponentPanel wrapper = new ComponentPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.add(symbolRow);
        wrapper.add(Box.createHorizontalGlue());
        wrapper.setOpaque(false);
        header.setLayout(new BorderLayout(5, 5));
        header.add(title, "North");
        header.add(wrapper, "Center");
        header.setBackground(look.getColor(ThemeColor.HEADER_BG));
        header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.registerComponent(header, ThemeRole.HEADER_PANEL);
    }

    /**
     * Builds the label strip, 25 high, above a column. A null bookSelector leaves the selector
     * out, which is how the right column gets labels without a second selector.
     */
    private ComponentPanel buildTitleRow(LookSettings look, AggregationPanel bookSelector) {
        AutoSizeLabel title = new AutoSizeLabel("Contract Overview");
        title.setForeground(look.getColor(ThemeColor.VIEW_LABELS));
        title.setFont(look.getFont(ThemeFont.VIEW_LABELS));
        title.setFixedWidth(150);
        this.registerComponent(title, ThemeRole.VIEW_LABEL);
        ComponentPanel labels = new ComponentPanel();
        labels.setOpaque(false);
        labels.setLayout(new BoxLayout(labels, BoxLayout.X_AXIS));
        // When the product type equals 19, the strip reads "Outrights" and never shows the
        // selector; otherwise it reads "Books", followed by the selector when one is given.
        if (AppVersion.getProductType() == 19) {
            AutoSizeLabel outrights = new AutoSizeLabel("Outrights");
            outrights.setForeground(look.getColor(ThemeColor.VIEW_LABELS));
            outrights.setFont(look.getFont(ThemeFont.VIEW_LABELS));
            this.registerComponent(outrights, ThemeRole.VIEW_LABEL);
            labels.add(outrights);
            labels.add(Box.createHorizontalGlue());
        } else {
            AutoSizeLabel books = new AutoSizeLabel("Books");
            books.setForeground(look.getColor(ThemeColor.VIEW_LABELS));
            books.setFont(look.getFont(ThemeFont.VIEW_LABELS));
            this.registerComponent(books, ThemeRole.VIEW_LABEL);
            labels.add(books);
            if (bookSelector != null) {
                bookSelector.setFont(look.getFont(ThemeFont.VIEW_LABELS));
                this.registerComponent(bookSelector, ThemeRole.VIEW_LABEL);
                labels.add(Box.createHorizontalStrut(10));
                labels.add(bookSelector);
            }
            labels.add(Box.createHorizontalGlue());
        }
        ComponentPanel row = new ComponentPanel();
        row.setOpaque(false);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(title);
        row.add(Box.createHorizontalStrut(10));
        row.add(labels);
        row.add(Box.createHorizontalGlue());
        row.setHeight2(25);
        return row;
    }

    private void buildBody(ComponentPanel body) {
        LookSettings look = this.getTheme().getTheme();
        ComponentPanel leftColumn = new ComponentPanel();
        leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
        leftColumn.setOpaque(false);
        leftColumn.add(this.buildTitleRow(look, this.bookSelector));
        ComponentPanel rightColumn = new ComponentPanel();
        rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
        rightColumn.setOpaque(false);
        // With the 12 rows built in the constructor, the right column gets its own title row; the
        // 25-high strut in the other branch matches the title row height.
        if (this.strategyRows.size() > 1) {
            rightColumn.add(this.buildTitleRow(look, null));
        } else {
            rightColumn.add(Box.createVerticalStrut(25));
        }
        ComponentPanel leftWrap = new ComponentPanel();
        leftWrap.setLayout(new BorderLayout());
        leftWrap.add(leftColumn, "North");
        leftWrap.setOpaque(false);
        ComponentPanel rightWrap = new ComponentPanel();
        rightWrap.setLayout(new BorderLayout());
        rightWrap.add(rightColumn, "North");
        rightWrap.setOpaque(false);
        ComponentPanel columns = new ComponentPanel();
        // Two equal-width columns 40 apart; the body puts them West, so they keep their preferred
        // width instead of stretching.
        columns.setLayout(new GridLayout(1, 2, 40, 0));
        columns.add(leftWrap);
        columns.add(rightWrap);
        columns.setOpaque(false);
        body.setLayout(new BorderLayout(10, 10));
        body.add(new ToolsBarSeparator(Orientation.HORIZONTAL), "North");
        body.add(columns, "West");
        body.setBackground(look.getColor(ThemeColor.VIEW_BG));
        body.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.registerComponent(body, ThemeRole.VIEW_PANEL);
        int packCount = this.packNames.length;
        // Packs fill the left column as rows 0 to 5, with 20 above the first row and 40 between
        // rows; the bundles in the right column start from row packCount with the same spacing.
        for (int i = 0; i < packCount; ++i) {
            StrategyRowPanel row = (StrategyRowPanel)this.strategyRows.get(i);
            leftColumn.add(Box.createVerticalStrut(i == 0 ? 20 : 40));
            leftColumn.add(row);
        }
        leftColumn.add(Box.createVerticalGlue());
        for (int i = packCount; i < this.strategyRows.size(); ++i) {
            StrategyRowPanel row = (StrategyRowPanel)this.strategyRows.get(i);
            rightColumn.add(Box.createVerticalStrut(i == packCount ? 20 : 40));
            rightColumn.add(row);
        }
        rightColumn.add(Box.createVerticalGlue());
    }

    /**
     * Runs from PacksRefreshThread. Returns without touching the rows when the selection has no
     * source security, when the trading months are null, or when none of the months has code H, M,
     * U or Z.
     */
    final void refreshStrategies() {
        Security security = this.getStyle().getSource();
        if (security == null) {
            return;
        }
        this.symbolField.updateContract(security);
        ObjectListView chain = ServiceLocator.getInstance().getContractsHandler().getTradingMonths(security, true);
        if (chain == null) {
            return;
        }
        // the first quarterly contract (H, M, U or Z) anchors the packs and bundles
        Contract contract = null;
        for (int i = 0; i < chain.size(); ++i) {
            Contract contract1 = (Contract)chain.get(i);
            String code = contract1.getPricing().getCode();
            if (!code.equals("H") && !code.equals("M") && !code.equals("U") && !code.equals("Z")) continue;
            contract = contract1;
            break;
        }
        if (contract == null) {
            return;
        }
        FutureMonthCode monthCode = contract.getPricing();
        YearCode yearCode = contract.getSettings();
        int packCount = this.packNames.length;
        // Pack i joins the base name, the month code and the two-digit year plus i, then
        // ":1Y[PK]". Example: month code M, a year remainder of 5 and i of 2 give a name ending
        // "M7:1Y[PK]", labeled "Green M7".
        for (int i = 0; i < packCount; ++i) {
            StringBuilder sb = StringBuilderPool.borrow();
            StringBuilder label = StringBuilderPool.borrow();
            try {
                sb.append(security.getBaseName());
                sb.append(monthCode.getCode());
                sb.append(yearCode.getYear() % 100 + i);
                sb.append(":1Y[PK]");
                Strategy strategy = Strategies.parseGui(sb.toString());
                // A name that does not parse leaves that row's previous strategy in place.
                if (strategy == null) continue;
                label.append(this.packNames[i]);
                label.append(' ');
                label.append(monthCode.getCode());
                label.append(yearCode.getYear() % 100 + i);
                ((StrategyRowPanel)this.strategyRows.get(i)).setStrategy(label.toString(), strategy);
            }
            catch (Throwable e) {
                // The failure is reported and the loop moves on, so one bad entry does not stop
                // the others.
                ErrorReporter.report(e, this.getClass(), "build pack strategies for " + security);
            }
            StringBuilderPool.recycle(label);
            StringBuilderPool.recycle(sb);
        }
        int bundleCount = this.bundleNames.length;
        // Bundle i is the anchor contract's name, ":", then i + 2 and "Y[FB]", so i = 0 gives
        // ":2Y[FB]" for "2-Year" and i = 5 gives ":7Y[FB]" for "7-Year". Every bundle label
        // carries the anchor month and year with no offset.
        for (int i = 0; i < bundleCount; ++i) {
            StringBuilder sb = StringBuilderPool.borrow();
            StringBuilder label = StringBuilderPool.borrow();
            try {
                sb.append(contract.getName());
                sb.append(':');
                sb.append(i + 2);
                sb.append("Y[FB]");
                Strategy strategy = Strategies.parseGui(sb.toString());
                if (strategy == null) continue;
                label.append(this.bundleNames[i]);
                label.append(' ');
                label.append(monthCode.getCode());
                label.append(yearCode.getYear() % 100);
                ((StrategyRowPanel)this.strategyRows.get(packCount + i)).setStrategy(label.toString(), strategy);
            }
            catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "build bundle strategies for " + security);
            }
            StringBuilderPool.recycle(label);
            StringBuilderPool.recycle(sb);
        }
    }

    @Override
    public void onAggregationChanged(BookMode mode) {
        // Each row passes the new book mode to its depth panel.
        for (int i = 0; i < this.strategyRows.size(); ++i) {
            StrategyRowPanel row = (StrategyRowPanel)this.strategyRows.get(i);
            row.onUpdate(mode);
        }
    }

    @Override
    public void setListener(ColorRole role) {
        // super.setListener runs first; then each row's depth panel takes the role as its price
        // source.
        super.setListener(role);
        for (int i = 0; i < this.strategyRows.size(); ++i) {
            StrategyRowPanel row = (StrategyRowPanel)this.strategyRows.get(i);
            row.applyContext(role);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Rows are refreshed only when the list is set; the header fields then take the current
        // theme's fonts and style.
        if (this.strategyRows != null) {
            for (StrategyRowPanel row : (Iterable<StrategyRowPanel>)this.strategyRows) {
                row.refresh();
            }
        }
        this.symbolField.applyFonts(this.getTheme().getTheme());
        this.tradeDateField.applyStyle(this.getTheme().getTheme());
    }
}
