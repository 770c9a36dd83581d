/*
 * Popup for picking values from an available set with a dual list, with OK and Cancel buttons
 * below it. OK or Cancel sets the confirmed flag and hides the popup. The caller then reads
 * isConfirmed and getValues, which returns the items the dual list panel displays.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;

class AddOptionsDialog extends PopupContent{
	  	    
    private OkCancelPane optionsPanel;
	private DualListPanel valuesList;
	
	private boolean confirmed = false;
	   
	public AddOptionsDialog(Vector avail){
	   // Defaults the list panel size to 110 by 250.
	   this(avail, 110, 250);
	}
	   
	public AddOptionsDialog(Vector avail, int w, int h){
	    setTitle(Messages.getMessage("General", "Add Options"));
		  
		buildLayout(avail, w, h);  
	}
	

	@Override
	public void destroy(){
        if (canClose())
            return;
        // The listener is detached first, then the button pane and the list are destroyed, and the
        // base popup is destroyed last.
        optionsPanel.removeListener(getActionListener());  
        optionsPanel.destroy(); 
        valuesList.destroy();
        super.destroy();
    }
    
    
	private void buildLayout(Vector avail, int w, int h){
		
		    // The dual list starts with an empty first vector and the supplied available values as
		    // the second.
		    valuesList = new DualListPanel(new Vector(), avail, w, h);
		    
		    optionsPanel = new OkCancelPane(0, 5);
	    	optionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
	        optionsPanel.addListener(getActionListener());
	        
	        setLayout(new BorderLayout());
	        add(valuesList, BorderLayout.CENTER);
	      
	        add(new LabeledControlPanel(optionsPanel,
	             "CVS.Modules.QuotesMonitor.AddOptionsDialog"), BorderLayout.SOUTH);
	}
	
	
	@Override
	public void onCommand(String actionCommand){	
		// Commands other than Ok and Cancel fall through to the base popup's handling.
		if (actionCommand.equals("Ok")){	
			confirmed = true;
		    hidePopup();	    	
	    }else if (actionCommand.equals("Cancel")){
	    	confirmed = false;
	        hidePopup();	    		    
	     }else
	       super.onCommand(actionCommand);
		
	}
	
	
	public boolean isConfirmed(){
	   return confirmed;
	}
	
	
	public Vector getValues(){
	  return valuesList.getDisplayedItems();		
	}
	
	@Override
	protected void beforeShow(){
		  requestFocusInWindow();
	}
   
}
