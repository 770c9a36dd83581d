/*
 * Toolbar button that shows the current color in a borderless swatch and pops up a ColorPalette of
 * 24 preset colors held in an OptionModel. The model gets this picker as its listener, and
 * onChange updates the swatch, closes the palette and passes the color to every registered
 * ValueListener under the button's name. Pointer events go to the button first and reach the
 * palette only when the button does not claim them. Hover drives the palette: it opens while the
 * button is active and closes when the pointer leaves both button and palette.
 */
package CVS.q.c.j.widget;

import CVS.collections.ObjectList;
import CVS.chart.InteractionMode;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Toolbar widget that shows the current color as well as a dropdown with
 * preset colors.
 */
class ColorPicker extends ToolButton implements Bounded, ChangeListener2
{
	/** Preset palette. */
	private Color[] paletteColors =
		new Color[] { new Color( 255, 255, 255 ), new Color( 255, 145, 117 ), new Color( 255, 190, 220 ),
			new Color( 150, 235, 255 ), new Color( 153, 255, 153 ), new Color( 192, 192, 192 ),
			new Color( 245, 255, 18 ), new Color( 255, 90, 90 ), new Color( 238, 120, 210 ),
			new Color( 59, 181, 255 ), new Color( 40, 225, 10 ), new Color( 68, 68, 68 ),
			new Color( 245, 181, 18 ), new Color( 206, 5, 15 ), new Color( 128, 0, 128 ), new Color( 0, 50, 154 ),
			new Color( 22, 132, 35 ), new Color( 69, 37, 28 ), new Color( 255, 77, 28 ), new Color( 128, 0, 0 ),
			new Color( 64, 0, 128 ), new Color( 30, 61, 115 ), new Color( 0, 64, 0 ), new Color( 0, 0, 0 ) };

	/** Option model backing the current value. */
	private OptionModel colorList;

	/** Swatch showing the current color. */
	private ColorSwatch swatch;

	/** Popup presenting the palette. */
	private ColorPalette palette;

	private boolean paletteOpen;

	private ObjectList listeners;

	public ColorPicker( String p_actionCommand, Color col, ToolbarHost host )
	{
		super( p_actionCommand );
		// The preset array is copied into a temporary list that backs the OptionModel; the list is
		// released once the model has been built from its view.
		ObjectList colors = new ObjectList( 1 );
		for (int i = 0; i < paletteColors.length; i++) {
			colors.add( paletteColors[i] );
		}
		colorList = new OptionModel( colors.getView() );
		colorList.setListener( this );
		colors.release();

		// The palette gets this picker as its Bounded layout source, so its swatch rows are placed
		// from this button's getX, getY and getHeight.
		palette = new ColorPalette( colorList, this, host );
		palette.setVisible( false );

		swatch = new ColorSwatch( col );
		swatch.setShowBorder( false );

		listeners = new ObjectList( 1 );
	}

	@Override
	public void setVisible( boolean p_visible )
	{
		super.setVisible( p_visible );
		if (swatch != null) {
			swatch.setVisible( p_visible );
		}
		if (palette != null) {
			// The palette follows the button's visibility only while the button is active;
			// otherwise its current visibility is kept.
			if (isActive()) {
				palette.setVisible( p_visible );
			}
		}
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		palette.release();
		swatch.release();
		listeners.release();
		super.release();
	}

	@Override
	public void setDefaultSize()
	{
		// The width is the swatch's default width plus 12 pixels of padding, so a 20-pixel swatch
		// gives a 32-pixel button; the height is kept.
		int w = 0;
		if (swatch != null) {
			swatch.setDefaultSize();
			w = Math.max( swatch.getWidth() + 12, w );
		}
		setSize( w, getHeight() );
	}

	public void addColor( Object color )
	{
		if (color == null) {
			return;
		}

		if (colorList != null) {
			// No new entry is added: the value becomes the model's current selection and reaches
			// listeners through onChange.
			colorList.setValue( color );
		}
	}

	public void addListener( ValueListener listener )
	{
		listeners.add( listener );
	}

	private void fireChange( Object color )
	{
		if (listeners == null) {
			return;
		}

		ValueListener listener = null;
		for (int i = 0; i < listeners.size(); i++) {
			listener = (ValueListener) listeners.get( i );
			if (listener != null) {
				listener.valueChanged( getName(), color );
			}
		}
	}

	@Override
	public void setLocation( int p_x, int p_y )
	{
		super.setLocation( p_x, p_y );
		if (swatch != null) {
			swatch.setLocation( p_x, p_y );
		}
		if (palette != null && isVisible()) {
			// The palette sits 2 pixels left of the button and directly under it, and is moved
			// only while the button is visible.
			palette.setLocation( p_x - 2, p_y + getHeight() );
		}
	}

	private void openPalette()
	{
		if (palette != null) {
			// Swatches are laid out again before showing so they follow the button's current
			// bounds.
			palette.layoutSwatches();
			palette.setVisible( true );
			paletteOpen = true;
		}
	}

	private void closePalette()
	{
		if (palette != null) {
			palette.setVisible( false );
			paletteOpen = false;
		}
	}

	@Override
	public void setSize( int p_width, int p_height )
	{

		super.setSize( p_width, p_height );
		if (swatch != null) {
			swatch.setSize( p_width, p_height );
		}
	}

	/**
	 * Value change from the palette's option model
	 */
	@Override
	public void onChange( Object p_value )
	{

		// Non-Color values are ignored, and the palette stays open.
		if (p_value == null || ! (p_value instanceof Color)) {
			return;
		}

		final Color color = (Color) p_value;
		if (p_value != null) {
			swatch.setColor( color );

			setDefaultSize();
		}

		// The palette closes before listeners are told, so a listener sees it already hidden.
		closePalette();
		fireChange( p_value );
	}

	@Override
	public boolean handleMove( int p_x, int p_y )
	{
		boolean retVal = super.handleMove( p_x, p_y );
		// Any pointer move while the palette is open closes it and claims the event.
		if (paletteOpen) {
			closePalette();
			retVal |= true;
		}
		return( retVal );
	}

	@Override
	public boolean updateHover( int p_x, int p_y )
	{

		// On a hit on the button or swatch, an active button opens the palette; otherwise an open
		// palette keeps the move only if it claims it, and the event is claimed either way. On a
		// miss, the palette decides when the pointer is over the button or the visible palette,
		// and it closes otherwise.
		boolean retVal = super.updateHover( p_x, p_y );
		retVal |= swatch.updateHover( p_x, p_y );
		if (retVal) {
			if (isActive()) {
				openPalette();
			} else {
				if (paletteOpen) {
					retVal = palette.handleMove( p_x, p_y );
					if (! retVal) {
						closePalette();
					}
				} else {

					closePalette();
				}
				retVal |= true;
			}
		} else {
			boolean inButton = contains( p_x, p_y );
			boolean inPalette = palette.isVisible() && palette.contains( p_x, p_y );
			if (inButton || inPalette) {
				retVal = palette.handleMove( p_x, p_y );
			} else {
				closePalette();
			}
		}
		return( retVal );
	}

	@Override
	public boolean handlePress( int p_x, int p_y )
	{
		boolean retVal = super.handlePress( p_x, p_y );
		// The palette sees a press only when the button itself did not claim it.
		if (! retVal) {
			if (palette != null) {
				retVal |= palette.handlePress( p_x, p_y );
			}
		}
		return( retVal );
	}

	@Override
	public boolean handleRelease( int p_x, int p_y )
	{
		boolean retVal = super.handleRelease( p_x, p_y );
		if (! retVal) {
			if (palette != null) {
				// A release the button did not claim goes to the palette's handleDrag, which
				// forwards handleRelease to each swatch and the chooser button.
				retVal |= palette.handleDrag( p_x, p_y );
			}
		}
		return( retVal );
	}

	@Override
	public void paint( Graphics g, InteractionMode mode )
	{
		super.paint( g, mode );
		if (swatch != null) {
			swatch.paint( g, mode );
		}
		if (palette != null && palette.isVisible()) {
			palette.paint( g, mode );
		}
	}

	@Override
	public int getX()
	{
		// Coordinates come from the bounds so the palette can use this button as its Bounded
		// layout.
		return( getBounds().x );
	}

	@Override
	public int getY()
	{
		return( getBounds().y );
	}

}
