package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.cache.ContractCode;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Prints the strike table as pages. countPages must run before paintPage, because it sets the row
 * count per page (held in columnWidth), the number of vertical pages (held in rowsPerPage) and the
 * page list.
 */
class PcrTablePanel extends LifecycleObject implements PageRenderer {
	
	/** values of printed cells */
	private PcrGrid grid;

	/** used to draw volatility sparklines */
	private SparklineRenderer volatilityRenderer;
	
	/** {@link OptionsView view} for which PCR will be displayed */
	OptionsView view;
	
	/** true if all columns fit on a single page */
	private boolean singlePage;
	
	/** number of table rows that fit on a single page */
	private int columnWidth;

	/** number of pages needed vertically to print all table rows */
	private int rowsPerPage;
	
	/** list of pages containing column lists */
	private ObjectList pages;
	
	/** height of single row */
	private int rowHeight;

	/** height of header */
	private int headerHeight;
	
	/** height of single cell (<code>rowHeight</code> plus margins) */
	private int cellHeight;
	
	/** bold font */
	private Font boldFont;
	
	/** font used to paint columns */
	private Font font;
	
	/** color of stripes in strike column */
	private Color stripeColor;
	
	/** color used to paint numbers */
	private Color textColor;

	/** color of grid lines **/
	private Color gridColor;

	/** background color of column headers */
	private Color highlightColor;

	/** color of column header text */
	private Color volatilityColor;
	
	/** color of page title text */
	private Color borderColor;
	
	public PcrTablePanel(OptionsView owner) {
				
		view = owner;
		
		singlePage = false;
		
		StrikesTableModel model = owner.getStrikesModel();
		
		TableProperties printProperties = owner.getSettings().getProperties();
		
		Vector printColumns = printProperties.getPrintColumns();
		// The grid is sized from the full print column list, before setColumns drops the strike
		// column.
		grid =  new PcrGrid(this, model.getRowCount(), printColumns.size());
		grid.setColumns(printColumns);
		grid.fillData(model);
		
		font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, printProperties.getInt("Font_Size_Print"), FontStyle.STYLE_PLAIN);
		boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		// Example: a font height of 14 gives rowHeight 16, cellHeight 18 and headerHeight 22.
		rowHeight = (owner.getGraphics().getFontMetrics(font).getHeight() + 2);
		cellHeight = rowHeight + 2;
		headerHeight = rowHeight + 6;
		
		stripeColor = new Color(230,230,230);
		textColor = Color.BLACK;
		gridColor = Color.DARK_GRAY;
		highlightColor = new Color(210, 210, 210);
		volatilityColor = Color.BLACK;
		borderColor = Color.BLACK;
		
		pages = null; 
		
		volatilityRenderer = new SparklineRenderer();
		// The sparkline is 2 px shorter than a row and is drawn from currentY + 1, so it stays
		// between the grid lines.
		volatilityRenderer.setBoundsHeight(rowHeight - 2);
		volatilityRenderer.setBackground(stripeColor);
		volatilityRenderer.setForeground(textColor);
	}

	@Override
	public void release() {
		// A second release does nothing.
		if (isReleased2()) {
			return;
		}
		
		if (pages != null) {
			pages = null;
		}
		view = null;
		
		super.release();
	}

	/**
	 * Splits table horizontally into pages
	 * not exceeding printable area width.
	 */
	private ObjectList splitPages (int printableWidth) {
		ObjectList result = new ObjectList();
		ObjectList currentPage;
		ArrayList leftCells;
		ArrayList allCells;
		int currentWidth;
		PcrCell strikeCell;
		PcrCell currentCell;
		
		/*
		 * build cells of the table;
		 * the strike cell is repeated as first cell of each page
		 */
		allCells = buildCells(font);
		// buildCells always puts the strike cell first, so index 0 always exists.
		strikeCell = (PcrCell)allCells.get(0);
		leftCells = allCells;

		if (totalWidth(allCells) <= printableWidth) {

			/* table fits into one page */

			singlePage = true;
			
			/* 
			 * move strike cell to middle (need for PCR that consists of two separate tables)
			 */
			
			PcrCell firstAndMiddle = (PcrCell)allCells.get(0);	// cells list is fresh, so first cell is the strike cell
		
			if(view.isShowCalls() && view.isShowPuts()) {
				allCells.remove(0);
				// Example: [S, c0, c1, c2, p2, p1, p0] loses S and gets it back at index 6 >> 1 =
				// 3, giving [c0, c1, c2, S, p2, p1, p0].
				allCells.add((allCells.size() >> 1), firstAndMiddle);
			}

			/* return list with one page, that contains all items */

			currentPage = new ObjectList();
			result.add(currentPage);
			for(int w = 0; w < allCells.size(); w++) {
				currentPage.add(allCells.get(w));
			}
			
			return result;
				
		} else {

			// leftCells is the same list as allCells, so this removes the strike cell from both.
			// Each page re-adds the strike cell itself.
			leftCells.remove(0);
			
			// With both sides shown, the first half of leftCells holds call columns and the second
			// half put columns, so each side starts on its own page.
			for(int b = 0; b <= 1; b++) {
				
				currentPage = new ObjectList();
				result.add(currentPage);
				currentPage.add(strikeCell);
				currentWidth = strikeCell.getWidth();
				
				for(int k = 0; k < (b == 0 ? leftCells.size() >> 1 : leftCells.size() - (leftCells.size() >> 1)); k++) {

					/* choose appropriate index according to checked part of table */ 
					
					int offset = 0;
					if(b==0) {
						offset = k;
					} else {
						offset = (leftCells.size() >> 1) + k;
					}
					currentCell = (PcrCell)leftCells.get(offset);
					
					/*
					 * if page is full create new one and copy there strike cell
					 */
					
					if (currentWidth + currentCell.getWidth() >= printableWidth) {
						 currentPage = new ObjectList();
						 result.add(currentPage);
						 currentWidth = strikeCell.getWidth();
						 currentPage.add(strikeCell);
					}
					currentPage.add(currentCell);
					currentWidth += currentCell.getWidth();
				}
			}
			
			return result;
			
		}
	}
	
	/**
	 * Returns list of cells: the strike cell followed by
	 * cells of all printed columns.
	 */
	private ArrayList buildCells(Font font) {
		// Order is the strike cell, then side 0 in column order, then side 1 in reverse order.
		// This mirrors the put columns around the strike column.
		ArrayList cells = new ArrayList(grid.columnCount());
		String columnName, strikeName = OptionColumn.STRIKE_COLUMN.getLocalizedName();
		// The strike width covers both the header and every strike label.
		int strikeWidth = measureWidth(font, strikeName, grid.rowLabels.toArray());
		int columnWidth;
	
		
		if(view.isShowCalls() && view.isShowPuts()) {
			
			/* calls and puts parts of table */
			
			cells.add(new PcrCell(this, strikeName, strikeWidth, -1, -1));
			for (int i = 0; i <= 1; i++) {		/* left part - i in order, and right part - revert order */
				for (int j = 0; j < grid.columnCount(); j++) {
					
					int index = i==0 ? j : grid.columnCount()-1-j;
					columnName = ((ItemRef)grid.columns.get(index)).getName();
					// Each side is measured over its own values, so a column can have a different
					// width on each side.
					columnWidth = measureWidth(font, columnName, grid.cells[i][index]);
					cells.add(new PcrCell(this, columnName, columnWidth, index, i));
				
				}
			}
			
		} else {
			
			/* calls or puts part of table */
			
			cells.add(new PcrCell(this, strikeName, strikeWidth, -1, -1));
			for (int i = 0; i < grid.columnCount(); i++) {
		
				columnName = ((ItemRef)grid.columns.get(i)).getName();
				// With only one side shown, fillData stores values in side 1, while this cell
				// records side 0. paintColumn adds 1 when it reads the value.
				columnWidth = measureWidth(font, columnName, grid.cells[1][i]);
				cells.add(new PcrCell(this, columnName, columnWidth, i, 0));
				
			}
		} 
		
		return cells;
	}
		
	private static int totalWidth(ArrayList cells) {
		int result = 0;
		
		for (int i = 0; i < cells.size(); i++) {
			result += ((PcrCell)cells.get(i)).getWidth();
		}
		return result;
	}

	/** Returns total width of cells in page list. */
	private static int pageWidth(ObjectList page) {
		int result = 0;
		
		for (int i = 0; i < page.size(); i++) {
			result += ((PcrCell)page.get(i)).getWidth();
		}
		return result;
	}

	@Override
	public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageNumber) {
		int columnStart, verticalAlign, horizontalAlign;
		int column, page;
		PcrCell cell;
		String localizedString = "";
		String sortingOptionsName = "";
		String putsHeader = " ";
		String callsHeader = " ";
		String headerText;
		ObjectList list;
		
		verticalAlign = 0;
		
		/* get page */
		
		page = pageNumber / rowsPerPage;
		column = pageNumber % rowsPerPage;
		columnStart = column * columnWidth;
		list = (ObjectList)pages.get(page);
		// Subtraction binds tighter than the shift, so this is (pageWidth - tableWidth) / 2.
		// Example: 600 and 500 give 50.
		horizontalAlign = pageWidth - (pageWidth(list)) >> 1;

		/* prepare title */

		if (view.isShowPuts()) {
			putsHeader = "PUTS";
		}
		if (view.isShowCalls()) {
			callsHeader = "CALLS";
		}
		
		// If the model has no instrument yet, the title keeps blank strings.
		try {
			localizedString = view.getUnderlying().getUnderlying().getInstrument().getSymbol();
			sortingOptionsName = view.getViewName();
		} catch (RuntimeException e) {
			// model may not be initialized yet; keep default strings
		}
		
		/* header text depends on whether all columns fit on a single page */
	
		if (singlePage) {
			headerText = localizedString + ' ' + sortingOptionsName;
			drawAligned(g, horizontalAlign, verticalAlign, pageWidth(list), headerHeight, borderColor, boldFont, callsHeader, Alignment.LEFT);
			drawAligned(g, horizontalAlign, verticalAlign, pageWidth(list), headerHeight, borderColor, boldFont, putsHeader, Alignment.RIGHT);
		} else {
			// The header depends on the side of the first column on this horizontal page.
			headerText = (((list.size() > 1 && ((PcrCell)list.get(1)).getSide() == 1) || !view.isShowCalls()) ? "PUTS" : "CALLS") + " -  " + localizedString;
		}
		
		int headerEnd = drawAligned(g, horizontalAlign, verticalAlign, pageWidth(list), headerHeight, borderColor, boldFont, headerText, Alignment.CENTER);
		
		int UPPER_TABLE_PRINTING_OFFSET = headerHeight;
		
		// The page map is drawn only when pages run both across and down. It is one 4 px square
		// per page, and the current page's square is filled.
		if ((rowsPerPage > 1) && (pages.size() > 1)) {
			int GRAPH_RECT_SIZE = 4; 
			
			int renderedRowsPerPage = rowsPerPage;
			int renderedColumnsPerPage = pages.size();
			
			int graphTableOriginX = headerEnd + 10;
			// Example: header 22 and 3 vertical pages give (22 - 12) >> 1 = 5. A map taller than
			// the header is clamped to 0.
			int graphTableOriginY = headerHeight - (renderedRowsPerPage*GRAPH_RECT_SIZE) >> 1;	// 1 <-> /2, if graph table is smaller then header, then it is moved down, so that graph table is vertically in half of header
			if (graphTableOriginY < 0)
				graphTableOriginY = 0;
			
			/*draw small pages table graph - that shows positions what is printed */
			
			g.setColor(Color.GRAY);
			for (int nr=0; nr<= renderedRowsPerPage; nr++) {
				g.drawLine(
						graphTableOriginX, graphTableOriginY + nr*GRAPH_RECT_SIZE,
						graphTableOriginX + renderedColumnsPerPage*GRAPH_RECT_SIZE, graphTableOriginY + nr*GRAPH_RECT_SIZE
					);
			}
			for (int nr=0; nr<= renderedColumnsPerPage; nr++) {
				g.drawLine(
						graphTableOriginX + nr*GRAPH_RECT_SIZE, graphTableOriginY,
						graphTableOriginX + nr*GRAPH_RECT_SIZE , graphTableOriginY + renderedRowsPerPage*GRAPH_RECT_SIZE
					);
			}
			g.fillRect(graphTableOriginX + page*GRAPH_RECT_SIZE, graphTableOriginY + column*GRAPH_RECT_SIZE, GRAPH_RECT_SIZE, GRAPH_RECT_SIZE);
			
			
			// The table starts below whichever is taller, the header or the page map.
			UPPER_TABLE_PRINTING_OFFSET = Math.max(UPPER_TABLE_PRINTING_OFFSET, renderedRowsPerPage*GRAPH_RECT_SIZE);
		}
		
		verticalAlign = UPPER_TABLE_PRINTING_OFFSET;
			
		/* draw cells */
		
		for(int j = 0; j < list.size(); j++) {
			cell = (PcrCell)list.get(j);
			// Only the first cell on the page draws the table's left border.
			paintColumn(g, horizontalAlign, verticalAlign, cell, columnStart, columnWidth, j == 0);
			horizontalAlign += cell.getWidth();
		}	
			
	}

	/**
	 * Aligns text in single line and draws it.
	 * 
	 * @param g graphics context
	 * @param x x coordinate of left border
	 * @param y y coordinate of top border
	 * @param width width of print area, including left and right margins
	 * @param height height of print area, including top and bottom margins
	 * @param color text color
	 * @param font text font
	 * @param localizedString text to draw
	 * @param alignment alignment of text
	 * 
	 * @return Returns X coordinate of the right end of drawn text.
	 */
	private int drawAligned(Graphics g, int x, int y, int width, int height, Color color, Font font, String localizedString, Alignment alignment) {
		int xStart, yStart;
		int stringWidth;
		FontMetrics metrics;
		
		metrics = g.getFontMetrics(font);
		stringWidth = metrics.stringWidth(localizedString);
		
		xStart = x;
		yStart = y;
		g.setColor(color);
		g.setFont(font);
		int fontHeight = metrics.getHeight();
		switch(alignment) {
			case LEFT: 
				break;
			case CENTER:
				// Example: width 100 and text 40 start the text 30 px from x.
				xStart += width - stringWidth >> 1;
				break;
			case RIGHT: 
				xStart += width - stringWidth;
		}
		// The baseline sits at y + (height + fontHeight) / 2. Example: height 22 and font 14 give
		// y + 18.
		g.drawString(localizedString, xStart, yStart + (height + fontHeight >> 1));
		// paintPage uses this right end to place the page map after the title.
		return xStart + stringWidth;
	}
	
	@Override
	public int countPages(Graphics graphics, int pageWidth, int pageHeight) {
		int rowsNumber;
		
		/* calculate paging parameters */
		
		int availableHeight = pageHeight - headerHeight - cellHeight;
		rowsNumber = view.getStrikesTable().getModel().getRowCount() - 1;
		// The page must leave at least rowHeight below the headers. Otherwise this is 0 and the
		// next division throws ArithmeticException.
		columnWidth = availableHeight / rowHeight;					// number of table rows in one page
		// This is a ceiling division. Example: 50 rows and 20 per page give (49 / 20) + 1 = 3.
		rowsPerPage = ((rowsNumber - 1) / columnWidth) + 1;			// number of pages needed vertically for all rows
		// This rebuilds the page split, and singlePage with it, for the given width.
		pages = splitPages(pageWidth);
		
		return rowsPerPage * pages.size();							// total number of pages
	}

	/**
	 * Here rowsPerPage is the row count of one page, not the field of the same name.
	 */
	private void paintColumn(Graphics g, int x, int y, PcrCell cell, int rowStart, int rowsPerPage, boolean strikeColumn) {
		int offsetX = 0;
		int currentY, currentX;
		int rowsCount;
		String localizedString;
		String columnName;
		boolean isVolatilityMiniChartColumn = false;
		VolatilityPair volatilityPair;
		
		/* check if column is drawing strike column, or volatilityMiniChart column */
		
		boolean drawStrikeColumn = cell.getSide() == -1;
		columnName = cell.getLabel();
		// The sparkline column is recognised by its localized header name.
		if (columnName.equals(OptionColumn.VOLATILITY_MINICHART_COLUMN.getLocalizedName())) {
			isVolatilityMiniChartColumn = true;
		}
		
		
		/* paint header */
		
		g.setColor(highlightColor);
		g.fill3DRect(x, y, cell.getWidth(), cellHeight, true);
		drawAligned(g, x, y, cell.getWidth(), cellHeight, volatilityColor, font, columnName, Alignment.CENTER);
		
		/* paint table */

		g.setFont(font);
		g.setColor(textColor);
		offsetX = 3;
		// This works out to (rowHeight + fontHeight) / 2 - 2.
		int offsetY = (rowHeight + g.getFontMetrics().getHeight() >> 1) - 2;	// -2 because then text line is better visible
		currentY = y + cellHeight;
		
		// The last vertical page may hold fewer rows.
		rowsCount = Math.min(grid.rowCount() - rowStart, rowsPerPage);
		for (int i = 0; i < rowsCount; i++) {
				
			/* prepare cell contents */

			localizedString = null;
			
			if(drawStrikeColumn) {
				
				/* paint cell in strikes column */	
				
				g.setColor(stripeColor);
				g.fillRect(x, currentY, cell.getWidth(), rowHeight);
				localizedString = (String)grid.rowLabels.get(rowStart + i);
			} else {
				
				/* check if column is drawing volatilityMiniChart column */
				
				if (isVolatilityMiniChartColumn) {
					
					// A null pair leaves the cell blank but still draws its grid lines.
					volatilityPair = (VolatilityPair)grid.cells[view.isShowCalls() && view.isShowPuts() ? cell.getSide() : cell.getSide() + 1][cell.getColumn()][rowStart + i];
					
					/* prepare bounds and data sources for renderer */
					
					if (volatilityPair != null) {
						volatilityRenderer.setData(volatilityPair.getVolatility(), volatilityPair.getCustomVolatility());					
						volatilityRenderer.setBoundsX(x + offsetX);
						volatilityRenderer.setBoundsY(currentY + 1);										
						volatilityRenderer.drawSeries(g);
					}						
					
				}else {
			
					/* paint cell in other, not volatilityColumn column, on appropriate side */		
					if(view.isShowCalls() && view.isShowPuts()) {
						localizedString = (String)grid.cells[cell.getSide()][cell.getColumn()][rowStart + i];
					} else {
						// it means either calls or puts is rendered
						localizedString = (String)grid.cells[cell.getSide() + 1][cell.getColumn()][rowStart + i];
					}
	
				}
		
			}
			
			/* paint contents of cell */
			
			g.setColor(textColor);
			currentX = x + offsetX;

			// A null value skips the text only. The borders below are always drawn.
			if (localizedString != null) {
				g.drawString(localizedString, currentX, currentY + offsetY);
			}
			g.setColor(gridColor);
			g.drawLine(x + cell.getWidth(), currentY, x + cell.getWidth(), currentY + rowHeight);		// right border of cell
			g.drawLine(x, currentY + rowHeight, x + cell.getWidth(), currentY + rowHeight);
			
			/* if this is first column, then draw left border of table also */
			if(strikeColumn) {
				g.drawLine(x, currentY, x, currentY + rowHeight);
			}
			currentY += rowHeight;
		}
	}  
	
	/**
	 * Calculates a width of column containing parameter values.
	 */
	private int measureWidth(Font font, String defaultString, Object[] columnValues) {
		FontMetrics fontMetrics;
		int result;
		Object cell;
		int width;
		
		fontMetrics = view.getGraphics().getFontMetrics(font);
		result = fontMetrics.stringWidth(defaultString);
		
		for(int i = 0; i < columnValues.length; i++) {
			cell = columnValues[i];
		
			if (cell==null) {
				continue;
			}
			
			if (cell instanceof VolatilityPair) {
				width = 
					((VolatilityPair)cell).volatility.size() > ((VolatilityPair)cell).customVolatility.size() ?	/* find max list length */
					((VolatilityPair)cell).volatility.size() : ((VolatilityPair)cell).customVolatility.size();
					
				width = width * 2;		/* each point should take 2 places horizontally */
			} else if (cell instanceof ContractCode) {
				String contract;
				contract = ((ContractCode)cell).getLabel();
				width = fontMetrics.stringWidth(contract);
			} else {
				width = fontMetrics.stringWidth((String)cell);
			}
			if (result < width) {
				result = width;
			}
			
		}
		
		return result + 6;
	}
}
