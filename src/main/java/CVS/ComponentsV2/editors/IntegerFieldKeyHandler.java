/*
 * Key listener that steps an IntegerField2 with the arrow keys: Up increments and Down decrements
 * when the key is released, and presses of those two keys are consumed as well.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

class IntegerFieldKeyHandler extends KeyListenerAdapter
{
	IntegerField2 owner;
	
	public void handleReleased(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_UP) {
			owner.increment();
			event.consume();
		} else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
			owner.decrement();
			event.consume();
		}
	}
	
	public void handlePressed(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN) {
			event.consume();
		}
	}

}
