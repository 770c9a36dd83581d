package CVS.q.s.b.card;

import CVS.ComponentsV2.TransparentPanel;
import CVS.news.look.LookSettings;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

/**
 * A panel with a button which can be used to add a card to the column.
 */
public class AddCardPanel extends TransparentPanel {

	/**
	 * The button used to add a card.
	 */
	private NewCardButton addButton;

	/**
	 * Creates a new panel with an add button in it.
	 */
	AddCardPanel() {
		// The button is created here, so getAddButton is non-null after construction.
		buildUi();
	}

	@Override
	public void cleanup() {
		if (canClose()) {
			return;
		}
		// The button is disposed before the panel's own cleanup.
		this.addButton.dispose();
		super.cleanup();
	}

	/**
	 * Builds the ui elements.
	 */
	private void buildUi() {
		this.addButton = new NewCardButton("Add New Card");
		// The button is centered with no gaps around it.
		FlowLayout layout = new FlowLayout(FlowLayout.CENTER, 0, 0);
		this.setLayout(layout);
		add(this.addButton);
	}

	/**
	 * Returns the add button.
	 * @return the add button
	 */
	public NewCardButton getAddButton() {
		return this.addButton;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// addButton is null until buildUi runs, so earlier calls only set the panel's own font.
		if (this.addButton == null) {
			return;
		}
		this.addButton.setFont(font);
	}

	/**
	 * Applies the given theme to the add panel.
	 * @param theme the theme to use
	 */
	void applyTheme(LookSettings theme) {
		// The button is colored with the theme's header background and foreground colors.
		Color background = theme.getColor("header_bg");
		Color foreground = theme.getColor("header_fg");
		this.addButton.setColors(background, foreground);
	}

	/**
	 * Shows the button.
	 */
	void refresh() {
		if (this.addButton != null) {
			this.addButton.fadeIn();
		}
	}

	/**
	 * Hides the button.
	 */
	void reset() {
		if (this.addButton != null) {
			this.addButton.fadeOut();
		}
	}
}
