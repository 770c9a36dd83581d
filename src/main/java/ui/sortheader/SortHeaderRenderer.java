/*
 * Renders a sortable table's header cell and paints its background. updateSort copies a column's
 * order, priority slot and filter presence into a FilterIconState keyed by column name, and
 * getTableCellRendererComponent reads these flags back to set the content panel's card, icon,
 * order and priority. Column indices from setActiveColumn, setSortColumn and setFilterColumn,
 * where -1 means none, choose the background and the icon. One instance serves every header cell,
 * so its fields describe the last cell configured, and paintComponent relies on
 * getTableCellRendererComponent running first.
 */
package ui.sortheader;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.model.SortModel;
import CVS.IconLoader;
import CVS.filter.header.FilterIconProvider;
import CVS.filter.header.FilterIconState;
import CVS.i18n.Messages;
import CVS.util.ImageTools;
import ui.table.header.ColumnHeaderTable;
import ui.table.header.TableStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SortHeaderRenderer extends JPanel implements TableCellRenderer {

	public static final Color GRAY = new Color(140,140,140);
	
	protected final HeaderContentPanel contentPanel;
	
	private final FilterIconState sorter;
	private final ColumnHeaderTable tableModel;
	
	protected Color gradientStart;
	protected Color gradientEnd;
	
	private int activeColumn;
	private int sortColumn;
	private boolean selected;
	private boolean highlighted;
	private Paint plainPaint;
	private GradientPaint sortedPaint;

	private GradientPaint selectedPaint;
	private Rectangle fillBounds;
	private final Rectangle hitBounds;
	private ImageIcon sortIcon;
	private ImageIcon ascendingIcon;
	private ImageIcon selectedIcon;
	private ImageIcon filterIcon;
	private boolean resetDone;
	private int filterColumn;
	/**
	 * Whether the last configured cell was ascending or descending; paintComponent uses it to
	 * choose sortedPaint.
	 */
	private boolean sorted;

	public SortHeaderRenderer(ColumnHeaderTable tableModel) {
		this.tableModel = tableModel;
		sorter = new FilterIconProvider();
		activeColumn = -1;
		sortColumn = -1;
		filterColumn = -1;
		contentPanel = new HeaderContentPanel();
		hitBounds = new Rectangle();
		// initColors must run before initComponents, because the setFont call there rebuilds the
		// paints from gradientStart and gradientEnd.
		initColors();
		initComponents();
	}

	public void reset() {
		// resetDone is never set back to false in this class, so only the first call clears the
		// columns.
		if (resetDone) {
			return;
		}
		activeColumn = -1;
		sortColumn = -1;
		filterColumn = -1;
		resetDone = true;
	}

	protected void initComponents() {
		setLayout(new BorderLayout());

		add(contentPanel, BorderLayout.CENTER);
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1 , ThemeColors.BORDER_GRAY));
		setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    
	    // This is set before the type check, so selection still drives the background for tables
	    // that are not a SortableTable.
	    this.selected= column == activeColumn;

	    // fail-fast handling
    	if ( !( table instanceof SortableTable ) ) {
    		return this;
    	}
        
        // A filter entry for the column switches the middle row to its symbol; otherwise the plain
        // text card shows.
        String columnId = tableModel.getModel().getColumnIdentifier(column);
        boolean filtered = ((tableModel.containsEntry(columnId)));
        if (filtered){
            char symbol = tableModel.getEntry(columnId).getSymbol();
            contentPanel.setCharacter(symbol);
        }
        contentPanel.showCard(filtered ? "character" : "default");
        
        
        // A null value leaves an empty label and returns before the icon and sort state are set,
        // so those keep the previous cell's values.
        String headerText = (value == null) ? "" : Messages.getMessage( "TableHeader", value.toString() );
        contentPanel.setLabelText( headerText );
        
		// there is no text in header
        if (value==null) {
            return this;
        }

        ImageIcon icon = selectIcon(value.toString(), column);
        contentPanel.setSortIcon(icon);
        // Character mode follows the FilterIconState filtered flag for the header text, not the
        // tableModel entry checked above.
        contentPanel.setCharacterMode(sorter.isFiltered(value.toString()));
        
        // Sort state is looked up by the table model's column name, which must match the name
        // passed to updateSort.
        String sortKey = tableModel.getColumnName(column);
        SortOrder3 sortOrder = getSortOrder(sortKey);
        short priority = getSortPriority(sortKey);
        sorted = sortOrder == SortOrder3.ASCENDING || sortOrder == SortOrder3.DESCENDING;
        
        contentPanel.setSortOrder(sortOrder);
        contentPanel.setSortPriority(priority);

        return this;
	}

	
	
	/**
	 * The order of the checks sets precedence: the filter column's black icon, then a filtered
	 * column's accent icon, then the sort column's plain icon, then a selected column's plain icon
	 * when highlighted or its gray icon otherwise.
	 */
	private ImageIcon selectIcon(String columnName, int column) {
		if (columnName == null) {
			return null;
		}
		if (!tableModel.isColumnActive(column)) {
		    return null;
		}

		boolean filtered = isFiltered(columnName);
		boolean sortActive = (column == sortColumn);
		boolean filtering = (column == this.filterColumn);
		if (filtering) {
			return this.filterIcon;
		}
		if (filtered) {
			return ascendingIcon;
		}
		if (sortActive) {
			return sortIcon;
		}
		if (selected && highlighted) {
			return sortIcon;
		}
		if (selected) {
			return selectedIcon;
		}

		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!isOpaque()) {
			super.paintComponent( g );
			return;
		}
		
		Graphics2D gradient = (Graphics2D)g;
		
		// The paints are rebuilt when the cell height no longer equals the y where sortedPaint
		// ends.
		if (sortedPaint.getPoint2().getY() != getHeight()) {
			createPaints();
		}
		
		if (selected) {
    		gradient.setPaint(selectedPaint);
        } else if (sorted) {
            gradient.setPaint(sortedPaint);
    		
    	} else {
    	    gradient.setPaint(plainPaint);
    	}
    	fillBackground(gradient);

		// Opacity is turned off for a moment so the panel's default painting skips its background
		// fill and leaves the gradient visible, then turned back on.
		setOpaque(false);
		super.paintComponent(g);
		setOpaque(true);
	}

	private void fillBackground(Graphics2D gradient) {
		// The rectangle is created once and resized only when the cell size changes.
		if ( fillBounds == null ) {
			fillBounds = new Rectangle(0,0, getWidth(), getHeight());
		}
		if (fillBounds.getWidth() != getWidth() || fillBounds.getHeight() != getHeight() ) {
			fillBounds.setSize(getWidth(), getHeight());
		}
		gradient.fill(fillBounds);
	}
	
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		// may be called by the superclass constructor before the fields are set
		if (contentPanel==null){
			return;
		}
		
		contentPanel.setFont(font);
		this.createPaints();
		

		// The base image is sized for the font, and the three other icons are tinted copies of it
		// in accent, gray and black.
		Dimension iconSize = TableStyles.getIconSize(font);
		sortIcon = IconLoader.loadIconSized( "filter_small", iconSize.width, iconSize.height );
		ascendingIcon = ImageTools.colorizeIcon(sortIcon, TableStyles.ACCENT_COLOR);
		selectedIcon = ImageTools.colorizeIcon(sortIcon, GRAY);
		filterIcon = ImageTools.colorizeIcon(sortIcon, Color.BLACK);
		
	}

	/**
	 * Gradients run from y 0 to the height at this moment and are rebuilt through setFont, setColors
	 * and paintComponent when the height changes. The selected and sorted paints ignore
	 * gradientStart and gradientEnd.
	 */
	protected void createPaints() {
		plainPaint = createGradient(gradientStart, gradientEnd);
		Color start = new Color(199, 221, 255);
		Color end = new Color(159, 189, 255);
    	selectedPaint = new GradientPaint(0, 0, start, 0, getHeight(), end, false);
		sortedPaint = new GradientPaint(0, 0, ThemeColors.SELECTED_BG, 0, getHeight(), ThemeColors.ACTIVE_BG, false);
	}
	
	private Paint createGradient(Color start, Color end) {
		return new GradientPaint(0, 0, start, 0, getHeight(), end, false);
	}

	public boolean hitsFilter(Rectangle cellRect, MouseEvent e) {
		// The hit box is labelSize wide at the cell's right edge and starts below the ascending
		// strip; for cell x 100, width 80, a 16 by 16 label and strip height 4 the box is (164, 4,
		// 16, 16).
		int x = cellRect.x + cellRect.width; 
		int width = contentPanel.getLabelSize().width;
		int height = contentPanel.getLabelSize().height;
		Dimension arrowSize = contentPanel.getArrowSize();
		int y = arrowSize.height;

		hitBounds.setBounds(x - width, y, width, height);
		return hitBounds.contains(e.getPoint());
	}
	
	public void setActiveColumn(int column) {
		activeColumn = column;
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public void setSortColumn(int sortedColumn) {
		this.sortColumn = sortedColumn;
	}
	
	public void setFilterColumn(int filterColumn) {
		this.filterColumn = filterColumn;
	}
	
	/**
	 * Descending is tested before ascending in both passes, so a name flagged with both reports
	 * DESCENDING; the first pass needs a priority slot, the second only the sorted flag.
	 */
	public SortOrder3 getSortOrder(String columnName){
	    if ((sorter.isDescending(columnName)) 
	            && (sorter.isFirst(columnName) || sorter.isSecond(columnName) || sorter.isThird(columnName))) {
	        return SortOrder3.DESCENDING;
	    }
	    if ((sorter.isAscending(columnName)) 
	            && (sorter.isFirst(columnName) || sorter.isSecond(columnName) || sorter.isThird(columnName))) {
	        return SortOrder3.ASCENDING;
	    }
	    if (!sorter.isSorted(columnName)){
	        return SortOrder3.UNSORTED;
	    }
	    if (sorter.isDescending(columnName)){
	        return SortOrder3.DESCENDING;
	    }
	    if (sorter.isAscending(columnName)){
	        return SortOrder3.ASCENDING;
	    }
	    return SortOrder3.UNSORTED;
	}
	
	public short getSortPriority(String columnName){
        // The first match wins, so slots are tried 1, 2, 3; 0 means no slot, which SortArrowPanel
        // still draws as a single arrow when an order is set.
        if (sorter.isFirst(columnName)) {
            return 1;
        }
        if (sorter.isSecond(columnName)) {
            return 2;
        }
        if (sorter.isThird(columnName)) {
            return 3;
        }
        return 0;
    }
	
	
	/**
	 * The entry for columnName is reset first, then rebuilt from the data source's filters and the
	 * sort model; the sort model is queried by columnKey while the flags are stored under
	 * columnName.
	 */
	public synchronized void updateSort(String columnKey,  String columnName) {

		sorter.reset(columnName);
		if (tableModel.getDataSource().getFilters().countComponents(columnName) > 0){
		    sorter.setFiltered(columnName);
		}
		SortModel sortModel = tableModel.getModel().getSortModel();
		if (sortModel.getOrder(columnKey) == SortOrder3.ASCENDING) {
			sorter.setAscending(columnName);
		} else if (sortModel.getOrder(columnKey) == SortOrder3.DESCENDING) {
			sorter.setDescending(columnName);
		}
		// A slot other than FIRST, SECOND or THIRD leaves no priority flag, so getSortPriority
		// returns 0.
		ColumnSlot slot = sortModel.getColumnPosition(columnKey);
		switch (slot) {
		case FIRST:
			sorter.setFirst(columnName);
			break;
		case SECOND:
			sorter.setSecond(columnName);
			break;
		case THIRD:
			sorter.setThird(columnName);
			break;
		default:
			break;
		}
	}
	
	public boolean isFiltered(String columnName){
	    if (sorter == null){
	        return false;
	    }
	    return sorter.isFiltered(columnName); 
	}
	
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// Both gradient ends take the same colour, giving a flat background.
		setColors(bg, bg);
	}
	
	protected void initColors(){
		this.setColors(ThemeColors.LIGHT_GRAY_BG, ThemeColors.HOVER_BG);
	}

	protected void setColors(Color start, Color stop) {
		this.gradientStart = start;
		this.gradientEnd = stop;
		createPaints();
	}
	
	@Override
	public void setForeground(Color fg) {
	    super.setForeground(fg);	
	    
		// may be called by the superclass constructor before the fields are set
		if (contentPanel == null){
			return;
		}
		
		contentPanel.setForeground(fg);
	}
}
