/*
 * Column widths, gaps, padding and counts that GridPopup.rebuildLayout computes and its paint
 * reads, both under a lock on this object.
 */
package CVS.H.chart.overlay;

import java.util.Objects;

class GridLayout2
{
    int padding;
    int columnGap;
    int rowGap;
    
    int columnCount;
    int rowCount;
    
    int rowHeight;
    int[] columnWidths;

    GridLayout2(GridPopup outer)
    {
        Objects.requireNonNull(outer);
    }
    
}
