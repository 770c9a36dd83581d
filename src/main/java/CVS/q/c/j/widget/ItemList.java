package CVS.q.c.j.widget;

import CVS.collections.ObjectList;
import CVS.chart.InteractionMode;

import java.awt.Graphics;

/**
 * Displays a vertical list of text items and exposes selection events; backed
 * by an OptionModel.
 */
class ItemList extends BorderedBox implements ToolButtonListener
{
	/** Active list items. */
	private ObjectList items = new ObjectList();

	/** Option model holding the items. */
	private OptionModel model;

	/** Bounds used for positioning the list. */
	private Bounded layout;

	/** Widest item width. */
	private int maxWidth;

	/**
	 * Takes ownership of model, since release() releases it. Items are positioned now from
	 * layout's current bounds.
	 */
	public ItemList( Bounded layout, OptionModel model )
	{
		this.model = model;

		this.layout = layout;

		rebuildItems();
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		clearItems();
		model.release();

		layout = null;
		super.release();
	}

	/** Detaches each item component and releases the list. */
	private void clearItems()
	{
		if (items == null) {
			return;
		}
		TextWidget textField = null;
		// Removes from the front until empty. Items are detached and released here.
		while (items.size() > 0) {
			textField = (TextWidget) items.first();
			textField.removeListener( this );
			items.removeIdentity( textField );
			textField.release();
		}
		items.release();
		items = null;
	}

	@Override
	public void setVisible( boolean p_visible )
	{
		super.setVisible( p_visible );
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((TextWidget) items.get( i )).setVisible( p_visible );
			}
		}
	}

	/**
	 * Rebuilds the underlying text components according to the `model`
	 * contents.
	 */
	protected void rebuildItems()
	{
		if (model == null) {
			return;
		}
		// remove the text fields
		if (items != null) {
			TextWidget textField;
			for (int i = 0; i < items.size(); i++) {
				textField = (TextWidget) items.get( i );
				textField.removeListener( this );
				textField.release();
			}
			// All old items are released first, then the list is emptied in one step.
			items.clear();
		}
		int maxW = 0;
		int maxH = 0;
		int h = 0;
		int x = layout.getX();
		int y = layout.getY() + layout.getHeight() + 3;

		Object obj = null;
		TextWidget textField = null;
		for (int i = 0; i < model.size(); i++) {
			obj = model.getItem( i );
			// toString is called on every model item, so the model must not hold null.
			textField = new TextWidget( obj.toString() );
			textField.addListener( this );
			textField.setDefaultSize();
			textField.setLocation( x, y );
			y += textField.getHeight() + 3;

			// Track the widest item
			maxWidth = Math.max( maxWidth, textField.getWidth() );

			maxW = Math.max( textField.getWidth(), maxW );
			maxH = Math.max( textField.getHeight(), maxH );

			h += textField.getHeight() + 3;

			// Add the text to the list of components
			items.add( textField );
		}
		// The list is at least as wide as its layout owner.
		maxW = Math.max( maxW, layout.getWidth() );

		// Give every item the common size
		for (int i = 0; i < items.size(); i++) {
			textField = (TextWidget) items.get( i );
			// Every item gets the widest width and tallest height. Vertical positions were already
			// set from each item's own height.
			textField.setSize( maxW, maxH );
		}

		// The width and height are incremented to leave a little space
		h += 3;
		maxW += 6;
		setSize( maxW, h );
	}

	public int getMaxWidth()
	{
		return( maxWidth );
	}

	/** Updates hover state as the pointer enters and leaves text items. */
	public boolean handleMove( int p_x, int p_y )
	{

		boolean retVal = contains( p_x, p_y );
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				retVal |= ((TextWidget) items.get( i )).updateHover( p_x, p_y );
			}
		}
		return( retVal );
	}

	public boolean handlePress( int p_x, int p_y )
	{
		if (! isVisible()) {
			return( false );
		}
		boolean retVal = contains( p_x, p_y );
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				retVal |= ((TextWidget) items.get( i )).handlePress( p_x, p_y );
			}
		}
		return( retVal );
	}

	@Override
	public void paint( Graphics g, InteractionMode mode )
	{

		if (! isVisible()) {
			return;
		}

		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			((TextWidget) items.get( i )).paint( g, mode );
		}
	}

	@Override
	public void onToolChanged( String command, Object value )
	{
		if (model == null) {
			return;
		}

		Object tmp = null;
		Object item = null;
		for (int i = 0; i < model.size(); i++) {
			tmp = model.getItem( i );
			// Items are matched by toString text, so when texts repeat the first matching item
			// wins.
			if (tmp.toString().equals( value )) {
				item = tmp;
				break;
			}
		}
		if (item != null) {
			model.setValue( item );
		}
	}

}
