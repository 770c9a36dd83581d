/*
 * Holds three card panels and shows at most one at a time by swapping it into a single-cell grid.
 * current tracks the card on display, so asking again for the same card changes nothing, and
 * nothing is shown until a show method first runs.
 */
package CVS.alarm;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.GridLayout;
import java.util.Objects;

/**
 * SwitchablePanel contains several cards and shows one of them at a time.
 */
class SwitchablePanel extends ComponentPanel {
	private ComponentPanel firstCard;
	private ComponentPanel secondCard;
	private ComponentPanel thirdCard;
	private ComponentPanel current;

	final AlarmEditorPanel owner;

	public SwitchablePanel(final AlarmEditorPanel owner) {
		super();
		this.firstCard = new ComponentPanel();
		this.secondCard = new ComponentPanel();
		this.thirdCard = new ComponentPanel();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void destroy() {
		// The cards are released only when canClose() is false, and they go before the panel
		// itself.
		if (canClose()) {
			return;
		}
		this.firstCard.destroy();
		this.secondCard.destroy();
		this.thirdCard.destroy();
		super.destroy();
	}

	public ComponentPanel getFirstCard() {
		return this.firstCard;
	}

	public ComponentPanel getSecondCard() {
		return this.secondCard;
	}

	public ComponentPanel getThirdCard() {
		return this.thirdCard;
	}

	
	public void showFirst() {
		if (this.current == this.firstCard) {
			return;
		}
		this.current = this.firstCard;
		// Each switch removes the previous card, installs a fresh one-cell grid, and revalidates
		// and repaints so the new card is laid out and drawn.
		removeAll();
		setLayout(new GridLayout(1, 1));
		add(this.firstCard);
		revalidate();
		repaint();
	}

	
	public void showSecond() {
		if (this.current == this.secondCard) {
			return;
		}
		this.current = this.secondCard;
		removeAll();
		setLayout(new GridLayout(1, 1));
		add(this.secondCard);
		revalidate();
		repaint();
	}

	public void showThird() {
		if (this.current == this.thirdCard) {
			return;
		}
		this.current = this.thirdCard;
		removeAll();
		setLayout(new GridLayout(1, 1));
		add(this.thirdCard);
		revalidate();
		repaint();
	}
}
