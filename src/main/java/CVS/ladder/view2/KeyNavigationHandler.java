/*
 * Forwards key presses and releases on the ladder to its contract panel, when one exists.
 * Afterwards it consumes up and down arrow events the panel left unconsumed, so they do not scroll
 * the ladder.
 */
package CVS.ladder.view2;

import java.awt.event.KeyEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.KeyListenerAdapter;
import CVS.ladder.view.OrderPositionBar;

class KeyNavigationHandler extends KeyListenerAdapter 
{
	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	KeyNavigationHandler (PriceLadderPane ladder) {
		super();
		
		Objects.requireNonNull(ladder);
		this.ladder = ladder;
	}
	
	@Override
	public void handleReleased(KeyEvent e) 
	{			
		OrderPositionBar w = this.ladder.getContractPanel();
		if (w != null)
		{
			w.forwardKeyReleased(e);	
		}

		// Checked after forwarding, so the panel gets the first chance to handle and consume the
		// arrow keys.
		if (!e.isConsumed())
		{
			// eat arrows scrolling
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
			{
				// eat arrows for ladder
				e.consume();	
			}
		}
	}
	
	
	@Override
	public void handlePressed(KeyEvent e) 
	{			
		OrderPositionBar w = this.ladder.getContractPanel();
		
		if (w != null)
		{
			w.forwardKeyPressed(e);
		}

		if (!e.isConsumed())
		{
			// eat arrows scrolling
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
			{
				// eat arrows for ladder
				e.consume();	
			}
		}
	}

}
