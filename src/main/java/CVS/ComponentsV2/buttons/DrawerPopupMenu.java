/*
 * A popup menu of DrawerMenuItem entries that finds items by command, fans listener registration
 * out to its items and tells StateListeners when it shows or hides. It sizes itself by its
 * preferred size rather than its laid-out size.
 */
package CVS.ComponentsV2.buttons;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

class DrawerPopupMenu extends JPopupMenu implements ButtonContainer{
	
	private ObjectList listeners;
	

	DrawerPopupMenu(){
		super();
		listeners = new ObjectList(1);
	}
	
	
	/**
	 * Linear search that assumes every child is a DrawerMenuItem, since the cast fails otherwise.
	 * Objects.equals lets a null command match an item whose command is null, and the first match
	 * wins.
	 */
	@Override
	public DrawerMenuItem findButton(String command){
		DrawerMenuItem button = null;
		for(int counter = 0; counter< getComponentCount(); counter++){
			button = (DrawerMenuItem) getComponent(counter);
			if(Objects.equals(button.getCommand(), command)){
				return button;
			}
		}
		
		return null;
	}
	
	/**
	 * Registers the listener only with items present now; items added later do not get it.
	 */
	@Override
	public void addActionListener(StringActionListener listener){
		DrawerMenuItem button = null;
		for(int counter = 0; counter< getComponentCount(); counter++){
			button = (DrawerMenuItem) getComponent(counter);
			button.addCommandListener(listener);
		}
	}
	
	@Override
	public void removeActionListener(StringActionListener listener){
		DrawerMenuItem button = null;
		for(int counter = 0; counter< getComponentCount(); counter++){
			button = (DrawerMenuItem) getComponent(counter);
			button.removeCommandListener(listener);
		}
	}
	
	@Override
	public void addStateListener(StateListener listener){
		listeners.add(listener);
	}
	
	@Override
	public void removeStateListener(StateListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * State listeners hear onHide before the superclass fires its own popup event, and a failing
	 * listener is reported without stopping the others.
	 */
	@Override
	protected void firePopupMenuWillBecomeInvisible() {
		StateListener listener = null;
		for(int counter = 0; counter < listeners.size(); counter++){
			try{
				listener = (StateListener) listeners.get(counter);
				listener.onHide();
			} catch(Exception invoke){
				ErrorReporter.report(invoke, this.getClass(), "ComponentsV2/Buttons/CVSDrawerBuilder - drawerWillBecomeInvisible");
			}
		}
		super.firePopupMenuWillBecomeInvisible();
	}
	
	/**
	 * State listeners hear onShow before the superclass fires its own popup event.
	 */
	@Override
	protected void firePopupMenuWillBecomeVisible() {
		StateListener listener = null;
		for(int counter = 0; counter < listeners.size(); counter++){
			try{
				listener = (StateListener) listeners.get(counter);
				listener.onShow();
			} catch(Exception invoke){
				ErrorReporter.report(invoke, this.getClass(), "ComponentsV2/Buttons/CVSDrawerBuilder - draweWillBecomeVisible");
			}
		}
		
		super.firePopupMenuWillBecomeVisible();
	}
	
	

	/**
	 * Shows the menu at the given point relative to the component, then forces it visible.
	 */
	@Override
	public void showAt(JComponent component, Point location) {
		show(component, location.x, location.y);
		super.setVisible(true);
	}



	@Override
	public void hide() {
		super.setVisible(false);
		
	}



	/**
	 * Reports the preferred width rather than the laid-out width, which is what setMinWidth
	 * changes.
	 */
	@Override
	public int getWidth() {
		return super.getPreferredSize().width;
	}




	/**
	 * Changes the preferred width and keeps the preferred height.
	 */
	@Override
	public void setMinWidth(int width) {
		super.setPreferredSize(new Dimension(width, getPreferredSize().height));
	}




	@Override
	public int getHeight() {
		return super.getPreferredSize().height;
	}


}
