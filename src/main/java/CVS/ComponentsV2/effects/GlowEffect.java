/*
 * Holds one component's glow state: a source image, a target size, a color, and a progress from 0
 * to 1. A fade-in task and a fade-out task advance that progress on the shared EffectsManager
 * thread and write glowImage through the DropShadow. The lock guards the fields that thread reads
 * while painting code calls the setters and getGlowImage.
 */
package CVS.ComponentsV2.effects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

public class GlowEffect {

	float progress = 0;
	DropShadow shadow = new DropShadow();

	Component component = null;
	Image source = null;
	
	/** output */
	Image glowImage = null;
	int width = 0;
	int height = 0;
	Color glowColor = new Color( 0x1b6bf1 );
	Object lock = new Object();
	 
	private ComponentProvider showTask = new GlowFadeInTask( this );
	private ComponentProvider hideTask = new GlowFadeOutTask( this );

	public GlowEffect( Component c ) {

		this.component = c;
	}

	public Image getGlowImage() {

		synchronized( lock ) {

			return glowImage;
		}
	}

	public void setSource( Image image ) {

		synchronized( lock ) {

			source = image;
		}
	}

	public void setWidth( int w ) {

		synchronized( lock ) {

			width = w;
		}
	}

	public void setHeight( int h ) {

		synchronized( lock ) {

			height = h;
		}
	}

	/**
	 * Cancelling the fade-out first keeps the two tasks from moving progress in opposite
	 * directions.
	 */
	public void show() {

		EffectsManager.getInstance().removeEffect( hideTask );
		EffectsManager.getInstance().addEffect( showTask );
	}

	public void hide() {

		EffectsManager.getInstance().removeEffect( showTask );
		EffectsManager.getInstance().addEffect( hideTask );
	}

	/**
	 * Unlike hide, this drops the image at once instead of fading it out.
	 */
	public void reset() {

		EffectsManager.getInstance().removeEffect( showTask );
		EffectsManager.getInstance().removeEffect( hideTask );

		synchronized( lock ) {

			glowImage = null;
			progress = 0;
		}
	}

	public void setGlowColor( Color c ) {

		glowColor = c;
	}
}
