/*
 * Button that opens the row filter dialog and shows a small applied-filter icon beside its text
 * when the saved filter settings hide something. The constructor attaches one
 * FilterPropertyListener to ten filter properties, and each change calls updateIcon and starts the
 * tooltip controller. updateIcon sets the icon on the first hiding filter it finds and clears it
 * otherwise. unregisterFilters detaches the listener from the same ten property names.
 */
package CVS.positions.monitor;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.util.ErrorReporter;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Row Filters button
 * Computes the icon to make look different depending on the selected filters
 *
 */
public class RowFilterButton extends JButton implements ActionListener {
    /**
     * A single shared instance, so each removal in unregisterFilters matches an addition made in
     * the constructor.
     */
    private final FilterPropertyListener listener;
    /**
     * Set once the listener has been removed, so later unregisterFilters calls do nothing.
     */
    private boolean filtersApplied;
    
    OrdersAndPositionsMonitorSettings model;
    OrderPositionManager tooltipController;
    /**
     * Stays null if the icon fails to load; updateIcon then sets a null icon even when filters
     * hide rows.
     */
    private ImageIcon appliedIcon;

    public RowFilterButton(OrdersAndPositionsMonitorSettings _model, OrderPositionManager tooltipController) {
    	super(Messages.getMessage("PositionMonitor", "Row Filters"));
    	this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    	addActionListener(this);
    	this.model = _model;
        this.tooltipController = tooltipController;
        // Puts the button text to the left of the icon.
        setHorizontalTextPosition(SwingConstants.LEFT);
        
        ImageIcon icon = IconLoader.loadIcon("applied filter");
        if(icon != null){
        	Image img = icon.getImage();
        	// Scaled once here to 14 by 14 pixels rather than on each icon update.
        	this.appliedIcon = new ImageIcon(img.getScaledInstance(14, 14, Image.SCALE_SMOOTH));
        }
        this.listener = new FilterPropertyListener(this);
        Property property = null;
        // The same ten names appear in unregisterFilters; a name added here but not there leaves
        // the listener attached.
        property = _model.settings.getProperty("Show Fills Today");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Start-Of-Day Positions");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Open Trades");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Closed Trades");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Working Orders");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Rejected Orders");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Canceled Orders");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Cancel/Replaced Orders");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Suspended Orders");
        property.addChangeListener(listener);
        property = _model.settings.getProperty("Show Expired Orders");
        property.addChangeListener(listener);
    }
    
    /**
     * Unregisters the listener from the filter properties
     */
    public void unregisterFilters(){
    	// The listener is removed at most once.
    	if(filtersApplied){
    		return;
    	}
    	Property property = null;
        property = model.settings.getProperty("Show Fills Today");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Start-Of-Day Positions");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Open Trades");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Closed Trades");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Working Orders");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Rejected Orders");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Canceled Orders");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Cancel/Replaced Orders");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Suspended Orders");
        property.removeChangeListener(listener);
        property = model.settings.getProperty("Show Expired Orders");
        property.removeChangeListener(listener);
        filtersApplied = true;
    }
    
    /**
	 * The AWT event raised when the user clicks the button.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		//The dialog window
		RowFiltersPanel rowFilters =
				new RowFiltersPanel(this);
		//show as a modal dialog
		rowFilters.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);
		// applyFilters runs only for an accepted dialog; the dialog is disposed either way.
		if(rowFilters.isAccepted()){
			rowFilters.applyFilters();
		}
		rowFilters.disposeDialog();
	}
	
	public void updateIcon(){
		try{
			Property test = null;
			PropertyContainer my_properties = this.model.getSettings();
			// Open/closed mode takes precedence: when this property holds "openClosed", the icon
			// is shown without checking the boolean filters.
			test = my_properties.getProperty("FP_OC_FILTERS");
			if(test != null && test.getValue().equals("openClosed")){
		    	//filter is on open closed mode
		    	this.setIcon(this.appliedIcon);
		    	return;
		    }
			// The first boolean filter found false shows the icon and returns; absent properties
			// are skipped. Show Open Trades and Show Closed Trades are listened to but not checked
			// here.
			test = my_properties.getProperty("Show Fills Today");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Start-Of-Day Positions");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Working Orders");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Rejected Orders");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Canceled Orders");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Cancel/Replaced Orders");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Suspended Orders");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			test = my_properties.getProperty("Show Expired Orders");
			if(test != null){
				Boolean value = (Boolean)test.getValue();
				if(!value.booleanValue()){
					this.setIcon(appliedIcon);
					return;
				}
			}
			// Reached only when no check found a hiding filter; the null check avoids a needless
			// setIcon.
			if(this.getIcon() != null){
				this.setIcon(null);
			}
		}catch(Throwable t){
			// A null or non-Boolean value fails the cast or unboxing; the error is reported and
			// the icon keeps what it showed before.
			ErrorReporter.report(t, getClass());
		}
	}
}
