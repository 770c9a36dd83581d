/*
 * Wraps the log table in a scroll pane and routes settings to it: an OrderTableModel built from
 * the given predicate feeds a LogsTable, which sits in the centre of the panel. Theme and column
 * layout come from MarketMakingSettings through applySettings and go back through saveSettings.
 */
package CVS.logs.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.marketmaking.MarketMakingSettings;
import CVS.util.ErrorReporter;
import CVS.G.filter.manager.FilterApplyListener;

import java.awt.BorderLayout;
import java.util.function.Predicate;

public class LogsPanel extends ComponentPanel {
    private OrderTableModel model;

    private LogsTable table;

    private StyledScrollPane scrollPane;

    public LogsPanel(Predicate predicate) {
        super();

        model = new OrderTableModel(predicate);
        table = new LogsTable(model);
        scrollPane = new StyledScrollPane(table);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void destroy() {
        if (canClose())
            return;
        // The table is disposed before the model it displays is released.
        table.dispose();
        model.release();
        super.destroy();
    }

    public void applySettings(MarketMakingSettings settings) {
        table.applyTheme(settings.getSettings());
        table.applyTableSettings(settings.getOrderSettings(), model);
    }

    public void saveSettings(MarketMakingSettings settings) {
        table.saveTableSettings(settings.getOrderSettings(), model);
    }

    public TableSettings getDefaultTableSettings() {
        // A fresh settings object is filled from the current column model; if that fails, the
        // caller still gets the empty object rather than null.
        TableSettings settings = new TableSettings();
        try {
            LogsTableDefaults columns = model.getColumns();
            if (columns instanceof ManagedColumnModel) {
                ((ManagedColumnModel)columns).saveSettings(settings);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table - get the default table settings");
        }
        return settings;
    }

    public FilterApplyListener getListener() {
        return model.getFilterModel();
    }
}
