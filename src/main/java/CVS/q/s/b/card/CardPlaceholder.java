package CVS.q.s.b.card;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;

/**
 * A placeholder card for a news card.
 */
public class CardPlaceholder extends ComponentPanel {

	/**
	 * The component which the placeholder represents or null.
	 */
	private final Component target;

	/**
	 * The color of the placeholder.
	 */
	private final Color background;

	/**
	 * Creates a new placeholder card which represents the given component.
	 * @param target the component represented by the placeholder or null
	 */
	public CardPlaceholder(Component target) {
		this.target = target;
		// The dashed border is 3 thick, with dashes 2 long and 2 apart, and rounded ends.
		setBorder(BorderFactory.createDashedBorder(Color.BLACK, 3, 2, 2, true));
		background = Color.WHITE;
		setBackground(background);
	}

	@Override
	public Dimension getPreferredSize() {
		// Without a target, the placeholder takes the panel's own default size.
		if (this.target == null) {
			return super.getPreferredSize();
		}
		// The placeholder copies the target's preferred size so the gap it leaves matches the card
		// it stands for.
		int width = this.target.getPreferredSize().width;
		int height = this.target.getPreferredSize().height;
		return new Dimension(width, height);
	}

	@Override
	public Dimension getMaximumSize() {
		// Maximum and minimum both equal the preferred size, so layouts cannot stretch or shrink
		// the placeholder.
		return getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
