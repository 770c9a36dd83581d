package CVS.q.s.b.card;

import CVS.ComponentsV2.TransparentPanel;
import CVS.cardmatrix.mouse.CardMatrixMouseHandler;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.news.look.LookSettings;
import CVS.news.look.PrintSettings;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * A class which encapsulates a vertical list of card panels.
 */
public class CardColumn extends TransparentPanel {

	/**
	 * The add panel which contains a button which is used to add cards.
	 */
	private AddCardPanel addPanel;

	/**
	 * The mouse handler of the matrix.
	 */
	private CardMatrixMouseHandler dragListener;

	/**
	 * Creates a column from the given map of cards.
	 * @param cards the elements in the column
	 * @param dragListener the card matrix mouse adapter
	 * @param controller the controller
	 */
	public CardColumn(Map cards, CardMatrixMouseHandler dragListener, ButtonClickListener controller) {
		// The cards must exist before the listeners are added, because the listener overrides pass
		// them on to the NewsCard children.
		buildCards(cards);
		this.dragListener = dragListener;
		this.addMouseListener(dragListener);
		this.addMouseMotionListener(dragListener);
		// The add button becomes a card observer of the drag listener; cleanup removes it again.
		dragListener.addCardObserver(getAddButton());
		getAddButton().addListener(controller);
	}

	@Override
	public void cleanup() {
		if (canClose()) {
			return;
		}
		// Cleanup undoes the constructor's registrations: the add panel, both mouse listeners, and
		// the card observer.
		this.addPanel.cleanup();
		this.removeMouseListener(this.dragListener);
		this.removeMouseMotionListener(this.dragListener);
		this.dragListener.removeCardObserver(getAddButton());
		super.cleanup();
	}

	/**
	 * Builds the cards from the list of elements.
	 * @param elements the elements
	 */
	private void buildCards(Map elements) {
		// Cards are stacked top to bottom in map iteration order. The add panel is always the last
		// component, and isEmpty relies on that.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		for (Object next : elements.values()) {
			NewsCard card = (NewsCard) next;
			add(card);
		}

		addPanel = new AddCardPanel();
		add(addPanel);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// addPanel is null until buildCards runs, so earlier calls only set the column's own font.
		if (addPanel == null) {
			return;
		}
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof NewsCard) {
				NewsCard card = (NewsCard) getComponent(i);
				card.setFont(font);
			}
		}

		addPanel.setFont(font);
	}

	/**
	 * Returns the add button.
	 * @return the button
	 */
	NewCardButton getAddButton() {
		return this.addPanel.getAddButton();
	}

	/**
	 * Returns whether this column is empty, i.e. has no cards.
	 * @return whether this column is empty
	 */
	public boolean isEmpty() {
		// A column whose only component is the add panel has no cards.
		if (getComponentCount() == 1) {
			JComponent component = (JComponent) getComponent(0);
			if (component instanceof AddCardPanel) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the given theme to the column.
	 * @param theme the theme at use for the application
	 */
	public void applyTheme(LookSettings theme) {
		for (int i = 0; i < getComponentCount(); i++) {
			Component next = getComponent(i);
			// Only headers and the add panel are themed; cards are left as they are.
			if (next instanceof ColumnHeader) {
				ColumnHeader header = (ColumnHeader) next;
				header.applyTheme(theme);
			} else if (next instanceof AddCardPanel) {
				AddCardPanel panel = (AddCardPanel) next;
				panel.applyTheme(theme);
			}
		}
	}

	/**
	 * Applies the given options to the column.
	 * @param nextAppearance the settings to apply
	 */
	public void applyOptions(PrintSettings nextAppearance) {
		// Null settings leave the column unchanged.
		if (nextAppearance == null) {
			return;
		}
		for (int i = 0; i < getComponentCount(); i++) {

			if (getComponent(i) instanceof ColumnHeader) {
				ColumnHeader header = (ColumnHeader) getComponent(i);
				header.applyOptions(nextAppearance);
			}
		}
	}

	/**
	 * Shows the add button.
	 */
	public void refreshAddButton() {
		if (this.addPanel != null) {
			this.addPanel.refresh();
		}
	}

	/**
	 * Hides the add button.
	 */
	public void resetAddButton() {
		if (this.addPanel != null) {
			this.addPanel.reset();
		}
	}

	@Override
	public synchronized void addMouseListener(MouseListener l) {
		try {
			// The listener is also passed to every NewsCard present now, so mouse events on a card
			// reach the same handler. Cards added later do not get it.
			super.addMouseListener(l);
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i) instanceof NewsCard) {
					((NewsCard) getComponent(i)).addMouseListener(l);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardColumn.addMouseListener() - ");
		}
	}

	@Override
	public synchronized void addMouseMotionListener(MouseMotionListener l) {
		try {
			super.addMouseMotionListener(l);
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i) instanceof NewsCard) {
					((NewsCard) getComponent(i)).addMouseMotionListener(l);
				}
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardColumn.addMouseMotionListener() - ");
		}
	}

	@Override
	public synchronized void removeMouseListener(MouseListener l) {
		try {
			// Removal mirrors addMouseListener for the column and every NewsCard child.
			super.removeMouseListener(l);
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i) instanceof NewsCard) {
					((NewsCard) getComponent(i)).removeMouseListener(l);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardColumn.removeMouseListener() - ");
		}
	}

	@Override
	public synchronized void removeMouseMotionListener(MouseMotionListener l) {
		try {
			super.removeMouseMotionListener(l);
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i) instanceof NewsCard) {
					((NewsCard) getComponent(i)).removeMouseMotionListener(l);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardColumn.removeMouseMotionListener() - ");
		}
	}
}
