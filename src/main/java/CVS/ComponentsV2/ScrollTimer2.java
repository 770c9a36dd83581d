/*
 * A 50 ms Swing timer that is its own action listener. On each tick it calls activate on the
 * ScrollTarget in listener and does nothing while that field is null.
 */
package CVS.ComponentsV2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Timer that steps its scroll target every 50 ms.
 */
class ScrollTimer2
  extends Timer
  implements ActionListener
{
	ScrollTarget listener;

	public ScrollTimer2()
	{
		super(50, null);
		addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (listener != null)
		{
			listener.activate();
		}
	}
}
