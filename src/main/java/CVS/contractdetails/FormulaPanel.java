package CVS.contractdetails;

import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

/**
 * panel to display a text with font and color.
 */
public class FormulaPanel extends TransparentPanel {

	private InfoPanel2 contentPane;
	private StyledTextPanel contentModel;

	/**
	 * creates the panel and sets font and color in the text area. the maximum
	 * size is set to the preferred size of the content
	 */
	FormulaPanel(MessageEntry entry) {
		final Color color = entry.getColor();
		final Font font = entry.getFont();
		contentModel = new StyledTextPanel();
		contentModel.startBlock((byte) 1);
		contentModel.appendText(entry.getText(), font, color);
		contentPane = new InfoPanel2(contentModel);
		setLayout(new BorderLayout());
		add(contentPane, BorderLayout.CENTER);
		setMaximumSize(contentPane.getPreferredSize());
	}

	@Override
	public void dispose() {
		if (canClose())
			return;

		// The inner pane is disposed before the model it displays is released.
		contentPane.dispose();
		contentModel.release();
		super.dispose();
	}

}
