/*
 * Replaces the default table painting for a QuoteTable so that rows the table reports as special
 * are drawn as one cell spanning the full width. paint works out which rows and columns the clip
 * touches, then draws grid lines over that range, then cells. A column being dragged in the header
 * is skipped during the cell pass and painted last, shifted by the drag distance. paintCell either
 * places the active editor or stamps a renderer through the inherited rendererPane. Throwables
 * raised while painting are reported, not thrown out of paint.
 */
package CVS.quotes.monitor;

import CVS.util.ErrorDestination;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GridTableUI extends BasicTableUI {

    /**
     * Same object as the inherited table field, kept with its QuoteTable type for
     * getCellRectNoClip and isSpecialRow.
     */
    private QuoteTable model; // model is just another name for table

    public GridTableUI( QuoteTable model ) {
        super();
        this.model = model;
    }

    /**
     * After this, paintDraggedColumn and the editing branch of paintCell cannot run, since both
     * dereference model.
     */
    public void clearModel() {
        model = null;
    }

    /**
     * Paints grid lines and then cells, limited to the rows and columns inside the clip.
     */
    public void paint( Graphics g, JComponent c ) {
        try {
            Rectangle clip = g.getClipBounds();
            Point cliplo = clip.getLocation();
            // Bottom-right pixel inside the clip. Example: a clip at (0,0) of 100x40 with 20-pixel
            // rows gives (99,39), so lastRow is 1.
            Point cliphi = new Point( clip.x + clip.width - 1 , clip.y + clip.height - 1 );
            int firstRow  = table.rowAtPoint( cliplo );
            int lastRow = table.rowAtPoint( cliphi );
            if ( lastRow == -1 ) { // clip may extend beyond the last row
                lastRow = table.getRowCount() -1 ;
            }
            int firstCol = table.columnAtPoint( cliplo );
            // A clip that starts outside any column yields -1; clamping to 0 keeps the column
            // loops in range.
            if ( firstCol < 0 ) {
                firstCol = 0;
            }
            int lastCol = table.columnAtPoint( cliphi );
            if ( lastCol == -1 ) {
                lastCol = table.getColumnCount() - 1;
            }
            // Lines are drawn first, and cells are painted with widths reduced by the column
            // margin, so the right-hand lines in the margin stay visible.
            paintGridLines( g, c, firstRow, lastRow, firstCol, lastCol );
            paintCells( g, c, firstRow, lastRow, firstCol, lastCol );
        } catch( Throwable t ) {
            ErrorReporter.report( t, this.getClass() , "QM: paint table" );
        }
    }

    private void paintCells( Graphics g, JComponent c, int firstRow, int lastRow, int firstCol, int lastCol ) {
        JTableHeader header = table.getTableHeader();
        TableColumn draggedColumn = ( header == null ) ? null : header.getDraggedColumn();
        TableColumnModel cm = table.getColumnModel();
        int columnMargin = cm.getColumnMargin();
        // Each row starts from its first visible column and walks right, moving x by the full
        // column width while painting only width minus margin. Example: width 80 and margin 1
        // paint 79 pixels, and the next cell starts 80 further on.
        for ( int row = firstRow; row <= lastRow; row++ ) {
            Rectangle cellRect = table.getCellRect( row, firstCol, false );
            // A special row is painted once, as column 0 stretched from x=0 across the whole
            // table, and its per-column cells are skipped.
            if ( ((QuoteTable) c).isSpecialRow( row ) ) {
                cellRect.x = 0;
                cellRect.width = table.getWidth() - columnMargin;
                paintCell( g, cellRect, row, 0 );
                continue;
            }
            for ( int column = firstCol; column <= lastCol; column++ ) {
                try {
                    TableColumn aColumn = cm.getColumn( column );
                    int columnWidth = aColumn.getWidth();
                    cellRect.width = columnWidth - columnMargin;
                    // Don't paint due to dragging ,
                    // just update the clip rect
                    if ( aColumn != draggedColumn && row > -1) {
                        paintCell( g, cellRect, row, column );
                    }
                    cellRect.x += columnWidth;
                } catch ( ArrayIndexOutOfBoundsException aix ) {
                    // A column index outside the model is reported locally and the row goes on
                    // with the next column; x is not advanced for that column.
                    ErrorReporter.report( aix , this.getClass() , "invalid column in QM" , false , ErrorDestination.LOCAL );
                }
            }
        }
        // Painting the dragged column after all rows puts it on top of the cells it slides over.
        if ( draggedColumn !=  null ) {
            paintDraggedColumn( g, firstRow, lastRow, draggedColumn, header.getDraggedDistance() );
        }
    }

    private void paintGridLines( Graphics g, JComponent c, int firstRow, int lastRow, int firstCol, int lastCol ) {
        try {
            int columnWidth;
            TableColumnModel cm = table.getColumnModel();
            int columnMargin = cm.getColumnMargin();
            g.setColor( table.getGridColor() );
            // Only the bottom and right edges of each cell are drawn, at y1+h and x1+w, which fall
            // in the spacing; the top and left edges come from the neighbouring cells.
            for ( int row=firstRow; row<=lastRow; row++ ) {
                Rectangle cellRect = table.getCellRect( row, firstCol, false );
                if ( ((QuoteTable) c).isSpecialRow( row ) ) {
                    cellRect.x = 0;
                    cellRect.width = table.getWidth() - columnMargin;
                    // cellRect is never updated for special row
                    int x1 = (int) cellRect.getX();
                    int y1 = (int) cellRect.getY();
                    int w = (int) cellRect.getWidth(); // Not same as getWidth()!
                    int h = (int) cellRect.getHeight();
                    g.drawLine( x1, y1 + h, x1 + w, y1 + h );
                    g.drawLine( x1 + w, y1, x1 + w, y1 + h );
                } else {
                    for ( int column=firstCol; column<=lastCol; column++ ) {
                        columnWidth = cm.getColumn(column).getWidth();
                        cellRect.width = columnWidth - columnMargin;
                        int x1 = (int) cellRect.getX();
                        int y1 = (int) cellRect.getY();
                        int w = (int) cellRect.getWidth(); // Not same as getWidth()!
                        int h = (int) cellRect.getHeight();
                        g.drawLine(x1, y1 + h, x1 + w, y1 + h);
                        g.drawLine(x1 + w, y1, x1 + w, y1 + h);
                        cellRect.x += columnWidth;
                    }
                }
            }
        } catch ( ArrayIndexOutOfBoundsException ex ) {
            // ignored
        } catch ( Throwable e ) {
            ErrorReporter.report( e, this.getClass() );
        }

    }

    private void paintDraggedColumn(Graphics g, int rMin, int rMax, TableColumn draggedColumn, int distance ) {
        int draggedColumnIndex = columnIndexOf( draggedColumn );
        // Fill the place of the moving column with the parent background.
        Rectangle r = model.getCellRectNoClip( rMin, draggedColumnIndex );
        Rectangle s = model.getCellRectNoClip( rMax , draggedColumnIndex);
        // The union of the first and last visible rows gives one rectangle that covers the dragged
        // column over the whole painted range.
        r = r.union( s );
        g.setColor( table.getParent().getBackground() );
        g.fillRect( r.x, r.y, r.width, r.height );
        // The same rectangle moved by the drag distance is where the moving column is drawn; a
        // negative distance moves it left.
        r.x += distance;
        // Fill the moving column with the table background.
        g.setColor( table.getBackground() );
        g.fillRect( r.x, r.y, r.width, r.height );

        // Draw ruled lines around the moving column

        g.setColor( table.getGridColor() );
        int x1 = r.x;
        int y1 = r.y;
        int x2 = x1 + r.width - 1;
        int y2 = y1 + r.height - 1;
        // Left
        g.drawLine( x1 - 1, y1, x1 - 1, y2);
        // Right
        g.drawLine( x2, y1, x2, y2 );

        // Bottom of cells
        for ( int row=rMin; row<=rMax; row++ ) {
            r = table.getCellRect( row, draggedColumnIndex, false );
            // Cells of special rows stay at the column's unshifted position; only ordinary cells
            // follow the drag.
            if ( ! ((QuoteTable) table).isSpecialRow( row ) ) {
                r.x += distance;
            }
            paintCell(g, r, row, draggedColumnIndex);
            g.setColor( table.getGridColor() );
            // The bottom line uses the rectangle that includes spacing, so it sits on the last
            // pixel row of the cell's full height.
            r = table.getCellRect( row, draggedColumnIndex, true );
            r.x += distance;
            x1 = r.x;
            y1 = r.y;
            x2 = x1 + r.width - 1;
            y2 = y1 + r.height - 1;
            // Bottom
            g.drawLine( x1, y2, x2, y2 );
        }
    }

    private void paintCell( Graphics graphics, Rectangle cellRect, int row, int column ) {
        // When this cell is being edited, or the edit is in a special row, the editor component is
        // moved onto the cell and validated instead of a renderer being painted.
        if ( table.isEditing() && table.getEditingRow()==row
                && ( table.getEditingColumn()==column || model.isSpecialRow( row ) ) ) {
            Component component = table.getEditorComponent();
            component.setBounds( cellRect );
            component.validate();
        } else {
            TableCellRenderer renderer = table.getCellRenderer( row, column );
            Component component = table.prepareRenderer( renderer, row, column );
            // Stamps the prepared renderer into the cell through the shared renderer pane; the
            // final true makes it validate first.
            rendererPane.paintComponent( graphics, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true );
        }
    }

    /**
     * Matches by identity and returns -1 when the column is not in the model.
     */
    private int columnIndexOf(TableColumn column) {
        TableColumnModel cm = table.getColumnModel();
        for ( int i=0; i<cm.getColumnCount(); i++ ) {
            if ( cm.getColumn( i ) == column ) {
                return i;
            }
        }
        return -1;
    }

}
