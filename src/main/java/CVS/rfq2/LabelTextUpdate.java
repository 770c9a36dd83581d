package CVS.rfq2;

import javax.swing.JLabel;

/**
 * Sets a label's text when run; posted to the event thread by rows that refresh on a timer.
 */
class LabelTextUpdate implements Runnable {

	private final JLabel label;
	private final String text;

	LabelTextUpdate(JLabel label, String text) {
		this.label = label;
		this.text = text;
	}

	@Override
	public void run() {
		this.label.setText(this.text);
	}
}
