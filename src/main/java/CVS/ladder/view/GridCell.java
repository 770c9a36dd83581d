/*
 * Column and row of one ladder cell, with -1 for both meaning no cell; the owner must be non-null.
 */
package CVS.ladder.view;

import java.util.Objects;

class GridCell
{
    int column;
    int row;

    GridCell(LadderInteraction owner, int column, int row)
    {
        Objects.requireNonNull(owner);
        this.column = column;
        this.row = row;
    }

    final void update(int c, int r)
    {
        if (this.column != c)
        {
            this.column = c;
        }
        if (this.row != r)
        {
            this.row = r;
        }
    }

    final void clear()
    {
        row = -1;
        column = -1;
    }
}
