/*
 * Builds the swatch pop-up from a grid of colours plus a "More Colors" button. Hiding the pop-up
 * disposes its parts, so ColorSwatch creates a new one each time it is shown.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupMenu;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;

class SwatchPopup extends PopupMenu {
	private ComponentPanel swatchGrid;
	private IconItem moreButton;
	final ColorSwatch owner;

	public SwatchPopup(ColorSwatch owner, Color[][] swatches) {
		super();
		this.owner = Objects.requireNonNull(owner);
		this.swatchGrid = new SwatchGridPanel(owner, swatches);
		this.moreButton = new IconItem("More Colors",
				IconLoader.loadIcon(">>"));
		layoutPopup();
	}

	private void layoutPopup() {
		moreButton.setSize(20, 20);
		moreButton.setToolTipText("More Colors");
		// Button actions go to the owner's listener, where ColorSwatch.onAction handles "More
		// Colors" by hiding this pop-up and opening the colour chooser.
		moreButton.addActionListener(owner.getActionListener());

		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		setLayout(new BorderLayout());
		add(swatchGrid, BorderLayout.CENTER);
		add(moreButton, BorderLayout.EAST);
	}

	@Override
	public void dispose() {
		if (isDisposed())
			return;
		if (swatchGrid != null) {
			swatchGrid.destroy();
			swatchGrid = null;
		}
		if (moreButton != null) {
			moreButton.dispose();
			moreButton = null;
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Returning early when the state is unchanged keeps a repeated hide from disposing a
		// second time.
		if (b == isVisible())
			return;
		if (b) {
			super.setVisible(b);
		} else {
			super.setVisible(b);
			// After disposal the grid and button are null, so a later setFont skips the grid.
			dispose();
		}
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if (swatchGrid != null)
			swatchGrid.setFont(f);
	}
}
