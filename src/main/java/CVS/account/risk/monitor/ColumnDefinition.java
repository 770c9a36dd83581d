/*
 * Pairs a deviation column id with its TickOffset for AccountColumnModel's columnDefs array; it
 * has no setters.
 */
package CVS.account.risk.monitor;

import CVS.i18n.Messages;
import CVS.volatility.TickOffset;

import java.util.Objects;

/**
 * Used to store a plus/minus deviation column in the column model.
 */
public class ColumnDefinition {
    private String columnId;
    private String title;
    private TickOffset deviation;


    /**
     * Throws NullPointerException for a null parent; the parent is not stored.
     */
    ColumnDefinition(AccountColumnModel parent, String id, String name, TickOffset deviationParameter) {
        Objects.requireNonNull(parent);
        columnId = id;
        title = name;
        deviation = deviationParameter;
    }


    public String getColumnId() {
        return columnId;
    }


    /**
     * The title comes from the TableHeaders bundle keyed by the column id.
     */
    public String getTitle() {
        return Messages.getMessage("TableHeaders", columnId);
    }


    public TickOffset getDeviation() {
        return deviation;
    }
}
