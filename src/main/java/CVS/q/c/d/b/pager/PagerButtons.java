/*
 * Holds the previous and next arrow icons, their greyed variants, and three rectangles: each
 * arrow's bounds and a hit area covering both. Subclasses supply all of them through factory
 * methods that the constructor calls, so those methods run before any subclass field is set. The
 * setters move the rectangles in place, and findButton returns these same objects so the pager can
 * check them by identity.
 */
package CVS.q.c.d.b.pager;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public abstract class PagerButtons extends LifecycleObject {
	private final ImageIcon prevIcon;
	private final ImageIcon nextIcon;
	private final ImageIcon disabledNextIcon;
	private final ImageIcon disabledPrevIcon;
	private final Rectangle hitArea;
	protected final Rectangle prevBounds;
	protected final Rectangle nextBounds;

	public PagerButtons ( Rectangle bounds, int padX, int padY ) {
		this.prevIcon = createPrevIcon ( );
		this.nextIcon = createNextIcon ( );
		this.disabledNextIcon = createDisabledNextIcon ( );
		this.disabledPrevIcon = createDisabledPrevIcon ( );
		// Previous must be built before next because subclasses derive the next arrow's place from
		// prevBounds.
		this.prevBounds = createPrevBounds ( bounds, padX, padY );
		this.nextBounds = createNextBounds ( bounds, padX, padY );
		this.hitArea = createHitArea ( bounds, padX, padY );
	}
	public void release () {
		if(isReleased()) return;
		super.release ( );
	}

	protected abstract Rectangle createHitArea ( Rectangle bounds, int padX, int padY );
	protected abstract Rectangle createNextBounds ( Rectangle bounds, int padX, int padY );
	protected abstract Rectangle createPrevBounds ( Rectangle bounds, int padX, int padY );
	protected abstract ImageIcon createPrevIcon ( );
	protected abstract ImageIcon createNextIcon ( );
	protected abstract ImageIcon createDisabledPrevIcon ( );
	protected abstract ImageIcon createDisabledNextIcon ( );

	public ImageIcon getPrevIcon () {
		return prevIcon;
	}
	public ImageIcon getNextIcon () {
		return nextIcon;
	}
	public Rectangle getPrevBounds () {
		return prevBounds;
	}
	public Rectangle getNextBounds () {
		return nextBounds;
	}
	public ImageIcon getDisabledNextIcon () {
		return disabledNextIcon;
	}
	public ImageIcon getDisabledPrevIcon () {
		return disabledPrevIcon;
	}
	public Rectangle getHitArea () {
		return hitArea;
	}
	public void paint ( Graphics g, InteractionMode paintMode, Direction direction ) {
		int x=prevBounds.x;
		int y=prevBounds.y;
		// The arrow matching the current direction is drawn grey; DEFAULT draws both in colour.
		g.drawImage(
				(direction==Direction.PREVIOUS? getDisabledPrevIcon (): getPrevIcon ()).getImage (), x, y, null);
		x=nextBounds.x;
		y=nextBounds.y;
		g.drawImage((direction==Direction.NEXT? getDisabledNextIcon (): getNextIcon ()).getImage ( ), x, y, null);

	}
	/**
	 * Only x and y change; width and height stay as set at construction.
	 */
	public void setPrevPosition ( int x, int y ) {
		prevBounds.x=x;
		prevBounds.y=y;
	}
	public void setNextPosition ( int x, int y ) {
		nextBounds.x=x;
		nextBounds.y=y;
	}
	public void setHitPosition ( int x, int y ) {
		hitArea.x=x;
		hitArea.y=y;
	}
	public Rectangle findButton ( int x, int y ) {
		// Previous is checked first, so it wins where the two rectangles overlap; null means
		// neither was hit.
		if(prevBounds.contains(x, y))return prevBounds;
		if(nextBounds.contains(x, y))return nextBounds;
		return null;
	}
	int getPrevWidth () {
		return prevBounds.width;
	}


}
