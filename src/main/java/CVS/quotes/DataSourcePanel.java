/*
 * Builds the editor panel for data-source settings: three DataSourceTable views for contracts,
 * data sets and exchanges, each with its own model and header, plus a legend and help text. The
 * panel works on a copy of the given settings. The constructor fills every model from that copy,
 * and getSettings writes the cells back into it before returning it. All three tables share one
 * EntryIndex. destroy tears down headers, views and models, then releases the shared index and the
 * copy.
 */
package CVS.quotes;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.contract.TradingMode;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class DataSourcePanel extends ComponentPanel {

    /**
     * Sentinel combo items. The renderer and combo box compare against these exact instances, so
     * they must stay single shared objects.
     */
    static final DataSourceAction ADD = new DataSourceAction("Add");
    static final DataSourceAction REMOVE = new DataSourceAction("Remove");
    static final DataSourceAction VIEW = new DataSourceAction("View");

    DataSourceModel contractTable;
    StockTableModel dataSetTable;
    IndicesQuoteSet exchangeTable;
    DataSourceTable contractView;
    DataSourceTable dataSetView;
    DataSourceTable exchangeView;

    private DataSourceSettings settings;
    private EntryIndex sharedState;
    private LegendPanel legend;
    private DerivativesHeaderPanel contractHeader;
    private HeaderPanel dataSetHeader;
    private IndicesHeaderPanel exchangeHeader;

    public DataSourcePanel(DataSourceSettings source) {
        super();
        // Cloning keeps edits off the caller's object; a null source starts from empty settings.
        settings = source == null ? new DataSourceSettings() : (DataSourceSettings) source.clone();

        // A single EntryIndex is passed to all three tables so they work on shared state.
        sharedState = new EntryIndex(this);

        contractTable = new DataSourceModel(this);
        contractView = new DataSourceTable(this, contractTable, sharedState);
        contractHeader = new DerivativesHeaderPanel(this, contractView.getColumnModel());

        dataSetTable = new StockTableModel(this);
        dataSetView = new DataSourceTable(this, dataSetTable, sharedState);
        dataSetHeader = new HeaderPanel(this, dataSetView.getColumnModel());

        exchangeTable = new IndicesQuoteSet(this);
        exchangeView = new DataSourceTable(this, exchangeTable, sharedState);
        exchangeHeader = new IndicesHeaderPanel(this, exchangeView.getColumnModel());

        // The legend swatches take the contract view's colors for the three trading modes, so they
        // match what the tables paint.
        legend = new LegendPanel(this, contractView.getTypeColor(TradingMode.PIT_TRADED), contractView.getTypeColor(TradingMode.ELECTRONIC), contractView
                .getTypeColor(TradingMode.CONTINUOUS));
        buildLayout();

        // Cells are filled from the working settings, which are never null.
        contractTable.fillCells(settings);
        dataSetTable.fillCells(settings);
        exchangeTable.fillCells(settings);
    }

    @Override
    public void destroy() {
        // If canClose returns true, nothing is torn down. Otherwise each header and view goes
        // before its model, and the shared index and settings copy are released last.
        if (canClose()) return;
        dataSetHeader.destroy();
        dataSetView.dispose();
        dataSetTable.releaseAll();
        exchangeHeader.destroy();
        exchangeView.dispose();
        exchangeTable.releaseAll();
        contractHeader.destroy();
        legend.destroy();
        contractView.dispose();
        contractTable.releaseAll();
        sharedState.release();
        settings.release();
        super.destroy();
    }

    public DataSourceSettings getSettings() {
        // Every call writes the cells into the same settings object, so the returned reference
        // also changes on later calls.
        contractTable.collectCells(settings);
        dataSetTable.collectCells(settings);
        exchangeTable.collectCells(settings);
        return settings;
    }

    private void buildLayout() {
        setLayout(new BorderLayout(5, 15));

        StyledTextPanel text = new StyledTextPanel();
        text.startBlock((byte) 1);
        text.appendText(Messages.getMessage("General", "id_quotes_data_source_message"));
        InfoPanel2 help = new InfoPanel2(text);

        // None of the three scroll panes shows a horizontal scroll bar; vertical bars appear only
        // when needed.
        JScrollPane commodities = new JScrollPane(contractView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentPanel pitTraded = new ComponentPanel();
        pitTraded.setLayout(new BorderLayout());
        pitTraded.add(contractHeader, BorderLayout.NORTH);
        pitTraded.add(commodities, BorderLayout.CENTER);

        JScrollPane quotes = new JScrollPane(exchangeView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentPanel exchange = new ComponentPanel();
        exchange.setLayout(new BorderLayout());
        exchange.add(exchangeHeader, BorderLayout.NORTH);
        exchange.add(quotes, BorderLayout.CENTER);

        JScrollPane bottom = new JScrollPane(dataSetView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentPanel electronic = new ComponentPanel();
        electronic.setLayout(new BorderLayout());
        electronic.add(dataSetHeader, BorderLayout.NORTH);
        electronic.add(bottom, BorderLayout.CENTER);

        int fontSizeHack = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        // With a default plain font above 31 points, the data-set panel is widened to the exchange
        // panel's preferred width plus 200; for example, 300 gives 500.
        if (fontSizeHack > 31) {
            electronic.setWidth2(exchange.getPreferredSize().width + 200);
        }

        ComponentPanel southPanel = new ComponentPanel();
        ComponentPanel legendHolder = new ComponentPanel();
        legendHolder.setLayout(new BorderLayout());
        legendHolder.add(legend, BorderLayout.NORTH);

        // Left to right the south row holds the legend, glue, the exchange table and the data-set
        // table; the glue pushes both tables to the right edge.
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        southPanel.add(legendHolder);
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(exchange);
        southPanel.add(electronic);
        // The south row's height is the exchange table's height plus both header heights plus 2;
        // for example, 120 + 30 + 20 gives 172.
        southPanel.setHeight2((int) (exchangeView.getPreferredSize().height + exchangeHeader.getPreferredSize().getHeight() + exchangeView
                .getTableHeader().getPreferredSize().height) + 2);

        add(help, BorderLayout.NORTH);
        add(pitTraded, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

}
