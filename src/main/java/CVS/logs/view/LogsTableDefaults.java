/*
 * Defines the seven log columns with localized headers (OT has none) and their starting widths:
 * 100 each, then OT fixed at 20 and not resizable, AC and DT 200, ACT 150 and MSG 500.
 */
package CVS.logs.view;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

public class LogsTableDefaults extends ManagedColumnModel {
    public LogsTableDefaults() {
        addNamedColumn("ST", Messages.getMessage("TableHeaders", "id_strategy"));
        addNamedColumn("AC", Messages.getMessage("TableHeaders", "id_account"));
        addNamedColumn("DT", Messages.getMessage("TableHeaders", "Date Time"));
        addNamedColumn("ORD", Messages.getMessage("TableHeaders", "id_order"));
        addNamedColumn("ACT", Messages.getMessage("TableHeaders", "id_action"));
        addNamedColumn("OT", "");
        addNamedColumn("MSG", Messages.getMessage("TableHeaders", "id_message"));

        for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).setWidth(100);
        }
        findColumn("OT").setMinWidth(20);
        findColumn("OT").setMaxWidth(20);
        findColumn("OT").setResizable(false);
        findColumn("AC").setWidth(200);
        findColumn("DT").setWidth(200);
        findColumn("ACT").setWidth(150);
        findColumn("MSG").setWidth(500);
    }

    @Override
    public void initialize() {
        // The base setup runs only once; repeat calls return at once.
        if (isInitialized())
            return;
        super.initialize();
    }
}
