/*
 * Keeps a popup menu of text items, each carrying an action command, plus a list of
 * StringActionListener objects. Each method that touches Swing (build, dispose, addItem,
 * clearItems, show) first checks for the event thread; if it is elsewhere, it posts a task that
 * calls back and returns at once. All items share one MenuItemListener built with this menu, and
 * fireAction passes a command string to every registered listener in list order.
 */
package CVS.contract.lookup;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;

import javax.swing.JMenuItem;

class ContextMenu extends LifecycleObject {

	private MenuPopup menu;
	private MenuItemListener listener;

	/**
	 * Listeners
	 */
	private ObjectList listeners = new ObjectList( 1 );

	/**
	 * When constructed off the event thread, menu and listener stay null until the posted
	 * ContextMenuBuildTask runs.
	 */
	public ContextMenu() {
		build();
	}

	@Override
	public void release() {
		// A second release returns here, so disposal and listener release happen at most once.
		if ( isReleased() )
			return;
		
		dispose();

		// Release listeners
		listeners.release();

		super.release();
	}

	final void build() {
		if ( !SwingUtils.isOnEventThread() ) {
			SwingUtils.invokeLater( new ContextMenuBuildTask( this ) );
			return;
		}

		listener = new MenuItemListener( this );
		menu = new MenuPopup( this );
	}

	final void dispose() {
		if ( !SwingUtils.isOnEventThread() ) {
			SwingUtils.invokeLater( new EdtRebuildMenu( this ) );
			return;
		}

		// Runs while listener is still set, because clearItems needs that same reference to detach
		// it from each item.
		clearItems();
		menu = null;
		listener = null;
	}

	/**
	 * Add new item to the menu.
	 * 
	 * @param command
	 *            Action command
	 * @param text
	 *            Title
	 */
	public void addItem( final String command, final String text ) {
		if ( !SwingUtils.isOnEventThread() ) {
			SwingUtils.invokeLater( new EdtAddItem( this, command, text ) );
			return;
		}

		try {
			JMenuItem item = new JMenuItem( text );
			item.setActionCommand( command );
			// Every item gets the same listener instance, which is what lets clearItems detach
			// them all with one reference.
			item.addActionListener( listener );
			item.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
			menu.add( item );
		} catch ( Throwable e ) {
			// Failures are reported and swallowed, so the caller gets no sign that the item was
			// not added.
			ErrorReporter.report( e, getClass(), "add menu item" );
		}
	}

	public void clearItems() {
		if ( !SwingUtils.isOnEventThread() ) {
			SwingUtils.invokeLater( new EdtClearMenu( this ) );
			return;
		}

		try {
			for ( int i = 0; i < menu.getComponentCount(); i++ ) {
				// Only JMenuItem children have the listener detached; removeAll below drops every
				// child whatever its type.
				if ( menu.getComponent( i ) instanceof JMenuItem ) {
					JMenuItem item = (JMenuItem) menu.getComponent( i );
					item.removeActionListener( listener );
				}
			}

			menu.removeAll();
		} catch ( Throwable e ) {
			ErrorReporter.report( e, getClass(), "remove all menu items" );
		}
	}

	/**
	 * Show menu.
	 * 
	 * @param component
	 *            Dependent component
	 * @param x
	 *            X position
	 * @param y
	 *            Y position
	 */
	public void show( final Component component, final int x, final int y ) {
		if ( !SwingUtils.isOnEventThread() ) {
			SwingUtils.invokeLater( new EdtShowMenu( this, component, x, y ) );
			return;
		}

		try {
			menu.show( component, x, y );
		} catch ( Throwable e ) {
			ErrorReporter.report( e, getClass(), "show menu" );
		}
	}

	/**
	 * Add listener
	 * 
	 * @param listener
	 *            Listener object
	 */
	public void addListener( StringActionListener listener ) {
		listeners.add( listener );
	}

	/**
	 * Remove listener
	 * 
	 * @param listener
	 *            Listener object
	 */
	public void removeListener( StringActionListener listener ) {
		listeners.removeIdentity( listener );
	}

	/**
	 * Fire action event.
	 */
	final void fireAction( String command ) {
		// Size is read on each pass, and each listener receives the raw command string set on the
		// clicked item.
		for ( int i = 0; i < listeners.size(); i++ )
			((StringActionListener) listeners.get( i )).actionPerformed( command );
	}

}
