package CVS.ComponentsV2.effects;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Builds a blurred silhouette of an image's non-transparent pixels, tinted with color at the given
 * opacity. GlowEffect uses it as the glow.
 */
public class DropShadow {

	/** angle of the offset, in degrees */
	protected float angle = 30.0f;

	/** how far the shadow is offset from the original object, in pixels */
	protected int distance = 5;

	/** how big an image to create, in pixels */
	protected int padding = 5;

	/** shadow opacity (0.0 - 1.0) */
	protected float opacity = 0.5f;

	/**
	 * The one-argument Color constructor ignores the alpha byte, so this is opaque black.
	 */
	protected Color color = new Color( 0x00000000 );

	protected int offsetX = 0;
	protected int offsetY = 0;

	public DropShadow() {

		// Offsets are truncated. An angle of 30 and a distance of 5 give offsetX 4 (from 4.33) and
		// offsetY 2 (from 2.5).
		computeOffsets();
	}

	public void setColor( Color c ) {

		if( c != null ) {

			this.color = c;
		}
	}

	/**
	 * Not range-checked here. AlphaComposite.getInstance rejects values outside 0 to 1 when the
	 * shadow is drawn.
	 */
	public void setOpacity( float opacity ) {

		this.opacity = opacity;
	}

	private void computeOffsets() {

		double radians = Math.toRadians( angle );
		offsetX = (int)( Math.cos( radians ) * distance );
		offsetY = (int)( Math.sin( radians ) * distance );
	}

	private BufferedImage pad( BufferedImage source ) {

		BufferedImage padded = new BufferedImage(
			source.getWidth() + padding * 2,
			source.getHeight() + padding * 2,
			BufferedImage.TYPE_INT_ARGB );

		Graphics2D g = padded.createGraphics();
		// The image is drawn at 0,0, so all the padding lies to the right and below. A 20x20 image
		// becomes 30x30 with its content in the top-left.
		g.drawImage( source, null, 0, 0 );
		g.dispose();

		return padded;
	}

	/**
	 * Applies the drop shadow to an image
	 * @param source the source image to apply the drop shadow
	 * @return a new image which is 2*padding larger on each axis
	 */
	public BufferedImage apply( BufferedImage source ) {

		// pad the source with transparent pixels so we have room to offset
		// the drop shadow
		source = pad( source );

		// destination for the blurred result
		BufferedImage dest = new BufferedImage(
			source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB );

		// draw a shadow for our shape
		source = drawShadow( source );

		// blur the image
		ConvolveOp blur = createBlurKernel( padding );
		// ConvolveOp's default edge handling zeroes destination pixels within size/2 of the
		// border, which is 2 pixels for the 5x5 kernel.
		blur.filter( source, dest );

		return dest;
	}

	/**
	 * Draws the shadow for a shape onto the source image
	 */
	private BufferedImage drawShadow( BufferedImage source ) {
		
		// allocate a new image just big enough for our shadow
		BufferedImage shadow = new BufferedImage(
			source.getWidth() + 2, source.getHeight() + 2,
			BufferedImage.TYPE_INT_ARGB );
		
		// get a graphics context		
		Graphics2D g = shadow.createGraphics();
		
		// draw the shape offset by 2 pixels
		g.drawImage( source, 2, 2, null );
		
		// composite the fill color onto the shape we just drew
		g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_IN, opacity ) );
		// SRC_IN keeps only the pixels where the drawn image has alpha and replaces their color.
		// The result is a tinted silhouette.
		g.setColor( color );
		g.fillRect( 0, 0, source.getWidth(), source.getHeight() );
		
		// clean up
		g.dispose();

		return shadow;
	}

	/**
	 * Creates a blur kernel of the desired size
	 */
	private ConvolveOp createBlurKernel( int size ) {

		// total number of elements
		int elements = size * size;
		
		// allocate an array for the elements
		float[] data = new float[ elements ];
		
		// each element contributes evenly to the output
		float value = 1 / (float)( elements );
		
		// fill the array
		for( int i = 0; i < data.length; i++ ) {
			
			// Equal weights that sum to 1 keep the overall brightness. A 5x5 kernel has 25 entries
			// of 0.04.
			data[ i ] = value;
		}
		
		// return the kernel
		return new ConvolveOp( new Kernel( size, size, data ) );
	}
}
