/*
 * Reacts to a change of alarm mode by enabling only the price, volume or trade-size controls whose
 * mode is selected, then switching the owner's card panel to match. The event text is ignored, and
 * every state is read from the owner's selectors.
 */
package CVS.alarm;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ModeSelectionListener implements StringActionListener {
	final AlarmEditorPanel owner;

	ModeSelectionListener(AlarmEditorPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String event) {
		boolean price = this.owner.priceAlarm.isSelected();
		boolean tradeSize = this.owner.tradeSizeAlarm.isSelected();
		boolean volume = this.owner.volumeAlarm.isSelected();

		this.owner.triggerPriceLabel.setEnabled(price);
		this.owner.priceField.setEnabled(price);
		this.owner.priceOperatorCombo.setEnabled(price);

		this.owner.volumeOperatorCombo.setEnabled(volume);
		this.owner.volumeTriggerLabel.setEnabled(volume);
		this.owner.volumeField.setEnabled(volume);

		this.owner.tradeSizeOperatorCombo.setEnabled(tradeSize);
		this.owner.lastTradeLabel.setEnabled(tradeSize);
		this.owner.tradeSizeField.setEnabled(tradeSize);

		// Price wins over volume, and volume over trade size. If no mode is selected, the visible
		// card stays as it was.
		if (price) {
			this.owner.alarmTabs.showFirst();
		} else if (volume) {
			this.owner.alarmTabs.showSecond();
		} else if (tradeSize) {
			this.owner.alarmTabs.showThird();
		}
	}
}
