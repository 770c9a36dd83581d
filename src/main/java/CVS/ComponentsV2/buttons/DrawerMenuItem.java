/*
 * A popup menu item that carries a command string from its MenuItemSpec. Swing clicks reach
 * fireAction through MenuItemActionListener, and each registered StringActionListener then
 * receives that command.
 */
package CVS.ComponentsV2.buttons;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.listener.StringActionListener;

import javax.swing.JMenuItem;

class DrawerMenuItem extends JMenuItem{

	private String actionCommand;
	private ObjectList actionListeners;
	private MenuItemActionListener listener;
	private boolean active;
	
	DrawerMenuItem(MenuItemSpec spec){
		this.actionCommand = spec.getCommand();
		
		this.setText(spec.getText());
		this.setFont(spec.getFont());
		
		this.listener = new MenuItemActionListener(this);
		this.addActionListener(listener);
		
		this.actionListeners = new ObjectList(1);
		active = false;
	}
	
	String getCommand(){
		return actionCommand;
	}
	
	void addCommandListener(StringActionListener listener){
		this.actionListeners.add(listener);
	}
	
	void removeCommandListener(StringActionListener listener){
		this.actionListeners.remove(listener);
	}
	
	/**
	 * Calls listeners in the order added; an exception from one is reported and the loop continues
	 * with the next.
	 */
	final void fireAction(){

		StringActionListener actionListener;
		for(int counter = 0; counter < this.actionListeners.size(); counter++){
			try{
			actionListener = (StringActionListener) this.actionListeners.get(counter);
			actionListener.actionPerformed(this.actionCommand);
			}catch(Exception invoke){
				ErrorReporter.report(invoke, this.getClass(), "ComponentsV2/Buttons/CVSDrawerBuilder - actionPerformed");
			}
		}
	}
}
