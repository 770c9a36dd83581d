package CVS.ladder.view2;

import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.EventReporter;

class ClickToPriceHandler extends MouseListenerAdapter 
{
	private long lastClickTime = 0;
	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	ClickToPriceHandler(PriceLadderPane ladder) {
		super();

		Objects.requireNonNull(ladder);
		this.ladder = ladder;
	}

	@Override
	public void handlePressed(MouseEvent e)
	{
		// send commands to the market by left clicking
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
		{
			// ignore repeated clicks within one second
			long timestamp = System.currentTimeMillis();
			// The time is taken before the source check, so an accepted press on any other source
			// also starts the one-second window.
			long interval = timestamp - lastClickTime;
			// The time is stored only for accepted clicks. With presses 0.6 s apart, the presses
			// at 0 s and 1.2 s pass and the one at 0.6 s is dropped; a gap of exactly 1000 ms is
			// also dropped.
			if (interval > 1000)
			{
				// set the new time only when there is a processed click
				lastClickTime = timestamp;
			}
			else
			{
				// block the commands otherwise
				EventReporter.report("Price Ladder Flat/Rev MKT", getClass(), "Left click ignored because of the 1 second limit");
				return;
			}

			// handle buy/sell button clicks first
			if (e.getSource() instanceof BevelButton)
			{
				BevelButton button = (BevelButton) e.getSource();
				String command = button.getCommand();
				this.ladder.startDisplayTimer();
				this.ladder.displayTimer.scheduleCommand(command == null ? "" : command);
			}
			// handle flatten + reverse commands from toolbar
			else if (e.getSource() instanceof IconButton)
			{
				IconButton button = (IconButton) e.getSource();
				String command = button.getCommand();
				this.ladder.startDisplayTimer();
				this.ladder.displayTimer.scheduleCommand(command == null ? "" : command);
			}
		}
	}

}
