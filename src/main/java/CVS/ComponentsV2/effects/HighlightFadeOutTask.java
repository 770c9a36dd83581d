/*
 * Lowers a highlight's progress by 0.05 per 20 ms of banked loop time, re-rendering the image at
 * the reduced alpha and clearing it at 0. It then returns true so the loop stops calling it.
 */
package CVS.ComponentsV2.effects;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Objects;

class HighlightFadeOutTask implements ComponentProvider {
	
	/** owner */
	final HighlightEffect owner;
	
	private long elapsed;
	
	HighlightFadeOutTask( HighlightEffect owner ) {
		
		Objects.requireNonNull( owner );
		this.owner = owner;
		this.elapsed = 100l;
	}

	@Override
	public Component getComponent() {
		
		return owner.component;
	}

	@Override
	public boolean accepts( long elapsed ) {
		
		this.elapsed += elapsed;
		
		if( this.elapsed > 20l ) {
			
			// This is half the fade-in rate, so from full strength about 400 ms of steps bring
			// progress to 0.
			owner.progress -= ( 0.05f * (float)this.elapsed / 20.0f );

			if( owner.progress <= 0.0f ) {

				owner.progress = 0.0f;
			}

			if( owner.source != null ) {

				if( owner.width > 0 && owner.height > 0 ) {

					synchronized( owner.lock ) {

						BufferedImage bi = new BufferedImage( owner.width, owner.height,
							BufferedImage.TYPE_INT_ARGB );
						bi.getGraphics().drawImage( owner.source, 0, 0, owner.width,
							owner.height, null );

						owner.highlighter.setAlpha( owner.progress );
						owner.highlighter.setFillColor( owner.highlightColor );

						// At zero the image is cleared instead of rendered, so getHighlightImage
						// returns null.
						if( owner.progress == 0.0f ) {
							
							owner.highlightImage = null;
						}
						else {
							
							owner.highlightImage = owner.highlighter.render( bi );
						}
					}
				}
			}

			this.elapsed = 0l;
		}

		if( owner.progress <= 0.0f ) {
			
			return true;
		}
		
		return false;
	}
}
