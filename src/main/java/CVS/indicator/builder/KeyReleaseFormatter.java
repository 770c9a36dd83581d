/*
 * Updates the synced output field on each key release with the formatted input text, skipping the
 * update while the output is disabled; typed and pressed events do nothing, and failures are
 * reported instead of thrown.
 */
package CVS.indicator.builder;

import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeyReleaseFormatter implements KeyListener {

	final FormulaTextSync owner;

	KeyReleaseFormatter(FormulaTextSync owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent event) {
		try {
			if (owner.output.isEnabled()) {
				owner.output.setText(owner.formatText(owner.input.getText()));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}
}
