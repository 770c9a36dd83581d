package CVS.volskew;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Forwards playback command names to the owner's chart model. Unmatched names are ignored.
 */
class ControlListener implements StringActionListener {

	final VolComponent owner;

	ControlListener(VolComponent owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String name) {
		// "Play" starts the playback of the stored snapshots; a warning is shown when it cannot
		// start.
		if (name.equals("Play") && !owner.chartModel.start()) {
			MessageWindow messageWindow = new MessageWindow(
					Messages.getMessage("Options", "id_no_volatility_data_saved"), true,
					MessageWindow.warningLevel);
			messageWindow.setTitle(Messages.getMessage("General", "No Data"));
			messageWindow.buildContent(owner.component, true);
		}

		// The controller's methods pass on to the playback request: refresh pauses it, pause
		// stops it, resume shows the next snapshot and stop the previous one.
		if (name.equals("Pause")) {
			owner.chartModel.refresh();
		}
		if (name.equals("Stop")) {
			owner.chartModel.pause();
		}
		if (name.equals("Load Next")) {
			owner.chartModel.resume();
		}
		if (name.equals("Load Previous")) {
			owner.chartModel.stop();
		}

	}
}
