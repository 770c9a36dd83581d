package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

/**
 * A horizontal toolbar holding icon buttons.
 */
public class IconToolBar extends ComponentPanel {
	
	private boolean released;
	
	private ObjectList buttons;
	private ObjectList listeners;
	
	private ClockLabel buttonListener;
	
/********************************************************************/
	
	/**
	 * Constructs an instance of IconToolBar.
	 */
	public IconToolBar() {
		super();
		
		released = false;
		
		buttons = new ObjectList();
		listeners = new ObjectList(1);
		
		buttonListener = new ClockLabel(this);
		
		// ---- configure the toolbar
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		// The glue must stay the last component, since addButton inserts before it. Buttons line
		// up from the left and spare width stays on the right.
		add(Box.createHorizontalGlue());
		
		setHeight2(20);
	}
	
/********************************************************************/

	/**
	 * Releases all related resources defined for this instance.
	 */
	
	@Override public void dispose() {
	
		// Disposal runs once; later calls return at once.
		if(released) {
			return;
		}
		
		released = true;
		
		// release all button listener actions
		for(ToolBarButton button : (Iterable<ToolBarButton>)buttons) {
			if(button == null) {
				continue;
			}
			
			button.removeActionListener4(buttonListener);
		}
		
		buttons.release();
		listeners.release();
	}

	/**
	 * Adds a new button to this toolbar
	 * 
	 * @param actionCommand the command of the action
	 * @param icon the icon of the button
	 * @param toolTipText the tool tip of the button
	 */
	public void addButton(String actionCommand, ImageIcon icon, String toolTipText) {
		ToolBarButton button = new ToolBarButton(actionCommand, icon);
						
		button.setButtonSize(25, 25);
		button.addActionListener(buttonListener);
		button.setToolTipText(toolTipText);
		
		// The index is the glue's current slot. With one button present the count is 2, so the new
		// button goes to index 1, just before the glue.
		add(button, getComponentCount() - 1);
		buttons.add(button);
	}
	
	/**
	 * Enables or disables a certain button.
	 * 
	 * @param name the name of the button
	 * @param state {@code true} for enabling, {@code false} for disabling
	 */
	public void setButtonEnabled(String name, boolean state) {
		// A null name changes nothing.
		if (name == null) {
			return;
		}
		
		for(ToolBarButton button : (Iterable<ToolBarButton>)buttons) {
			
			if(button == null) {
				continue;
			}
			
			// Only the first button with a matching command changes.
			if(name.equals(button.getActionCommand2())) {
				button.setEnabled(state);
				return;
			}
		}
	}
	
	/**
	 * Setup a new listener to gather action information.
	 * 
	 * @param listener the string action listener to add
	 */
	public void addListener(StringActionListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Methods to inform all registered listeners about
	 * a new event.
	 * 
	 * @param action the command of the action event
	 */
	void fireAction(String action) {
		for(StringActionListener listener : (Iterable<StringActionListener>)listeners) {
			// A listener that throws is reported, and the remaining listeners still run.
			try {
				listener.actionPerformed(action);
			} catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(), "Modules/Charts/IndicatorBuilder/ToolBar -" + 
																												" actionPerformed" + action);
			}
		}
	}
	
	/**
	 * Enables or disables all elements of the toolbar.
	 * 
	 * @param state {@code true} for enabling, {@code false} for disabling
	 */
	public void setAllEnabled(boolean state) {
		for (ToolBarButton button: (Iterable<ToolBarButton>)buttons) {
			button.setEnabled(state);
		}
	}
	
/********************************************************************/
	
}
