/*
 * Ties a mouse listener and a GlowEffect to a Swing component so that hovering fades in a glow
 * behind its icon. The listener updates the button state and starts the glow fades. The owning
 * component calls paint with its icon, which feeds the icon's image and size into the glow and
 * draws whatever image the effects thread has produced so far.
 */
package CVS.ComponentsV2.effects;

import CVS.LifecycleObject;
import CVS.ComponentsV2.actions.ToolbarSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class HoverEffect extends LifecycleObject {
	
	protected ButtonState state;
	protected GlowEffect glow;
	final JComponent component;
	boolean glowEnabled;

	private final HoverListener mouseListener;
	
	public HoverEffect( JComponent c ) {
		
		this.component = c;
		state = new ButtonState( this );
		mouseListener = new HoverListener( this );
		glow = new GlowEffect( c );
		
		component.addMouseListener( mouseListener );
		
		setGlowEnabled( true );
	}

	@Override
	public void release() {
		
		super.release();
		
		// Detaching the listener stops further state changes and glow fades for this component.
		component.removeMouseListener( mouseListener );
	}

	public void paint( Graphics g, ImageIcon icon ) {

		if( !component.isEnabled() ) return;
		
		if( state.isActivated() || state.isIdle() ) {

			drawGlow( g, icon );
		}
	}
	
	/**
	 * Draws the glow of the icon, centered on the component.
	 */
	private void drawGlow( Graphics g, ImageIcon icon ) {

		Font font = component.getFont();
		if( !g.getFont().equals( font ) ) {

			g.setFont( font );
		}

		int w = component.getWidth();
		int h = component.getHeight();
		Color glowColor = ToolbarSettings.getInstance().getTopBarGlowColor();
		
		int cw = icon.getIconWidth();
		int ch = icon.getIconHeight();

		glow.setGlowColor( glowColor );
		glow.setHeight( ch );
		glow.setWidth( cw );
		// Each paint refreshes the color, size and source, so the effects thread renders from the
		// current icon on its next step.
		glow.setSource( icon.getImage() );
		
		Image img = glow.getGlowImage();
		
		if( img == null ) return;

		// The glow is drawn 3 px up and left of the centered icon and stretched 18 px larger on
		// each axis; for example, a 40x30 component with a 16x16 icon draws it at (9,4), sized
		// 34x34.
		g.drawImage( img, 
			( ( w - cw ) >> 1 ) - 3, ( ( h - ch ) >> 1 ) - 3,
			cw + 18, ch + 18, null
		);
	}
	
	/**
	 * Sets whether the glow is shown.
	 * @param glow true to enable the glow
	 */
	public void setGlowEnabled( boolean glow ) {

		this.glowEnabled = glow;
	}

	public void reset() {

		glow.reset();
	}
}
