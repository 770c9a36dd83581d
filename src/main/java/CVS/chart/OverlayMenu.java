/*
 * Style menu for one overlay: it resolves view properties and the style editor through the
 * overlay's name in the settings, and it adds three menu items. An OverlayMenuListener2 matches
 * each item's action command and routes the click to the chart handler.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class OverlayMenu extends ChartStylePanel 
{
    /**
     * Key used with lookupChartItem to find this overlay's view settings, and passed to the
     * handler by the listener.
     */
    String name; // name of the overlay:  ie.. overlay_no_1, etc.
	private Font font;

    ChartOperations chartHandler;

    private OverlayMenuListener2 menuListener;

    public OverlayMenu(ChartSettings2 settings, String instrument, 
    		Disposable pane, JComponent canvas, ChartOperations chartHandler, ChartSettings ctrl)
    {
        super(settings, pane, canvas, chartHandler, ctrl);
        
        this.name = instrument;
        this.chartHandler = chartHandler;
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    	// listener delegation
        this.menuListener = new OverlayMenuListener2(this);
    }

	@Override
	PropertyContainer getProperty(String groupName,
			ChartSettings2 syncSettings) 
	{
		return syncSettings.lookupChartItem(this.name).getViewSettings(groupName);
	}
	
	@Override
	String getChartType(ChartSettings2 syncSettings) 
	{
		// The chart type comes from the settings as a whole, not from the item looked up by name.
		return syncSettings.getChartName();
	}
	
	@Override
	PopupContent createStyleEditor(ChartSettings2 tmpSettings) 
	{
		// The dialog edits a clone of the given settings and copies the clone back into them only
		// when Ok is pressed.
		return new OverlayPropertiesDialog(tmpSettings, this.name);
	}

	/**
	 * edit, remove overlay(s)
	 */
	@Override
	ObjectList getExtraMenuItems() 
	{
		// These action command strings must match the ones OverlayMenuListener2 compares against
		// exactly; the listener's fourth command, Remove This Overlay Chart, has no item here.
		ObjectList items = new ObjectList();
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JMenuItem syncItem = new JMenuItem(Messages.getMessage("Charts", "edit_overlay_sync"));
        syncItem.setActionCommand("Edit Overlay Synchronization");
        syncItem.setFont(font);
        syncItem.addActionListener(menuListener);
        items.add(syncItem);

        JMenuItem removeItem = new JMenuItem(Messages.getMessage("Charts", "remove_main_overlay"));
        removeItem.setActionCommand("Remove Main Overlay");
        removeItem.setFont(font);
        removeItem.addActionListener(menuListener);
        items.add(removeItem);

		JMenuItem clearItem = new JMenuItem(Messages.getMessage("Charts", "remove_all_overlays"));
        clearItem.setActionCommand("Remove All Overlay Charts");
        clearItem.setFont(font);
        clearItem.addActionListener(menuListener);
        items.add(clearItem);
        
        return items;
	}

}
