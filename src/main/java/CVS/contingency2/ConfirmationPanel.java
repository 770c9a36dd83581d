/*
 * Builds a centred row of two buttons for a yes/no answer and maps Enter and Escape to the same
 * two answers. The buttons are created with "Approve" and "Stop", the same names the key actions
 * use, and carry localized "Yes" and "No" labels. bindSource attaches one StringActionListener to
 * both buttons and to the KeyboardManager, so a click and a key press reach the listener the same
 * way. unbindSource takes the listener off again and should run before release, which frees the
 * keyboard bindings and the buttons.
 */
package CVS.contingency2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

//--------------------------------------------------------------------
//
// Notion: the panel displays the two buttons "Approve" and "Stop"
//         for the purpose of confirming or rejecting an action
//
//--------------------------------------------------------------------

class ConfirmationPanel extends TransparentPanel  {
	

	// layout
	
	private BevelButton approveButton;
	/**
	 * Null until the constructor's try block creates it, which is why setFont checks both buttons.
	 */
	private BevelButton stopButton;
		
	// input

	private KeyboardManager contingencyList;
	
	//--------------------------------------------------------------------
	//
	// constructors/creators
	//
	//--------------------------------------------------------------------	

	public ConfirmationPanel() {
		
		super();
		
		try {

         // One bold font is shared by both buttons; a later setFont call replaces it on both.
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

         // create layout
         
		   approveButton = new BevelButton("Approve");
		   // Approve gets the confirmation button style and Stop the regular one; both labels come
		   // from the OrderEntry message bundle.
		   approveButton.setUI(StyledButtonUI.createConfirmation());
		   approveButton.setText(Messages.getMessage("OrderEntry", "Yes"));
		   approveButton.setFont(font);

		   stopButton = new BevelButton("Stop");
		   stopButton.setUI(StyledButtonUI.createRegular());
		   stopButton.setText(Messages.getMessage("OrderEntry", "No"));
		   stopButton.setFont(font);
		   
			// create the layout
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// Glue on the outer sides and between the buttons centres the pair, and the 10-pixel
			// strut after Approve keeps them at least 10 pixels apart however wide the panel is.
			add(Box.createHorizontalGlue());
			add(approveButton);
			add(Box.createHorizontalStrut(10));
			add(Box.createHorizontalGlue());
			add(stopButton);
			add(Box.createHorizontalGlue());
			
			// fixed size
			
			approveButton.setFixedSize(160, 40);
			// Both buttons get the same 160 by 40 size, so the two answers look alike whatever
			// their label lengths.
			stopButton.setFixedSize(160, 40);
			
		} catch (Throwable e) {			
			// A build failure is reported and swallowed, so the constructor still finishes,
			// possibly with one or both button fields null.
			ErrorReporter.report(e, getClass(), "CONT - contingency confirmation: init");			
		}	
		
		// input
		
		contingencyList = new KeyboardManager(this);
		// Runs after the try block, so Enter and Escape are registered even when building the
		// buttons failed.
		addContingencies();
	}

	//--------------------------------------------------------------------
	//
	// release data
	//
	//--------------------------------------------------------------------	

	@Override
	public void release() {
	   // Frees the key bindings and both buttons before the superclass; a listener added with
	   // bindSource should first be removed with unbindSource.
	   contingencyList.release();
	   approveButton.dispose();
	   stopButton.dispose();
	  	super.release();
	}
	
	//--------------------------------------------------------------------
	//
	// access
	//
	//--------------------------------------------------------------------	
	
	public void bindSource(StringActionListener s) {
		// The same listener receives button clicks and Enter/Escape presses, so it only has to
		// tell "Approve" from "Stop".
		approveButton.addFireListener(s);
      stopButton.addFireListener(s);
      contingencyList.addActionListener(s);
	}

	//--------------------------------------------------------------------
	//
	// access
	//
	//--------------------------------------------------------------------	

	public void unbindSource(StringActionListener s) {
		// Must be given the same listener that was passed to bindSource, since each source removes
		// by that listener.
		approveButton.removeFireListener(s);
	   stopButton.removeFireListener(s);
	   contingencyList.removeActionListener(s);
	}
	
	//--------------------------------------------------------------------
	//
	// handle input
	//
	//--------------------------------------------------------------------	

	private void addContingencies() {
	   // WHEN_IN_FOCUSED_WINDOW makes Enter send "Approve" and Escape send "Stop" whenever the
	   // containing window has focus, not only when this panel does.
	   contingencyList.registerAction(
	   			new KeyActionDescriptor("Approve", KeyEvent.VK_ENTER), 
	   			JComponent.WHEN_IN_FOCUSED_WINDOW);
	   contingencyList.registerAction(
	   			new KeyActionDescriptor("Stop", KeyEvent.VK_ESCAPE), 
	   			JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	//--------------------------------------------------------------------
	//
	// apply font
	//
	//--------------------------------------------------------------------	

	@Override
	public void setFont(Font font) {
		// The buttons are null until the constructor has created them, so a call before then, or
		// after that step failed, only sets the panel's own font.
		super.setFont(font);
      if (approveButton != null) {
   		approveButton.setFont(font);
   	}
      if (stopButton != null) {
   		stopButton.setFont(font);
   	}
	}
}
