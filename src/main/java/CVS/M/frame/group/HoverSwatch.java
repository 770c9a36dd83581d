/*
 * Wraps a group swatch so that a mouse click reports the swatch's group to a SwatchListener and
 * hovering switches the border between dark gray and light gray. The swatch registers itself as
 * its own mouse listener when constructed and unregisters in dispose.
 */
package CVS.M.frame.group;

import CVS.M.linked.LinkedGroup;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.BorderFactory;

/**
 * A group swatch that will invoke its listener when clicked.
 * Also, it highlights itself when hovered over.
 */
class HoverSwatch
	extends GroupSwatch
	implements MouseListener
{
	private SwatchListener listener;
	final GroupSelector owner;

	public HoverSwatch( GroupSelector owner, SwatchListener listener, LinkedGroup group ) {
		super( group );

		// Only the owner is checked; a null listener is accepted here, but mouseClicked
		// dereferences it, so a click would then throw.
		Objects.requireNonNull( owner );

		this.owner = owner;
		this.listener = listener;
		addMouseListener( this );
	}
	
	public void dispose() {
		if ( canClose() )
			return;
		// Detaching the mouse listener before clearing the listener field keeps later clicks from
		// reaching mouseClicked with a null listener.
		removeMouseListener( this );
		listener = null;
		super.dispose();
	}

	public void mouseClicked( MouseEvent event ) {
		this.listener.onSwatchChosen( getGroup() );
	}

	public void mousePressed( MouseEvent event ) {};
	public void mouseReleased( MouseEvent event ) {};

	public void mouseEntered( MouseEvent event ) {
		setBorder( BorderFactory.createLineBorder( Color.DARK_GRAY ) );
	}

	public void mouseExited( MouseEvent event ) {
		setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
	}
}
