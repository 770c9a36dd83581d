package CVS.ComponentsV2.effects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * Draws a byte grid as single pixels in one color, and any non-zero cell is drawn. Scaling
 * enlarges each cell into a block and marks inner-corner cells with 2 so they are drawn too.
 */
public class PixelSprite {
	
	/** current color */
	private Color color = Color.black;

	/** constant data set */
	private final byte[][] pattern;

	/** scaled pattern */
	private byte[][] scaledPattern;
	
	/** bounds */
	private Rectangle bounds;
	
	/** scale factor */
	private int scale;
	
	/**
	 * Creates a new PixelSprite object with scale 1.
	 */
	public PixelSprite( byte[][] data ) {
		
		this( data, 1 );
	}

	/**
	 * Creates a new PixelSprite object.
	 */
	public PixelSprite( byte[][] data, int scale ) {
		
		this.pattern = data;
		bounds = new Rectangle();
		// The scale field is still 0 here. A requested scale of 0 therefore returns early without
		// building anything, and draw falls back to the raw pattern.
		setScale( scale );
		
		this.scale = scale;
	}
	
	/**
	 * Sets the color.
	 * @param color the color to set
	 */
	public void setColor( Color color ) {

		this.color = color;
	}
	
	/**
	 * Gets the x.
	 * @return the x
	 */
	public int getX() {

		return bounds.x;
	}
	
	/**
	 * Gets the y.
	 * @return the y
	 */
	public int getY() {

		return bounds.y;
	}
	
	/**
	 * Gets the width.
	 * @return the width
	 */
	public int getWidth() {

		return bounds.width;
	}
	
	/**
	 * Gets the height.
	 * @return the height
	 */
	public int getHeight() {

		return bounds.height;
	}
	
	/**
	 * Sets the location.
	 * @param x value to set
	 * @param y value to set
	 */
	public void setLocation( int x, int y ) {
		
		bounds.setLocation( x, y );
	}

	/**
	 * Sets the scale factor for this sprite. When the value changes the
	 * scaled pattern is generated immediately.
	 * @param newScale the new scale factor 
	 */
	public void setScale( int newScale ) {

		// Negative values are ignored, and setting the current scale again is a no-op.
		if( newScale < 0 ) return;
		
		if( scale == newScale ) return;
		
		if( newScale == 1 ) {

			// At scale 1 the pattern is used as is, without smoothing, and rows may differ in
			// length. Width is the longest row, so rows of 3, 5 and 4 give 5.
			if( pattern == null ) return;
			
			int height = pattern.length;
			int width = -1;
			
			for( int i = 0; i < pattern.length; i++ ) {
				
				width = Math.max( width, pattern[ i ].length );
			}
			
			scaledPattern = pattern;
			bounds.setSize( width, height );
			
			this.scale = newScale;
			return;
		}

		// Width is taken from row 0 only, so every row must be at least that long. A 3x4 pattern
		// at scale 2 becomes 6x8.
		int height = pattern.length * newScale;
		int width = pattern[ 0 ].length * newScale;

		scaledPattern = new byte[ height ][ width ];
		for( int y = 0; y < height; y++ ) {
			for( int x = 0; x < width; x++ ) {

				// Nearest-neighbour enlargement. At scale 2, cell (5,3) reads pattern cell (2,1).
				scaledPattern[ y ][ x ] = pattern[ y / newScale ][ x / newScale ];
			}
		}

		smooth( scaledPattern );
		smooth( scaledPattern );

		scale = newScale;

		bounds.setSize( scaledPattern[ 0 ].length, scaledPattern.length );
		return;
	}

	/**
	 * Smooths the pattern by filling in 'inner corner' pixels.
	 */
	private void smooth( byte[][] buf ) {
		
		// The neighbour tests read the field scaledPattern and the result is written back into it,
		// so buf must be that same array.
		if( buf == null ) return;

		int height = buf.length;
		int width = buf[ 0 ].length;
		// Marks go into a copy so cells set during this pass do not change the tests for later
		// cells.
		byte[][] dest = new byte[ buf.length ][];
		
		for( int i = 0; i < height; i++ ) {
			dest[ i ] = Arrays.copyOf( buf[ i ], buf[ i ].length );
		}
		
		for( int y = 0; y < height; y++ ) {
			
			for( int x = 0; x < width; x++ ) {

				// Neighbour indexes are clamped at the edges, so at x = 0 the left neighbour is
				// the cell itself.
				int ymin = Math.max( 0, y - 1 );
				int xmin = Math.max( 0, x - 1 );
				int ymax = Math.min( height - 1, y + 1 );
				int xmax = Math.min( width - 1, x + 1 );

				int ymin2 = Math.max( 0, y - 2 );
				int xmin2 = Math.max( 0, x - 2 );
				// These clamp one cell further in. With height 6, y = 5 gives ymax2 = 4.
				int ymax2 = Math.min( height - 2, y + 2 );
				int xmax2 = Math.min( width - 2, x + 2 );

				// right and lower neighbours set
				if( scaledPattern[ y ][ xmax ] == 1 && scaledPattern[ ymax ][ x ] == 1 
				&& scaledPattern[ y ][ x ] == 0 && scaledPattern[ ymin2 ][ xmax ] != 1
				&& scaledPattern[ ymax ][ xmin2 ] != 1 )
				{
					// 2 marks a filled inner corner. draw treats any non-zero value as set, but
					// these tests count only 1 as set.
					dest[ y ][ x ] = 2;
				}
				// upper and left neighbours set
				else if( scaledPattern[ ymin ][ x ] == 1 && scaledPattern[ y ][ xmin ] == 1 
				&& scaledPattern[ y ][ x ] == 0 && scaledPattern[ ymin ][ xmax2 ] != 1
				&& scaledPattern[ ymax2 ][ xmin ] != 1 )
				{
					dest[ y ][ x ] = 2;
				}
				// upper and right neighbours set
				else if( scaledPattern[ ymin ][ x ] == 1 && scaledPattern[ y ][ xmax ] == 1 
				&& scaledPattern[ y ][ x ] == 0 && scaledPattern[ ymin ][ xmin2 ] != 1
				&& scaledPattern[ ymax2 ][ xmax ] != 1 )
				{
					dest[ y ][ x ] = 2;
				}
				// left and lower neighbours set
				else if( scaledPattern[ y ][ xmin ] == 1 && scaledPattern[ ymax ][ x ] == 1 
				&& scaledPattern[ y ][ x ] == 0 && scaledPattern[ ymin2 ][ xmin ] != 1
				&& scaledPattern[ ymax ][ xmax2 ] != 1 )
				{
					dest[ y ][ x ] = 2;
				}
			}
		}
		
		for( int i = 0; i < height; i++ ) {
			// Rows are copied back into the existing outer array, so scaledPattern keeps the same
			// reference.
			scaledPattern[ i ] = Arrays.copyOf( dest[ i ], dest[ i ].length );
		}
	}
	
	/**
	 * Draws every non-zero pixel of the pattern.
	 */
	public void draw( Graphics g ) {

		g.setColor( color );
		
		// Falls back to the raw pattern when no scaled pattern was built, for example at scale 0.
		byte[][] data = pattern;
		
		if( scaledPattern != null ) {
			
			data = scaledPattern;
		}
		
		if( data == null ) return;
		
		for( int y = 0; y < data.length; y++ ) {
			
			byte[] line = data[ y ];
			
			for( int x = 0; x < line.length; x++ ) {
				
				if( line[ x ] != 0 ) {
					
					// A line from a point to itself paints that single pixel.
					g.drawLine( 
						bounds.x + x, bounds.y + y, 
						bounds.x + x, bounds.y + y 
					);
				}
			}
		}
	}
}
