/*
 * Advances a glow toward full strength each time the effects loop calls accepts, rebuilding the
 * glow image from the scaled source at the new opacity, and tells the loop to drop the task once
 * progress reaches 1.
 */
package CVS.ComponentsV2.effects;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Objects;

class GlowFadeInTask implements ComponentProvider {
	
	/** owner */
	final GlowEffect owner;
	
	private long elapsed;
	
	GlowFadeInTask( GlowEffect owner ) {
		
		Objects.requireNonNull( owner );
		this.owner = owner;
		// Starting above the 20 ms threshold makes the first call update at once.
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
			
			// Progress rises by 0.1 per 20 ms banked, so the first call, with about 101 ms stored,
			// adds about 0.5.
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

						owner.shadow.setOpacity( owner.progress );
						owner.shadow.setColor( owner.glowColor );
						owner.glowImage = owner.shadow.apply( bi );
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
