/*
 * Builds the positions table for one product. A PositionModel store feeds both a row-label column
 * on the left and a RiskMatrixModel body inside a JScrollPane, with header and footer strips that
 * pair column labels with grid labels; the side, header and footer panels are handed the scroll
 * pane. setProduct reloads the store and resizes rows, onPositionChanged repaints body and footer,
 * applyTheme pushes new settings through every piece, and destroy tears them all down.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.DisposablePanel;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.ColumnSettings;
import CVS.look.settings2.LookSettings;
import CVS.q.v.positions.Position2;
import CVS.q.v.positions.ProductPositionManager;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class TableView extends DisposablePanel
{
    private PositionModel store;
    private TableModel2 tableModel;

    private TableHeader columnHeader;
    private TableFooter columnFooter;

    private RowModel rowModel;
    private TablePanel2 leftPanel;

    private GridModel gridModel;
    private HeaderPanel headerPanel;
    private FooterPanel footerPanel;
    private RiskMatrixModel riskModel;
    private TablePanel     body;

    private JScrollPane scrollPane;

    private HeaderPanel2 topPanel;
    private FooterPanel2 bottomPanel;

    // ----------------------------------------------------------------

    public TableView(ProductPositionManager positions, ColumnSettings colSettings, LookSettings       theme)
    {
        // Models are created before the panels that read them; riskModel needs both gridModel and
        // store.
        this.store       = new PositionModel(positions);
        this.tableModel  = new TableModel2(colSettings, theme);

        this.columnHeader = new TableHeader(tableModel, theme);
        this.columnFooter = new TableFooter(tableModel, theme);

        this.rowModel     = new RowModel(tableModel, store);
        this.gridModel    = new GridModel(colSettings, theme);
        this.riskModel    = new RiskMatrixModel(gridModel, store, theme);

        this.headerPanel  = new HeaderPanel(gridModel, theme);
        this.footerPanel  = new FooterPanel(riskModel, theme);
        this.body         = new TablePanel(riskModel, theme);

        this.scrollPane   = new JScrollPane(body);

        // Each scroll-arrow step moves 20 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.setBorder( BorderFactory.createLineBorder( theme.getColor(ColorKey.TABLE_GRID) ) );

        this.leftPanel    = new TablePanel2 (rowModel, theme, scrollPane);

        this.topPanel     = new HeaderPanel2(columnHeader, headerPanel, theme, scrollPane);
        this.bottomPanel  = new FooterPanel2(columnFooter, footerPanel, theme, scrollPane);

        setLayout( new BorderLayout() );

        add(leftPanel , BorderLayout.WEST  );
        add(topPanel  , BorderLayout.NORTH );
        add(bottomPanel,BorderLayout.SOUTH );
        add(scrollPane, BorderLayout.CENTER);
    }

    // ----------------------------------------------------------------

    public void destroy()
    {
        // Same guard as TablePanel.destroy: canClose() true skips teardown.
        if ( canClose() )
            return;

        // Views are destroyed before the models they read, and the store is released last because
        // rowModel and riskModel read it.
        topPanel.destroy();
        bottomPanel.destroy();

        body.destroy();
        headerPanel.destroy();
        footerPanel.destroy();
        riskModel.release();

        gridModel.release();
        leftPanel.destroy();
        rowModel.release();

        columnHeader.destroy();
        columnFooter.destroy();
        tableModel.release();

        this.store.release();

        super.destroy();
    }
    
    // ----------------------------------------------------------------

    public void setProduct(ProductPositionManager    manager)
    {
        // After the reload the row labels refresh and the body height follows the new row count;
        // the body width is left as it was.
        this.store.reload(manager);

        leftPanel.refresh();
        body.updateRowHeight();
    }

    // ----------------------------------------------------------------

    public void onPositionChanged(Position2    netPosition)
    {
        this.store.notifyPositionChanged(netPosition);

        // Only body and footer are repainted; headers and row labels stay as they are.
        body      .repaint();
        footerPanel.repaint();
    }

    // ----------------------------------------------------------------

    public void applyTheme(ColumnSettings columnSettings, LookSettings lookSettings)
    {
             // Each model is restyled before the views that read it: tableModel before the column
             // header and footer, gridModel before riskModel and the grid panels. topPanel
             // relayouts last, after both strips have the new settings.
             tableModel.applyStyle(columnSettings, lookSettings);

            columnHeader.applyStyle(lookSettings);
            columnFooter.applyStyle(lookSettings);

             leftPanel.applyStyle(lookSettings);

             gridModel.rebuildColumns(columnSettings, lookSettings);
            riskModel.setSettings(lookSettings);

            headerPanel.applyStyle(lookSettings);
            footerPanel.applyStyle(lookSettings);

             body.applyStyle(lookSettings);

             // The border is rebuilt so it takes the new grid colour.
             scrollPane.setBorder( BorderFactory.createLineBorder( lookSettings.getColor(ColorKey.TABLE_GRID) ) );

           bottomPanel.applySettings(lookSettings);
           topPanel.applySettings(lookSettings);

           topPanel.relayout();
    }

    // ----------------------------------------------------------------
}
