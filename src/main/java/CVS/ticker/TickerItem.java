package CVS.ticker;

import CVS.contract.Contract;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

/**
 * A drawable ticker entry. The paint stores its left edge through setX, and getX feeds mouse
 * hit-testing, where Integer.MIN_VALUE is skipped.
 */
abstract class TickerItem {
	abstract public Dimension getSize();
	abstract public Image getImage(Component component);
	/** <b>Description.</b>
	 *      Each item of the ticker should return its underlying
	 *	symbol here, such that we can detect when similar items
	 *	are attempted to be added to the ticker.
	 *
	 *  @return name of the underlying symbol
	 */
	@Override
	abstract public String toString();

	/** <b>Description.</b>
	 *	Each item of the ticker should return its underlying
	 *	Contract here, such that we can detect when similar items
	 *	are attempted to be added to the ticker.
	 *
	 *  @return Contract underlying this
	 */
	abstract public Contract getContract();
	abstract public void setX(int x);
	abstract public int getX();
}
