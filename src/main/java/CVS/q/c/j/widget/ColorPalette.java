package CVS.q.c.j.widget;

import CVS.ComponentsV2.ColorChooserPanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.chart.InteractionMode;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Presents a grid of selectable color swatches and allows the user to launch
 * the color chooser; the chosen value is stored in an OptionModel.
 */
class ColorPalette extends BorderedBox implements ToolButtonListener
{
	/** Active swatch widgets. */
	private ObjectList swatches;

	/** Option model driving the palette state. */
	private OptionModel colors;

	/** Provides layout metrics from the owning palette button. */
	private Bounded layout;

	/** Button used to show the advanced color chooser. */
	private IconWidget chooserButton;

	/** Dialog owner host. */
	private ToolbarHost owner;

	/**
	 * Takes ownership of colors, since release() releases it.
	 */
	public ColorPalette( OptionModel colors, Bounded layout, ToolbarHost p_owner )
	{
		this.colors = colors;
		this.layout = layout;
		owner = p_owner;

		chooserButton = new IconWidget( "Show color chooser", ">", false );
		chooserButton.addListener( this );
		// Height starts at 0. layoutSwatches later stretches the button over all rows.
		chooserButton.setSize( 18, 0 );

		swatches = new ObjectList( 1 );
		rebuildSwatches();

	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		removeSwatches();
		chooserButton.removeListener( this );
		chooserButton.release();
		colors.release();

		owner = null;
		super.release();
	}

	/** Disposes each swatch and clears tracking state. */
	private void removeSwatches()
	{
		if (swatches == null) {
			return;
		}
		// Always takes the first element until the list is empty, so no swatch is skipped.
		while (swatches.size() > 0) {
			ColorSwatch swatch = (ColorSwatch) swatches.first();
			swatches.removeIdentity( swatch );
			swatch.removeListener( this );
			swatch.release();
		}
		swatches.release();
		swatches = null;
	}

	@Override
	public void setVisible( boolean p_visible )
	{
		super.setVisible( p_visible );
		if (swatches != null) {
			for (int i = 0; i < swatches.size(); i++) {
				ColorSwatch swatch = (ColorSwatch) swatches.get( i );
				if (swatch != null) {
					swatch.setVisible( p_visible );
				}
			}
		}
		if (chooserButton != null) {
			chooserButton.setVisible( p_visible );
		}
	}

	/**
	 * Recreates `ColorSwatch` widgets from the option model, preserving
	 * palette layout order.
	 */
	public void rebuildSwatches()
	{
		if (colors == null) {
			return;
		}

		ColorSwatch swatch = null;
		// remove the color fields
		if (swatches != null) {
			for (int i = swatches.size() - 1; i >= 0; i--) {
				swatch = (ColorSwatch) swatches.get( i );
				if (swatch != null) {
					swatches.removeIdentity( swatch );
					swatch.removeListener( this );
					swatch.release();
					swatch = null;
				}
			}

		}
		// The palette is at least 105 pixels wide, whatever the swatch widths.
		int w = 105;
		int h = 0;
		int x = layout.getX();
		int y = layout.getY() + layout.getHeight() + 2;
		int lastX = 0;

		Object obj = null;
		for (int i = 0; i < colors.size(); i++) {
			obj = colors.getItem( i );
			if (obj instanceof Color) {
				// Start a new row after every four colors
				if (i != 0 && (i % 4) == 0) {
					// Each row step is an 18-pixel row plus a 3-pixel gap. lastX keeps the x where
					// the finished row ended.
					y += 18 + 3;
					lastX = x;
					x = layout.getX();
					h += 18 + 3;
				}
				swatch = new ColorSwatch( (Color) obj );
				swatch.addListener( this );
				swatch.setDefaultSize();
				swatch.setLocation( x, y );
				x += swatch.getWidth() + 3;
				// Track the largest swatch size
				w = Math.max( swatch.getWidth(), w );
				h = Math.max( swatch.getHeight(), h );
				// Add the color field to the list of color swatches
				swatches.add( swatch );
			}
		}
		// The width and height are incremented to leave a little space
		setSize( w + 3, h + 2 );

		chooserButton.setLocation( lastX + 18 + 3, layout.getY() + layout.getHeight() );
	}

	/** Adjusts swatch locations to reflect changes in layout dimensions. */
	public void layoutSwatches()
	{
		if (swatches == null) {
			return;
		}

		ColorSwatch swatch = null;

		int x = layout.getX();
		int lastX = 0;
		int y = layout.getY() + layout.getHeight() + 2;
		int h = 0;

		Object obj = null;
		for (int i = 0; i < swatches.size(); i++) {
			// swatches.get(i) is paired with colors.getItem(i). This pairing holds only while
			// every model item is a Color.
			obj = colors.getItem( i );
			if (obj instanceof Color) {
				// Start a new row after every four colors
				if (i != 0 && (i % 4) == 0) {
					lastX = x;
					y += 18 + 3;
					h += 18 + 3;
					x = layout.getX();
				}
				swatch = (ColorSwatch) swatches.get( i );
				swatch.setLocation( x, y );
				x += swatch.getWidth() + 3;
			}
		}
		// h counts row steps, and one more 21-pixel row is added. With 24 colors, h is 105 and the
		// button is 126 high.
		chooserButton.setSize( chooserButton.getWidth(), h + 18 + 3 );
		chooserButton.setLocation( lastX - 1, layout.getY() + layout.getHeight() + 2 );
	}

	/** Tracks hover state across every swatch when the pointer moves. */
	public boolean handleMove( int p_x, int p_y )
	{
		boolean retVal = contains( p_x, p_y );
		if (swatches != null) {
			for (int i = 0; i < swatches.size(); i++) {
				// |= does not short-circuit, so every swatch gets its hover update even after one
				// has matched.
				retVal |= ((ColorSwatch) swatches.get( i )).updateHover( p_x, p_y );
			}
		}
		if (chooserButton != null) {
			retVal |= chooserButton.updateHover( p_x, p_y );
		}
		return( retVal );
	}

	public boolean handlePress( int p_x, int p_y )
	{
		if (! isVisible()) {
			return( false );
		}
		boolean retVal = contains( p_x, p_y );
		if (swatches != null) {
			for (int i = 0; i < swatches.size(); i++) {
				retVal |= ((ColorSwatch) swatches.get( i )).handlePress( p_x, p_y );
			}
		}
		if (chooserButton != null) {
			retVal |= chooserButton.handlePress( p_x, p_y );
		}
		return( retVal );
	}

	/**
	 * Forwards to each child's handleRelease. ColorPicker calls this from its own handleRelease.
	 */
	public boolean handleDrag( int p_x, int p_y )
	{
		if (! isVisible()) {
			return( false );
		}
		boolean retVal = contains( p_x, p_y );
		if (swatches != null) {
			for (int i = 0; i < swatches.size(); i++) {
				retVal |= ((ColorSwatch) swatches.get( i )).handleRelease( p_x, p_y );
			}
		}
		if (chooserButton != null) {
			retVal |= chooserButton.handleRelease( p_x, p_y );
		}
		return( retVal );
	}

	@Override
	public void paint( Graphics p_graphics, InteractionMode p_mode )
	{
		if (! isVisible()) {
			return;
		}
		if (swatches != null) {
			for (int i = 0; i < swatches.size(); i++) {
				ColorSwatch swatch = (ColorSwatch) swatches.get( i );
				if (swatch != null) {
					swatch.paint( p_graphics, p_mode );
				}
			}
		}
		if (chooserButton != null) {
			chooserButton.paint( p_graphics, p_mode );
		}
	}

	@Override
	public void onToolChanged( String p_name, Object p_actionID )
	{
		Color col = null;
		// The chooser opens on the current model value. A null result leaves the value unchanged.
		if (p_name.equals( "Show color chooser" )) {
			col = ColorChooserPanel.showDialog( (owner == null ? null : owner.getComponent()),
				Messages.getMessage( "General", "Choose The Color" ), (Color) colors.getValue() );
		} else if (colors == null) {
			return;
		} else {
			Object obj;
			for (int i = 0; i < colors.size(); i++) {
				obj = colors.getItem( i );
				// The action ID is matched by equals, so the model's own Color instance is the one
				// stored.
				if (obj.equals( p_actionID )) {
					col = (Color) obj;
					break;
				}
			}
		}

		// setValue is skipped when the color is unchanged.
		if (col != null && ! col.equals( colors.getValue() )) {
			colors.setValue( col );
		}
	}

}
