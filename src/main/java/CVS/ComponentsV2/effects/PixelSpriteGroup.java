package CVS.ComponentsV2.effects;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Moves its sprites together. Its size is the largest sprite width and height, not the union of
 * where the sprites are placed.
 */
public class PixelSpriteGroup extends LifecycleObject {

	
	/** bounds */
	private Rectangle bounds = new Rectangle();

	/** list of sprites */
	private ObjectList sprites = new ObjectList( 1 );
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		// A second release returns here, so the sprites are released only once.
		if( isReleased2() ) return;

		sprites.release();

		super.release();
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
	 * Sets the position.
	 * @param x the x value to set
	 * @param y the y value to set
	 */
	public void setPosition( int x, int y ) {

		int oldX = bounds.x;
		int oldY = bounds.y;

		bounds.setLocation( x, y );

		// Only the change in position is applied, so sprites keep their offsets. Moving from
		// (10,10) to (15,8) shifts every sprite by (5,-2).
		int dx = (x - oldX);
		int dy = (y - oldY);
		
		if( dx == 0 && dy == 0 ) return;

		for( int i = 0; i < sprites.size(); i++ ) {

			PixelSprite sprite = (PixelSprite)sprites.get( i );
			sprite.setLocation( sprite.getX() + dx, sprite.getY() + dy );
		}
	}

	/**
	 * Sets the bounds size to the largest sprite width and height.
	 */
	private void updateSize() {

		int width = 0;
		int height = 0;

		for( int i = 0; i < sprites.size(); i++ ) {

			PixelSprite sprite = (PixelSprite)sprites.get( i );
			width = Math.max( width, sprite.getWidth() );
			height = Math.max( height, sprite.getHeight() );
		}

		bounds.setSize( width, height );
	}
	
	/**
	 * Draws all sprites.
	 */
	public void paint( Graphics g ) {

		for( int i = 0; i < sprites.size(); i++ ) {
			
			PixelSprite sprite = (PixelSprite)sprites.get( i );
			sprite.draw( g );
		}
	}

	/**
	 * Adds a sprite at the group's position.
	 */
	public void add( PixelSprite sprite ) {

		add( sprite, 0, 0 );
	}

	public void add( PixelSprite sprite, int x, int y ) {

		// x and y are relative to the group's current position. Later setPosition calls keep that
		// offset.
		sprite.setLocation( bounds.x + x, bounds.y + y );
		sprites.add( sprite );
		// Size is recomputed only here, from the sprites' sizes at the time they are added.
		updateSize();
	}

	public ObjectListView getSpriteList() {

		return sprites.getView();
	}
}
