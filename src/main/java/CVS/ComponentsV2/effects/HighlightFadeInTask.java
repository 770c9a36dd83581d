/*
 * Raises a highlight's progress by 0.1 per 20 ms of banked loop time and re-renders the highlight
 * from the scaled source at the new alpha. It returns true to end itself once progress reaches 1.
 */
package CVS.ComponentsV2.effects;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Objects;

class HighlightFadeInTask implements ComponentProvider {
	
	/** owner */
	final HighlightEffect owner;
	
	private long elapsed;
	
	HighlightFadeInTask( HighlightEffect owner ) {
		
		Objects.requireNonNull( owner );
		this.owner = owner;
		// With 100 ms already banked, the first call passes the 20 ms threshold and raises
		// progress by about 0.5, so the highlight appears almost at once.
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
			
			owner.progress += ( 0.1f * (float)this.elapsed / 20.0f );

			if( owner.progress >= 1.0f ) {

				owner.progress = 1.0f;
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
						owner.highlightImage = owner.highlighter.render( bi );
					}
				}
			}
			
			this.elapsed = 0l;
		}
		
		if( owner.progress >= 1.0f ) {
			
			return true;
		}
		
		return false;
	}
}
