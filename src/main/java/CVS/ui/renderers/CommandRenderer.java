/*
 * Command cell with close, chart, refresh and info buttons, laid out in that order. Each button is
 * keyed by a KEY_ constant, and click handling and setCellState use those same keys. Chart and
 * info state can also be set directly on their button models. Nothing changes per row beyond what
 * the base class applies.
 */
package CVS.ui.renderers;

import CVS.ui.table.renderer.button.ButtonFactory;
import CVS.ui.table.renderer.button.ImageIconButton;

import javax.swing.JTable;

public class CommandRenderer extends BaseCellRenderer {

    public static final String KEY_CHART      = "chart";
    public static final String KEY_REFRESH    = "id_relaunch";
    public static final String KEY_CLOSE      = "id_remove";
    public static final String KEY_INFO       = "info";
	    
    private ImageIconButton chartButton;
    private ImageIconButton refreshButton;
    private ImageIconButton closeButton;
    private ImageIconButton infoButton;
    
    public CommandRenderer() {
    	super();
    }
    
    @Override
    protected void createCells() {
    	closeButton = ButtonFactory.createRoseIconButton("Close");
    	addCell(KEY_CLOSE, closeButton);
    	
    	chartButton = ButtonFactory.createIconButton("Desktop Chart Small");
    	addCell(KEY_CHART, chartButton);

    	refreshButton = ButtonFactory.createIconButton("Refresh"); 
    	addCell(KEY_REFRESH, refreshButton);

    	infoButton = ButtonFactory.createIconButton("Info");
    	addCell(KEY_INFO, infoButton);
    }
    
    @Override
    protected void updateCells(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    }
    
    /**
     * Sets the key state on the chart button's model for the given index, bypassing the toolbar
     * wrapper that setCellState goes through.
     */
    public void setChartState(boolean selected, int index) {
    	chartButton.setKeyState(selected, index);
    }
    
    public void setInfoState(boolean selected, int index)	{
    	infoButton.setKeyState(selected, index);
    }
}
