/*
 * Row layout whose constructor gives each cell the title of its owning column, except for month
 * columns. The renderer and metrics go to RowLayout, with null as the middle argument.
 */
package CVS.quotes.ui;

import java.util.Vector;

class DateColumnLayout extends RowLayout {

	public DateColumnLayout (final TitledRowRenderer rrenderer,final TextMetrics rmetrics) {
		super(rrenderer,null,rmetrics);
		
		// label every cell whose column is not a month column
        final Vector cells= getCells();
        for (int i=0;i<cells.size();i++) {
            final TextCell cell = (TextCell) cells.elementAt(i);
            if (cell.getOwner().getPages() != ColumnType.MONTH) {
            	cell.setText(cell.getOwner().getTitle());
            }
        }
	}
}
