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
		// "Play" never reaches the chart model. It only opens a warning window, and only when
		// chartModel.isEmpty() is false.
		if (name.equals("Play") && !owner.chartModel.isEmpty()) {
			MessageWindow messageWindow = new MessageWindow(
					Messages.getMessage("Options", "id_no_volatility_data_saved"), true,
					MessageWindow.warningLevel);
			messageWindow.setTitle(Messages.getMessage("General", "No Data"));
			messageWindow.buildContent(owner.component, true);
		}

		if (name.equals("Pause")) {
			owner.chartModel.pause();
		}
		if (name.equals("Stop")) {
			owner.chartModel.stop();
		}
		if (name.equals("Load Next")) {
			owner.chartModel.loadNext();
		}
		if (name.equals("Load Previous")) {
			owner.chartModel.loadPrevious();
		}

	}
}
