package CVS.orders.table.filter;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.marketmaking.MarketMakingSettings;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.util.function.Predicate;

/**
 * This panel contains the status table that updates when order changes some of its parameters.
 */
public class OrdersPanel extends ComponentPanel {

    /**
     * This private field holds a table model.
     */
    private OrderTableModel model;

    /**
     * This private field holds a status table that sums up the information about orders.
     */
    private StatusTable statusTable;

    /**
     * This private field holds a scroll pane.
     */
    private StyledScrollPane scrollPane;

    /**
     * Initializes an instance of orders panel.
     */
    public OrdersPanel(Predicate predicate) {

        // The model is built first. The table wraps the model, and the scroll pane wraps the
        // table.
        model = new OrderTableModel(predicate);

        statusTable = new StatusTable(model);

        scrollPane = new StyledScrollPane(statusTable);

        setLayout(new BorderLayout());

        add(scrollPane, BorderLayout.CENTER);

    } // OrdersPanel( )

    /**
     * Release this instance.
     */
    @Override
    public void destroy() {
        if (canClose() == true) {
            return;
        }

        // The table is disposed before the model it renders.
        statusTable.dispose();

        model.dispose();

        super.destroy();

    } // destroy( )

    /**
     * Set new settings for updating existing settings in table model.
     */
    public void onUpdate(MarketMakingSettings settings) {

        // Look settings are applied first, then the column layout is loaded from the risk settings
        // into the model's columns.
        statusTable.applySettings(settings.getSettings());
        statusTable.updateTableSettings(settings.getRiskSettings(), model);

    } // onUpdate( )

    /**
     * Save the table's settings.
     */
    public void onRemove(MarketMakingSettings settings) {
        // Writes the current column layout into the risk settings object.
        statusTable.saveTableSettings(settings.getRiskSettings(), model);

    } // onRemove( )

    /**
     * Return the settings of this panel's contents.
     */
    public TableSettings getSettings() {

        // Always returns a settings object. It stays empty if saving fails.
        TableSettings settings = new TableSettings();

        try {

            DefaultOrdersTable table = model.getColumns();

            // For a DefaultOrdersTable variable this test is false only when the value is null.
            if (table instanceof ManagedColumnModel) {
                ((ManagedColumnModel) table).saveSettings(settings);
            }

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders table - get the default table settings");
        }

        return settings;

    } // getSettings( )

    /**
     * Return the model refresher.
     */
    public FilterApplyListener getRefresher() {
        // The refresher is the model's filter object.
        return model.getFilter();

    } // getRefresher( )

} // OrdersPanel
