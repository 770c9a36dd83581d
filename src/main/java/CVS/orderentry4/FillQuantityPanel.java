/*
 * Popup that asks whether to fill with a default quantity or a custom one between 1 and the
 * order's remaining quantity. The radio buttons and the Ok/Cancel pane all report to one
 * FillQuantityActionListener, which writes accepted and defaultAnchor and closes the popup.
 * Callers then read isAccepted, isUseDefault and getCustomQuantity. The default radio starts
 * selected, so the custom editor starts disabled.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.dom.connection.CVSOrder;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class FillQuantityPanel extends PopupContent {

	private RadioButton anchorButton;

	private RadioButton variableButton;

	private RadioGroup anchorGroup;

	/**
	 * Written by the action listener; it becomes true only through the Ok command and is false
	 * after Cancel.
	 */
	boolean accepted;

	/**
	 * Mirrors the selected radio button: true while "Use default" is selected, false once "Use" is
	 * picked.
	 */
	boolean defaultAnchor;

	/**
	 * Package-visible so the listener can enable or disable it when the radio selection changes.
	 */
	OrderEditorPanel customQuantity;

	private OkCancelPane okCancelPane;

	private FillQuantityActionListener actionListener;

	public FillQuantityPanel(CVSOrder order) {
		final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		final FontMetrics fontMetrics = FallbackFont.getMetrics(font);

		String titleCaption = Messages.getMessage("General", "Fill Quantity");
		setTitle(titleCaption);

		actionListener = new FillQuantityActionListener(this);

		// The editor's starting value is one unit scaled up for the order's contract.
		int defaultAnchor = OrderEntryUtilities.scaleUpQuantity(order.getContract(), 1.0);

		// The editor's range runs from 1 to the order's remaining quantity, in steps of 1.
		customQuantity = new OrderEditorPanel("Custom qty", defaultAnchor, 1, order.getRemainingQty(), 1, order.getContract(), OrderMode.PLACE_ORDER);
		customQuantity.setEnabled(false);
		customQuantity.setFont(font);
		customQuantity.setEditable(false);
		int h = fontMetrics.getHeight();
		// When the font's line height exceeds the editor's preferred height, that height is passed
		// on as the field width.
		if(h > customQuantity.getPreferredHeight()) {
			customQuantity.setFieldWidth(h);
		}

		// The label and the editor get the same width: six widths of 'W' plus 50; for a 'W' 10
		// pixels wide that is 110.
		int captionWidth = fontMetrics.charWidth('W') * 6 + 50;
		customQuantity.setLabelWidth(captionWidth);
		customQuantity.setEditorWidth(captionWidth);

		anchorButton = new RadioButton("Use default", "Use default");
		anchorButton.setFont(font);
		anchorButton.addActionListener(actionListener);
		anchorButton.setSelected(true);

		// Keeps the flag in step with the radio that starts selected.
		this.defaultAnchor = true;

		variableButton = new RadioButton("Use", "Use");
		variableButton.setFont(font);
		variableButton.addActionListener(actionListener);

		anchorGroup = new RadioGroup();
		anchorGroup.addRadio(anchorButton);
		anchorGroup.addRadio(variableButton);

		okCancelPane = new OkCancelPane(0, 30);
		okCancelPane.setFont(font);
		okCancelPane.addActionListener(actionListener);

		buildLayout();
	}

	@Override
	public void destroy() {
		// Makes a second destroy call a no-op; the buttons leave their group before they are
		// disposed.
		if(isDestroyed()) {
			return;
		}
		anchorGroup.removeRadio(anchorButton);
		anchorGroup.removeRadio(variableButton);

		anchorButton.dispose();
		variableButton.dispose();

		customQuantity.destroy();

		okCancelPane.destroy();
	}

	private void buildLayout() {
		ComponentPanel row1 = new ComponentPanel();
		row1.setLayout(new BoxLayout(row1, BoxLayout.X_AXIS));
		row1.add(anchorButton);
		row1.add(Box.createHorizontalGlue());

		ComponentPanel row2 = new ComponentPanel();
		row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
		row2.add(variableButton);
		row2.add(Box.createHorizontalGlue());
		row2.add(customQuantity);


		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(row1);
		add(Box.createVerticalStrut(5));
		add(row2);
		add(Box.createVerticalStrut(10));
		add(okCancelPane);
	}

	public boolean isAccepted() {
		return accepted;
	}

	public int getCustomQuantity() {
		return customQuantity.getQuantity();
	}

	public boolean isUseDefault() {
		return defaultAnchor;
	}
}
