/*
 * Lays out an order table for printing by cutting its columns into horizontal slices that fit the
 * page width and its rows into vertical runs that fit the page height; each page shows one slice
 * and one row run. countPages must run before paintPage, because it sets rowsPerColumn,
 * columnGroups and rowGroups, which paintPage reads. buildRows repeats the grouping cells at the
 * start of every slice. paintPage draws the title, a small grid marking the page's place when both
 * splits exceed one, and then each cell of the slice through paintGroupCell, which draws tree
 * icons, values and grid lines row by row.
 */
package CVS.order.columns;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.q.u.v.opm.OpmModel;
import CVS.deviations.table.OrderTable;
import CVS.deviations.table.OrderTableCellRenderer;
import CVS.deviations.table.OrderTableModel;
import CVS.deviations.table.TreeNode2;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class GroupedTableRenderer implements PageRenderer {
	
	private String title;
	private OrderTable table;
	private OrdersAndPositionsMonitorSettings viewOptions;
	
	private int rowsPerColumn;
	private int columnGroups;
	private int rowCount;														 // number of displayed rows
	private int columnCount;													 // number of displayed columns
	private int rowHeight;
	private int cellHeight;
	private int headerHeight;
	private Font plainFont,boldFont;
	private FontMetrics fontMetrics;
	private Color rowBackground, textColor, gridColor;
	private Color headerBackground, headerTextColor;
	private Color labelColor;
	
	private ObjectList rowGroups;												// cell lists, one per horizontal page slice
	private OrderColumn groupKeys[];
	private boolean separateGroupColumn = false;
	private boolean groupColumnEnabled = false;
	
	/**
	 * Sizes come from the plain font: with a font height of 14, rowHeight is 16, cellHeight (the
	 * column header) is 18 and the title band headerHeight is 22. Column widths are measured with
	 * the bold font's metrics.
	 */
	public GroupedTableRenderer(OpmModel opmModel, OrdersAndPositionsMonitorSettings viewOptions, String title) {
		this.title = title;
		this.viewOptions = viewOptions;
        this.table = opmModel.getUpdates().getTable();
        
        rowGroups = null;
        
       separateGroupColumn = ((Boolean) viewOptions.settings.getProperty
        	("Use separate column for grouping").getValue()).booleanValue();
       
        this.groupKeys = viewOptions.getGroupByFields();
        groupColumnEnabled = true;
        
        rowCount = opmModel.getUpdates().getRowCount();
        columnCount = opmModel.getUpdates().getColumnCount();        
        
        final Integer fontSize = (Integer) viewOptions.settings.getProperty
        	("Font Size").getValue();

        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        plainFont = FontFactory.deriveFontBySize(plainFont, fontSize.intValue() );
        boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);

        fontMetrics = new OrderTableCellRenderer().getFontMetrics(boldFont);
        rowHeight = table.getGraphics().getFontMetrics(plainFont).getHeight() +2;
        cellHeight = rowHeight + 2 ;
        headerHeight = rowHeight+6;
        rowBackground = new Color(230,230,230);
        textColor= Color.BLACK;
        gridColor = Color.DARK_GRAY;
        headerBackground = new Color(210,210,210);
        headerTextColor	=	Color.BLACK;
        labelColor       = Color.BLACK	;	
	}
	
	@Override
	public int countPages(Graphics graphics, int pageWidth, int pageHeight) {
		// Rows that fit below the title band and the column header; for example, a page height of
		// 700 gives (700-22-18)/16 = 41. A page too short for one row makes this zero, and the
		// division on the next line then throws.
		rowsPerColumn = ( pageHeight - headerHeight - cellHeight ) / rowHeight;
		// Rounds the row count up to whole runs: 100 rows give 99/41+1 = 3 runs, and 0 rows give
		// 1.
		columnGroups = (rowCount - 1) / rowsPerColumn +1;
		rowGroups = buildRows(pageWidth);
		// The page-position grid moves the table down when it is taller than the title band.
		int top = headerHeight;
		// The position grid is 4 pixels per row run, so 8 runs need 32 pixels, which is more than
		// the 22-pixel band; the table top then moves to 32, rows become (700-32-18)/16 = 40 and
		// runs 99/40+1 = 3. The loop repeats because a new run count changes the grid height, and
		// it stops once the grid fits or no row fits.
		while( columnGroups > 1 && rowGroups.size() > 1 && (columnGroups << 2) > top ) {
			top = columnGroups << 2;
			int rows = ( pageHeight - top - cellHeight ) / rowHeight;
			if( rows < 1 ) break;
			rowsPerColumn = rows;
			columnGroups = (rowCount - 1) / rowsPerColumn +1;
		}
		// Pages go slice by slice, with all row runs of one slice before the next slice.
		return columnGroups * rowGroups.size(); 
	}

	@Override
	public void paintPage(Graphics graphics, int pageWidth, int pageHeight, int pageIndex) {
		int tx = 0, ty = 0;
		// With 3 row runs, page 4 is slice 4/3 = 1 and run 4%3 = 1, so it starts at row
		// rowsPerColumn.
		int columnIdx = pageIndex / columnGroups;								// print column index
		int startRow = (pageIndex % columnGroups) * rowsPerColumn;				// first row number
		ObjectList cells = (ObjectList) rowGroups.get(columnIdx);
		int w = totalWidth(cells);
		// Centers the slice horizontally on the page.
		tx = (pageWidth - w) >> 1;
		
		int x = tx;																// save start x position
		// print table title on page
		String t = title ;
		tx = drawCenteredText(graphics, tx, ty, w, headerHeight, labelColor, boldFont, t);
		ty = headerHeight;
		// The grid has one 4-pixel row per row run and one 4-pixel column per slice. It sits 10
		// pixels right of the title text, is centered in the band unless it is taller, and the
		// filled square marks this page. The table top then moves below the grid, as countPages
		// assumed.
		if( columnGroups > 1 && rowGroups.size() > 1 ) {
			int tix = columnGroups, tiy=  rowGroups.size();
			int tdx=  tx + 10;
			int tdy = ( headerHeight- (tix << 2) ) >> 1;
			if( tdy < 0 )  tdy = 0;
			graphics.setColor(Color.GRAY);
			for (int i= 0; i <= tix; i++) 
				graphics.drawLine(tdx, tdy + (i << 2), tdx + (tiy << 2), tdy + (i << 2));           
			for (int j= 0; j <= tiy; j++) 
				graphics.drawLine(tdx + (j << 2), tdy, tdx + (j << 2), tdy + (tix << 2));
			graphics.fillRect(tdx + (columnIdx << 2),tdy + ((pageIndex % columnGroups) << 2), 4, 4);
			
			ty = Math.max(ty,( tix << 2 ));
		}
		//first print group columns
		GroupedColumnCell gcell = (GroupedColumnCell) cells.get(0);
		paintGroupCell(graphics, x, ty, gcell, startRow, rowsPerColumn, true, false, false) ;
		tx = x + gcell.getWidth();
		for( int c= 1; c < cells.size() - 1; c++ ) {
			gcell = (GroupedColumnCell) cells.get(c);
			paintGroupCell(graphics, tx, ty, gcell, startRow, rowsPerColumn, false, false, false) ;
			tx += gcell.getWidth();
		}
		if( cells.size() > 1 ) {
			gcell = (GroupedColumnCell) cells.get(cells.size()-1);
			paintGroupCell(graphics, tx, ty, gcell, startRow, rowsPerColumn, false, true, false) ;
			tx += gcell.getWidth();
		} 
	}
	
	/**
	 * Returns a list of slices, each a list of cells whose widths add up to less than maxWidth
	 * where possible. Group cells are chosen first and put into the first slice. With a separate
	 * group column, the first view column that has no model column becomes the group cell. With
	 * the grouping column enabled, a cell with index -1 is built that is not tied to any view
	 * column. Otherwise each group key takes the first view column whose group equals it.
	 */
	private ObjectList buildRows( int maxWidth ) {
		ObjectList result = new ObjectList();
		ObjectList column = new ObjectList();
		result.add(column);
		int currentWidth = 0;
		OrderTableModel tableModel = table.getTableModel();
		GroupedColumnCell groupColumn[] = null;
		if( groupKeys != null && groupKeys.length > 0 ) {
			if( separateGroupColumn ) {
				groupColumn = new GroupedColumnCell[1];
				//use the first column without a model column as group column
				for( int m=0; m < columnCount; m++  ) {
					int modelIdx = table.convertColumnIndexToModel( m );
					TableColumn2 model = tableModel.getColumn( modelIdx );
					if( model == null ) {
						TableColumn2 tableColumn = viewOptions.groupingColumn;
						GroupedColumnCell cell = new GroupedColumnCell(this, tableColumn, m, modelIdx);
						cell.setWidth( measureWidth( cell, modelIdx, true ) );
						groupColumn[0] = cell;
						column.add(cell);
						currentWidth += cell.getWidth();					
					 	break;
					}
				}
			}
			else if( groupColumnEnabled ) {
				groupColumn = new GroupedColumnCell[1];
				GroupedColumnCell cell = 
					new GroupedColumnCell(this, viewOptions.groupingColumn, -1, -1);
				cell.setWidth( measureWidth( cell, -1, true ) );
				groupColumn[0] = cell;
				column.add(cell);
				currentWidth += cell.getWidth();
			}
			else {
				groupColumn = new GroupedColumnCell[groupKeys.length];
				//always add group column to all page columns
				for( int k=0; k < groupKeys.length; k++  ) {
					OrderColumn model = groupKeys[k];
					for( int m=0; m < columnCount; m++  ) {
						int modelIdx = table.convertColumnIndexToModel( m );
						TableColumn2 tableColumn = tableModel.getColumn( modelIdx );
						GroupedColumnCell cell = new GroupedColumnCell(this, tableColumn, m, modelIdx); 
						cell.setWidth( measureWidth( cell, modelIdx, true) );
						if( model.equals( cell.getGroup() ) ) {
							groupColumn[k] = cell;
							column.add(cell);
							currentWidth += cell.getWidth();
							break;
						}
					}
				}
			}
		}
		
		for (int viewIdx = 0; viewIdx < columnCount; viewIdx++) {
			int modelIdx = table.convertColumnIndexToModel(viewIdx);
			TableColumn2 tableColumn = tableModel.getColumn(modelIdx);
			// A view column with no model column prints as the grouping column.
			if( tableColumn == null ) {
				tableColumn = viewOptions.groupingColumn;
			}
			GroupedColumnCell cell = new GroupedColumnCell(this, tableColumn, viewIdx, modelIdx);
			cell.setWidth( measureWidth( cell, modelIdx, true ) );
			
			//check for group column
			if( groupColumn != null && groupColumn.length > 0 ) {
				boolean isGroupColumn = false;
				for (int g = 0; g < groupColumn.length; g++) {
					if( groupColumn[g]  == null  ) continue;
					if( cell.equals( groupColumn[g])) {
						isGroupColumn = true;
						break;
					}
				}
				if(isGroupColumn ) continue;
			}
			int cellWidth = cell.getWidth();
			
			// Starts a new slice when this cell would reach the limit and copies the group cells
			// into it. A cell that alone reaches the limit still goes in, so a slice can be wider
			// than the page.
			if( (currentWidth + cellWidth) >= maxWidth ) {	//add new column
				currentWidth = 0;
				column = new ObjectList();
				result.add(column);
				//and add group columns
				if( groupColumn != null && groupColumn.length > 0 ) {
					for ( int g = 0; g < groupColumn.length; g++) {
						if( groupColumn[g] == null ) continue;
						column.add(groupColumn[g]);
						currentWidth += groupColumn[g].getWidth();						
					}
				}
			}
			
			column.add(cell);
			currentWidth += cellWidth;
		}
		return result;
	}

	/**
	 * Returns the widest of the header text and every row value, measured in bold, but never less
	 * than the cell's current width. Row values are read from the model as Strings for a model
	 * index, or from the grouping tree for the index -1 group cell. The separate group column at
	 * index 0 and the index -1 group cell get 50 extra pixels for their tree icons. For example, a
	 * 60-pixel header and a widest value of 120 pixels in the separate group column at index 0
	 * give 170.
	 */
	private int measureWidth( GroupedColumnCell groupCell, int columnIdx, boolean fullText) {
		int maxWidth = 0;
		if( fontMetrics != null ) {
			int padding = 0;
			String text = groupCell.toString();
			
			if( text != null ) {
				int aWidth = fontMetrics.stringWidth(text);
				if( separateGroupColumn && columnIdx == 0 ||
						groupColumnEnabled && columnIdx < 0 ) {
					aWidth += 50;
				}	
				if (maxWidth < aWidth) {
					maxWidth = aWidth;
				}
			}
			for (int r = 0; r < rowCount; r++) {
				String value = null;
				if( columnIdx >= 0 && columnIdx < table.getTableModel().getColumnCount() ) {
					if( fullText ) {
						value = (String) table.getTableModel().getValueAt(r, columnIdx);
					}
					else{
						value = (String) table.getValueAt(r, columnIdx);
					}
				}
				else if( columnIdx < 0 && groupColumnEnabled )	{
					// Only the cell that shows the grouping column takes its values from the
					// grouping tree; any other cell with a negative index adds nothing for its
					// rows.
					if( viewOptions.groupingColumn.toString().equals( groupCell.toString() ) ) {
						value = groupValueAt( r );
					}
				}
				if( value != null ) {
				
					int aWidth = fontMetrics.stringWidth(value);
					if( separateGroupColumn && columnIdx == 0 ) {
						aWidth += 50;
					}
					if (maxWidth < aWidth) {
						maxWidth = aWidth;
					}
				}
			}
		}
		if (maxWidth > groupCell.getWidth()) {
			return maxWidth;
		}
		return groupCell.getWidth();
	}
	
	/**
	 * Returns the text of the grouping-tree node shown at this row, or null when the row has no
	 * node.
	 */
	private String groupValueAt( int row ) {
		TreeNode2 node = table.getTableModel().getGroupingModel().getItemAt( row );
		if( node != null ) {
			return node.toString();
		}
		return null;
	}

	/**
	 * Adds up the widths of a slice's cells; paintPage uses the total to center the slice.
	 */
	private static int totalWidth(ObjectList column) {
		int result = 0;
		for (Iterator j = column.iterator(); j.hasNext();) {
			GroupedColumnCell header = (GroupedColumnCell) j.next();
			result += header.getWidth();
		}
		return result;
	}

	/**
	 * Centers the text horizontally in a box of width w and puts its baseline at half of box
	 * height plus text height; for h 22 and text height 14 that is y+18. Returns the x where the
	 * drawn text ends, which paintPage uses to place the position grid.
	 */
	private int drawCenteredText(Graphics g, int x, int y, int w, int h, Color color, Font font,
			String text) {
		FontMetrics metrics = g.getFontMetrics(font);
		int textWidth = metrics.stringWidth(text);
		int textHeight = metrics.getHeight();
		g.setColor(color);
		g.setFont(font);
		int tx = x  + ((w - textWidth) >> 1);
		g.drawString(text, tx, y +     ((h + textHeight) >> 1));
		return tx + textWidth;
	}
	
	private void paintGroupCell(Graphics g, int x, int y, GroupedColumnCell cell, int startRow,
			int rowsPerColumn, boolean firstColumn, boolean lastColumn, boolean onError) {
		g.setColor(headerBackground);
		g.fill3DRect(x, y, cell.getWidth(), cellHeight, true);
		drawCenteredText(g, x, y, cell.getWidth(), cellHeight, headerTextColor, plainFont, cell.getText());
		g.setFont(plainFont);
		g.setColor(textColor);
		int indent=  2;
      	// Baseline offset inside a row; rowHeight 16 with a font height of 14 gives 15-2 = 13.
      	int y0 = ( rowHeight + g.getFontMetrics().getHeight() ) >> 1;
      	y0 -= 2;
		y += cellHeight;
		
		// This width indents text in rows where no icon is drawn, so their values line up with
		// text placed after an expand icon.
		ImageIcon expandIcon = IconLoader.loadIcon("Tree expand");
		int expandIconWidth= 0  ;
		if( expandIcon !=  null )
			expandIconWidth += expandIcon.getIconWidth() ;
		
		int colIdx = cell.getIndex();
		for (int r = 0, rowCount1 = Math.min(rowCount - startRow - 0, rowsPerColumn); r < rowCount1; 
			r++) {
			if( onError ) {
	            g.setColor( rowBackground );
	            g.fillRect( x, y, cell.getWidth(), rowHeight );
			}
			int row = startRow + r;
			int rowIndent = 0;
			boolean printGroupIcon = false;
			// Decides whether this cell is the one that carries the tree icons: in the
			// single-column modes by matching the grouping column's text, otherwise by matching
			// one of the group keys.
			if( ! separateGroupColumn )  {
				if( groupColumnEnabled )	{
					if( viewOptions.groupingColumn.toString().equals( cell.toString() ) ) {
						printGroupIcon = true;
					}
				}
				else if( groupKeys != null && groupKeys.length > 0 ) {
					for (int g2 = 0; g2 < groupKeys.length; g2++) {
						if( groupKeys[g2] == null ) continue;
						if( cell.getGroup().equals(groupKeys[g2]) ) {
							printGroupIcon = true;
							break;
						}
					}
				}
			}	
			else if( viewOptions.groupingColumn.toString().equals( cell.toString() ) ) {
				printGroupIcon = true;
			}
			String data = null;
			
			TreeNode2 node = table.getTableModel().getGroupingModel().getItemAt(row);
			boolean isLeaf = node.isLeaf();
			boolean isCollapsed = !node.isExpanded();	
			int level = node.getDepth();
				// Negative depths count as the top level, so the indent never goes left of the
				// cell.
				if (level < 0) {
					level = 0;
				}	
			int endIndent = indent;

			// For a node with children, the expand or collapse icon is shifted by depth times the
			// icon width and centered vertically when shorter than the row. The node icon follows,
			// with 5 pixels on each side. In the separate-column mode, when the first icon was not
			// drawn, that gap also takes the depth indent.
			if( printGroupIcon && ! isLeaf ) {
					ImageIcon icon = isCollapsed ? IconLoader.loadIcon("Tree expand") : IconLoader.loadIcon("Tree collapse");
					int imageY = 0;
					rowIndent = 0;
					if( icon != null ) {
						//only indent when grouping is shown in a single column
						if( separateGroupColumn || groupColumnEnabled ) {	
							rowIndent += level * icon.getIconWidth();
						}
						if (icon.getIconHeight() < rowHeight) 
							imageY = (rowHeight / 2) - (icon.getIconHeight() / 2);

						icon.paintIcon(null, g, x + rowIndent + endIndent, y + imageY);
						endIndent += rowIndent + icon.getIconWidth();
					}
				
				if( separateGroupColumn || groupColumnEnabled ) {
					icon = IconLoader.loadIcon(node.getMetrics().getIconName());
					if (icon != null) {
						int gap = 5;
						imageY = 0;
						if( separateGroupColumn && endIndent == indent ) {
							gap += level * icon.getIconWidth();
						}
						if (icon.getIconHeight() < rowHeight)
							imageY = (rowHeight / 2) - (icon.getIconHeight() / 2);
						icon.paintIcon(null, g, x + gap + endIndent, y + imageY);
						endIndent += gap + icon.getIconWidth() + gap;
					}
				}
			}
			// A leaf gets only its node icon, indented by its depth.
			if( ( separateGroupColumn || groupColumnEnabled ) &&
					printGroupIcon && isLeaf ) {
				ImageIcon icon = IconLoader.loadIcon(node.getMetrics().getIconName());
				if (icon != null) {
					rowIndent = level * icon.getIconWidth();
					int imageY = 0;
					if (icon.getIconHeight() < rowHeight)
						imageY = (rowHeight / 2) - (icon.getIconHeight() / 2);
					icon.paintIcon(null, g, x + rowIndent + endIndent, y + imageY);
					endIndent += rowIndent + icon.getIconWidth();
				}
			}
			
			// Real columns read the view's value for the row by view index; the index -1 grouping
			// cell shows the node text instead.
			if (colIdx >= 0) {
				data = (String) table.getValueAt(startRow + r, colIdx);
			}
			else if (groupColumnEnabled) {
				data = groupValueAt(startRow + r);
			}
			else {
				data = "";
			}
		
			g.setColor(textColor);
			
			//paint text
			if ( data != null && data.trim().length() > 0) {
				// Text follows the icons when any icon was drawn; otherwise it sits after the
				// expand-icon width.
				if( endIndent != indent ) {
					g.drawString(data,
							x + indent + endIndent, y + y0);
				}
				else {
					g.drawString(data, x + indent +expandIconWidth, y + y0);
				}
			}
			
			// Each row draws its right and bottom edges, so the edges of neighbouring cells and
			// rows build the grid.
			g.setColor(gridColor);
			g.drawLine(x + cell.getWidth(), y, x + cell.getWidth(), y + rowHeight);
			g.setColor(gridColor);
			g.drawLine(x, y + rowHeight, x  + cell.getWidth(), y + rowHeight);
			if (firstColumn) {
				g.drawLine(x, y, x, y + rowHeight);
			}
			y += rowHeight;
		}
	}
	
}
