/*
 * Lowers a glow's progress toward 0 at half the fade-in rate and rebuilds the glow image at each
 * new opacity. It clears the image when progress hits 0, after which accepts returns true so the
 * loop removes the task.
 */
package CVS.ComponentsV2.effects;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Objects;

class GlowFadeOutTask implements ComponentProvider {
	
	/** owner */
	final GlowEffect owner;
	
	private long elapsed;
	
	GlowFadeOutTask( GlowEffect owner ) {
		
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
			
			// Progress falls by 0.05 per 20 ms banked, so a full glow needs about 400 ms of steps
			// to reach 0.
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

						owner.shadow.setOpacity( owner.progress );
						owner.shadow.setColor( owner.glowColor );

						// At zero the image is set to null instead of being rendered, so
						// getGlowImage returns null.
						if( owner.progress == 0.0f ) {
							
							owner.glowImage = null;
						}
						else {
							
							owner.glowImage = owner.shadow.apply( bi );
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
