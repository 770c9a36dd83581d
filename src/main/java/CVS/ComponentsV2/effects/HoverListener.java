/*
 * Turns mouse events on the component into ButtonState changes and glow fades. Entering selects
 * and fades in, exiting deselects and fades out, and pressing clears the glow at once. Releasing
 * either restores the glow or clears it, depending on whether the state is still selected, and
 * each handler repaints afterward.
 */
package CVS.ComponentsV2.effects;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class HoverListener extends MouseAdapter {
	
	/** owner */
	final HoverEffect owner;
	
	HoverListener( HoverEffect owner ) {
		
		Objects.requireNonNull( owner );
		this.owner = owner;
	}
	
	@Override
	public void mousePressed( MouseEvent e ) {
		
		if( isComponentDisabled() ) return;
	
		owner.state.press();

		if( owner.glowEnabled ) {

			owner.glow.reset();
		}

		owner.component.repaint();
	}

	@Override
	public void mouseReleased( MouseEvent e ) {
		
		if( isComponentDisabled() ) return;

		owner.state.release();

		if( !owner.state.selected ) {

			if( owner.glowEnabled ) {

				owner.glow.reset();
			}

			owner.component.repaint();
		}
		else {

			if( owner.glowEnabled ) {

				owner.glow.show();
			}

			owner.component.repaint();
		}
	}

	@Override
	public void mouseEntered( MouseEvent e ) {
		
		if( isComponentDisabled() ) return;

		owner.state.select();

		if( owner.glowEnabled ) {

			owner.glow.show();
		}

		owner.component.repaint();
	}
	
	@Override
	public void mouseExited( MouseEvent e ) {
		
		super.mouseExited( e );
		
		if( isComponentDisabled() ) return;

		owner.state.deselect();

		if( owner.glowEnabled ) {

			owner.glow.hide();
		}

		owner.component.repaint();
	}
	
	/**
	 * Besides reporting the disabled state, this resets the button state and repaints, so a
	 * disabled component drops any hover look.
	 */
	private boolean isComponentDisabled() {
		
		if( !owner.component.isEnabled() ) {
			
			owner.state.reset();
			owner.component.repaint();
			return true;
		}
		
		return false;
	}
}
