/*
 * Base for renderers that draw a horizontal row of ToolbarButtons in one table cell and hit-test
 * clicks on them. Subclasses add buttons by key from createCells, which the constructor calls
 * before laying them out centred between glue. On every paint, getRendererComponent pushes the
 * row's pressed and hover state and the theme colours into each button, then calls the subclass's
 * updateCells. Because one instance paints every row, any per-row state a subclass sets must be
 * set again for each row. Clicks and external selection are routed by the same string keys passed
 * to addCell.
 */
package CVS.ui.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ui.table.renderer.button.BaseButton;
import CVS.q.G.lookSettings.LookSettings;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTable;

abstract class BaseCellRenderer extends ComponentPanel implements CellRenderer {

    private Color foreground = Color.BLACK;
    private Color background = LookSettings.rowBackground;

    /**
     * Initialised before the constructor body runs, so createCells can fill it. Keys are looked up
     * linearly, and with duplicate keys the first one added wins.
     */
    private ObjectList<ToolbarButton> cells = new ObjectList<>(1);
	
    protected BaseCellRenderer() {
        // createCells runs while a subclass is still in superclass construction, so any subclass
        // fields it assigns must have no initializers; otherwise those initializers would run
        // afterwards and overwrite the values.
        createCells();
        layoutCells();
    }

    @Override
    public void dispose() {
    	if(canClose()) return;
        
        cells.release();
        super.dispose();
    } 
    
    @Override
    public void setTheme(LookSettings l) {
    	foreground = l.getColor("row foreground"); 
    	background = l.getColor("row background"); 
    }

    @Override
    public JComponent getRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

    	final Color panelBackground = (isSelected ? LookSettings.headerBlue : background);
    	final Color fgColor = foreground;
        // sync every button's state with the row being painted
        cells.forEach(button -> {
        	// A button is drawn pressed only on the row equal to its model's index, and only while
        	// its model is selected; setCellState uses this to mark one row's button.
        	button.setSelected(button.isHighlighted() && row == button.getBadgeCount());
        	// Hover comes from the model's own per-row check.
        	button.setVisibleFlag(button.hasFlag(row));
        	button.setBackground(panelBackground);
        	button.setForeground(fgColor);
        });
        
        setBackground(panelBackground);

        updateCells(table, value, isSelected, hasFocus, row, column);

        return this;
    }

    @Override
	public void setFont(Font f) {
    	Font boldFont = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
        super.setFont(boldFont);
        
        // cells is still null if setFont is called before field initialisation, for example from a
        // superclass constructor.
        if(cells == null || cells.size() == 0) return;

    	cells.forEach(button -> {
    		button.setFont(boldFont);
    	});
    }
    
    protected void addCell(String key, BaseButton button) {
    	ToolbarButton toolbar = new ToolbarButton(key, button);
        cells.add(toolbar);
    }

    /**
     * The event point is made relative to the cell by subtracting tableTopLeft and then the
     * button's bounds. A null or unknown key, or a disabled button, returns false.
     */
    public boolean handleClick(String key, MouseEvent me, Rectangle tableTopLeft) {
    	if(Objects.isNull(key)) return false;
    	
    	ToolbarButton btn = null;
    	for(int i = 0; i < cells.size(); i++) {
    		ToolbarButton compare = cells.get(i);    		
    		if(key.equals(compare.getKey())) {
        		btn = compare;
        		break; 
        	}
    	}
    	
    	return (btn != null ? btn.containsPoint(me, tableTopLeft) : false);
    }
    
    public void setCellState(String key, boolean selected, int stackIndex)
    {
    	if(Objects.isNull(key)) return;
    	
        ToolbarButton button = findCell(key);
        if(button != null) button.setBadge(selected, stackIndex);
    }
    
    protected ToolbarButton findCell(String key) {
        if(key == null) return null;
        
    	ToolbarButton btn = null;
    	for(int i = 0; i < cells.size(); i++) {
    		ToolbarButton compare = cells.get(i);    		
    		if(key.equals(compare.getKey())) {
        		btn = compare;
        		break; 
        	}
        }
    	    
        return btn;
    }

    private void layoutCells() {
    	int size;
    	ToolbarButton button;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Glue on both sides centres the buttons, and each button, including the last, is followed
        // by a 12-pixel strut.
        add(Box.createHorizontalGlue());
        for(int i = 0; i < cells.size(); i++) {
        	button = cells.get(i);
        	
        	add(button);
        	
            size = i;
            if(size < cells.size())
                add(Box.createHorizontalStrut(12));
        }

        add(Box.createHorizontalGlue());
    }

    protected abstract void createCells();

    protected abstract void updateCells(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return getRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
