package CVS.contra.orders;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Preferences dialog of the contra order monitor: edits the table colors on a copy of the frame's
 * settings, which the frame applies when the dialog is confirmed.
 */
class ButtonActionListener extends PopupContent implements StringActionListener {
	/**
	 * The color keys of ContraTableSettings; getColor compares them by reference, so the literals
	 * are passed as they are.
	 */
	private static final String[] COLOR_NAMES = {
		"Odd Background", "Odd Foreground", "Even Background", "Even Foreground",
		"Odd Matched Set Color", "Even Matched Set Color", "Table Grid Color"
	};

	private final ContraTableSettings result;
	private final ColorSwatch[] swatches;
	private final OkCancelPane buttonBar;
	private boolean confirmed;

	/**
	 * The columns are ordered and sized in the table itself, so only the settings are edited here.
	 */
	ButtonActionListener(ContraTableSettings settings, OrderTableHeader columns) {
		super();
		result = (ContraTableSettings) settings.clone();
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		JPanel colorPanel = new JPanel(new GridLayout(COLOR_NAMES.length, 2, 10, 4));
		swatches = new ColorSwatch[COLOR_NAMES.length];
		for (int i = 0; i < COLOR_NAMES.length; i++) {
			JLabel label = new JLabel(Messages.getMessage("Properties", COLOR_NAMES[i]));
			label.setFont(font);
			swatches[i] = new ColorSwatch("", result.getColor(COLOR_NAMES[i]));
			colorPanel.add(label);
			colorPanel.add(swatches[i]);
		}

		buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 10, "Ok", "Cancel");
		buttonBar.addListener(this);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(colorPanel);
		add(Box.createVerticalStrut(10));
		add(buttonBar);
	}

	/**
	 * "Ok" copies the chosen colors into the result; any other command leaves it unchanged. Both
	 * close the dialog.
	 */
	@Override
	public void actionPerformed(String command) {
		confirmed = "Ok".equals(command);
		if (confirmed) {
			for (int i = 0; i < COLOR_NAMES.length; i++) {
				result.setColor(COLOR_NAMES[i], swatches[i].getColor());
			}
		}
		hide();
	}

	boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * The edited copy; the frame copies it into its own settings before destroying the dialog.
	 */
	ContraTableSettings getResult() {
		return result;
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		buttonBar.removeListener(this);
		buttonBar.dispose();
		for (int i = 0; i < swatches.length; i++) {
			swatches[i].destroy();
		}
		// The result is not released: the frame's applySettings keeps its column widths as a
		// listener of the table model.
		super.destroy();
	}
}
