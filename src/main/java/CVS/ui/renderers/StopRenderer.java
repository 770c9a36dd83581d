/*
 * Command cell with stop, chart and info buttons. On each paint, the stop button is disabled and
 * labelled done when the row value is a TradingIdRowKey that reports ready; otherwise it is
 * enabled with the stop label. Chart and info state are set directly on their button models.
 */
package CVS.ui.renderers;

import CVS.algo.ui2.Translations;
import CVS.bots.table.model.TradingIdRowKey;
import CVS.ui.table.renderer.button.ButtonFactory;
import CVS.ui.table.renderer.button.ImageIconButton;
import CVS.ui.table.renderer.button.TextButton;

import javax.swing.JTable;

public class StopRenderer extends BaseCellRenderer {

    public static final String KEY_CHART      = "chart";
    public static final String KEY_STOP       = "stop";
    public static final String KEY_INFO       = "info";
	    
    private ImageIconButton chartButton;
    private TextButton stopButton;
    private ImageIconButton infoButton;
    
    public StopRenderer() {
    	super();
    }
    
    @Override
    protected void createCells() {
    	stopButton = ButtonFactory.createTextButton(Translations.translate(KEY_STOP));
    	addCell(KEY_STOP, stopButton);
    	
    	chartButton = ButtonFactory.createIconButton("Desktop Chart Small");
    	addCell(KEY_CHART, chartButton);

    	infoButton = ButtonFactory.createIconButton("Info");
    	addCell(KEY_INFO, infoButton);
    }
    
    @Override
    protected void updateCells(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Never null, since createCells always adds a KEY_STOP cell.
        final ToolbarButton stopCell = findCell(KEY_STOP);
        if(value instanceof TradingIdRowKey) {
            TradingIdRowKey key = (TradingIdRowKey)value;
            // The text and state change only when the enabled flag differs, so repeated paints of
            // rows in the same state do not set the label again.
            if(key.getReady()) {
                if(stopCell.isEnabled()) {
                	stopCell.setEnabled(false);
                	stopButton.setText(Translations.translate("done"));
                }
            }
            else if(!stopCell.isEnabled()) {
            	stopCell.setEnabled(true);
            	stopButton.setText(Translations.translate(KEY_STOP));
            }
        }
        else {
        	// For any other value the button is reset unconditionally, because the one shared
        	// component may still carry a previous row's done state.
        	stopCell.setEnabled(true);
        	stopButton.setText(Translations.translate(KEY_STOP));
        }
    }
    
    public void setChartState(boolean selected, int index) {
    	chartButton.setKeyState(selected, index);
    }
    
    public void setInfoState(boolean selected, int index)	{
    	infoButton.setKeyState(selected, index);
    }
}
