/*
 * Defines the seven position table columns, each using the same string as identifier and header,
 * and sets their preferred widths. Every column gets 60, then Instrument and Fill Time get 120 and
 * Last Tick gets 40.
 */
package CVS.openpositions;

import CVS.ComponentsV2.model.ManagedColumnModel;

import javax.swing.table.TableColumn;

class PositionsColumnModel extends ManagedColumnModel {

    PositionsColumnModel() {
        addNamedColumn("Grouping", "Grouping");
        addNamedColumn("Instrument", "Instrument");
        addNamedColumn("Open/Close", "Open/Close");
        addNamedColumn("Net Pos", "Net Pos");
        addNamedColumn("Avg Price", "Avg Price");
        addNamedColumn("Last Tick", "Last Tick");
        addNamedColumn("Fill Time", "Fill Time");

        for (int i = 0, is = getColumnCount(); i < is; ++i) {
            this.getColumn(i).setPreferredWidth(60);
        }

        findColumn("Instrument").setPreferredWidth(120);
        findColumn("Fill Time").setPreferredWidth(120);
        findColumn("Last Tick").setPreferredWidth(40);
    }

    /**
     * Returns the identifier string that other classes use to look up cell values and renderers,
     * or null when getColumn returns null.
     */
    public String columnIdAt(int c) {
        TableColumn c0 = getColumn(c);
        if (c0 != null) {
            return (String) c0.getIdentifier();
        }
        else {
            return null;
        }
    }
}
