package CVS.forwardcurve;

import java.awt.Component;

import javax.swing.JPopupMenu;

/** Simply handles popup menu listeners and exposes a method to show a popup.
 * @see AbstractContentPane. */
class PopupMenuHandler extends CVS.LifecycleObject {
	// State: -------------------------------------------------------------------------------------
	/** The menu provider.  */
	private CVS.workspace.AbstractContentPane menuProvider;
	/** The mouse listener.  */
	private MouseHandler mouseHandler;
	/** The components. */ 
	private CVS.collections.ObjectList components;
	
	// Constructor: -------------------------------------------------------------------------------
	/** Creates new PopupMenuHandler. */
	public PopupMenuHandler(CVS.workspace.AbstractContentPane menuProvider) {
		this.menuProvider = menuProvider;
		// One listener is shared by every registered component.
		this.mouseHandler = new MouseHandler(this);
		this.components = new CVS.collections.ObjectList(1);
	}

   @Override
   public void release() {
		if (isReleased2()) return;

      // Walks backwards because removeComponent shrinks the list being walked. A forward walk
      // would skip entries.
      for (int i=components.size()-1; i>=0; i--) {
        final Component component = (Component)components.get(i);
        removeComponent(component);
      }
      components.release();

      // References are dropped only after every component has lost the listener.
      mouseHandler = null;
      menuProvider = null;

		super.release();
	}
	
	// Public: ------------------------------------------------------------------------------------
	/** Adds specified component. @param component the component to add the handler to. */
	public void addComponent(Component component) {
     components.add(component);
		component.addMouseListener(mouseHandler);
	}
	/** Removes specified component. @param component the component to remove the handler from. */
	public void removeComponent(Component component) {
     // The listener is detached before the component leaves the list, so none keeps a listener
     // that release cannot reach.
     component.removeMouseListener(mouseHandler);
     components.removeIdentity(component);
	}
	
	// Private: -----------------------------------------------------------------------------------
	final void showPopup(Component owner, int x, int y) {
		final JPopupMenu menu = menuProvider.getPopupMenu();
		// A provider may have no menu, in which case nothing is shown.
		if (menu == null) return;

		menu.show(owner, x, y);
	}
}
