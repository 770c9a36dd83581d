/*
 * Handles string-named keyboard actions for the tab selection window, closing it on "Close Dialog"
 * and ignoring every other command. The window must be non-null.
 */
package CVS.ComponentsV2.tabs;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

class TabWindowCloseListener implements StringActionListener {

	final TabSelectWindow tabWindow;

    TabWindowCloseListener( final TabSelectWindow tabSelectWindow ) {
    	
		tabWindow = Objects.requireNonNull( tabSelectWindow );
    }
    
    @Override
    public void actionPerformed( final String actionCommand ) {

    	if (actionCommand.equals("Close Dialog")) {
    		tabWindow.closeDialog();
    	}
    }
}
