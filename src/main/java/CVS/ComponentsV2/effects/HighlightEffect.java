/*
 * Holds one component's highlight state: a source image, a size, a fill color, and a progress from
 * 0 to 1. A fade-in task and a fade-out task advance that progress on the shared EffectsManager
 * thread and render highlightImage through Highlighter2. Painting code sets the source and size
 * and reads the image, and the lock guards those fields against the loop thread.
 */
package CVS.ComponentsV2.effects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

public class HighlightEffect {

	float progress = 0;
	Highlighter2 highlighter = new Highlighter2();

	Component component = null;
	Image source = null;
	
	/** output */
	Image highlightImage = null;
	int width = 0;
	int height = 0;
	/**
	 * Unset until setHighlightColor is called, and Highlighter2 ignores a null color, keeping
	 * whatever fill it had.
	 */
	Color highlightColor;
	Object lock = new Object();
	 
	private ComponentProvider showTask = new HighlightFadeInTask( this );
	private ComponentProvider hideTask = new HighlightFadeOutTask( this );

	public HighlightEffect( Component c ) {

		this.component = c;
	}

	public Image getHighlightImage() {

		synchronized( lock ) {

			return highlightImage;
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

	public void show() {

		EffectsManager.getInstance().removeEffect( hideTask );
		EffectsManager.getInstance().addEffect( showTask );
	}

	/**
	 * Cancelling the fade-in first stops it from pushing progress back up while this task lowers
	 * it.
	 */
	public void hide() {

		EffectsManager.getInstance().removeEffect( showTask );
		EffectsManager.getInstance().addEffect( hideTask );
	}

	public void reset() {

		EffectsManager.getInstance().removeEffect( showTask );
		EffectsManager.getInstance().removeEffect( hideTask );

		synchronized( lock ) {

			highlightImage = null;
			progress = 0;
		}
	}

	public void setHighlightColor( Color c ) {

		highlightColor = c;
	}
}
