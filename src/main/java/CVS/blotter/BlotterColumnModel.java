/*
 * Defines the blotter's eight columns in display order. Each column is keyed by a fixed identifier
 * and takes its header text from the "TableHeaders" message group.
 */
package CVS.blotter;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

class BlotterColumnModel extends ManagedColumnModel {

    public BlotterColumnModel() { 
        super();

        // These identifiers must match the strings compared in TradeBlotterModel.getValueAt. A
        // column whose identifier matches none of them shows null there.
        addNamedColumn("Symbol", Messages.getMessage("TableHeaders", "id_contract"));
        addNamedColumn("Last Trade", Messages.getMessage("TableHeaders", "id_last"));
        addNamedColumn("Size", Messages.getMessage("TableHeaders", "id_last_size"));
        addNamedColumn("Net Change", Messages.getMessage("TableHeaders", "id_net_change"));
        addNamedColumn("Net Change Perc", Messages.getMessage("TableHeaders","id_nc_percent"));
        addNamedColumn("Timestamp", Messages.getMessage("TableHeaders", "id_timestamp"));
        addNamedColumn("Icon", Messages.getMessage("TableHeaders","id_nc_direction"));
        addNamedColumn("Description", Messages.getMessage("TableHeaders","id_contract_description"));   
    }
}
