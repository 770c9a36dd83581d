/*
 * Counts the slashes before the caret and hands that count to the owning field's popup as its
 * active index.
 */
package CVS.quickentry;

import java.util.Objects;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretSlashCounter implements CaretListener {
	
	final QuickEntryField owner;
	
	CaretSlashCounter(QuickEntryField owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		int slashCount = 0;
		String text = owner.getText();
		// Counts slashes before the mark: for example, "A/B/C" with mark 4 scans "A/B/" and gives
		// 2.
		for (int i = 0; i < text.length() && i < e.getMark(); i++) {
			if (text.charAt(i) == '/') {
				slashCount++;
			}
		}
		owner.popup.setActiveIndex(slashCount);
	}
}
