/*
 * Holds one table row: its position category, its contract and the display label that RowModel
 * builds.
 */
package CVS.q.v.table;

import CVS.contract.Contract;
import CVS.pricing.columns.PositionType;

import java.util.Objects;

class Row2 {

    public PositionType info;
    public Contract instrument;
    public String label;

    /**
     * creates a new row
     */
    Row2(RowModel model){
        Objects.requireNonNull(model);
    }

}
