/*
 * Lets the filter manager read cell values by handing each row and column name to the panel's
 * lookupValue, so subclasses decide what each cell yields.
 */
package CVS.alarms;

import java.util.Objects;

import CVS.G.filter.manager.ValueExtractor;

class CellValueAdapter
implements ValueExtractor {
    
    final AlarmTablePanel2 panel;
    
    CellValueAdapter(AlarmTablePanel2 panel) {
        this.panel = Objects.requireNonNull(panel);
        
    }
    
    @Override
    public Object extract(Object row, String colName) {
        return panel.lookupValue(row, colName);
    }
    
}
