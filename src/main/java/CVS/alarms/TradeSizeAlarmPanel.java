/*
 * Popup content for one trade-size alarm: a label with the contract symbol and latest trade size,
 * a message label shown only for a non-blank message, disable-popup and mute checkboxes, and a
 * close button. buildContent creates all components; after removeAll it runs again through
 * RebuildPanelTask when a message first appears. refreshPanel copies the alarm's flags back into
 * the checkboxes and refits the fonts. Checkbox changes go to CheckBoxListener2 and close clicks
 * to CloseButtonListener2. Both are created once in the constructor before the first build, so
 * rebuilt components reuse them.
 */
package CVS.alarms;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class TradeSizeAlarmPanel extends PopupContent {
	private CheckBoxListener2 listener;

	private CloseButtonListener2 closeListener;

	/**
	 * Package-visible so the listeners can reach the alarm; cleared by dispose.
	 */
	TradeSizeAlarm alarm;

	/**
	 * Latest trade size text, formatted into the value label.
	 */
	private String descriptor;

	private JLabel valueLabel;

	private JLabel contractLabel;

	/**
	 * Selected means the alarm's popup flag is off.
	 */
	JCheckBox disableBox;

	JCheckBox muteBox;

	/**
	 * Whether the message label is in the layout; refreshPanel rebuilds when this is false but a
	 * message exists.
	 */
	private boolean contractShown;

	private Font font;

	private FontMetrics fontMetrics;

	private BevelButton closeButton;

	/**
	 * Message text last fitted into the message label, kept so the label is refitted only when the
	 * text changes.
	 */
	private String lastContractSymbol;

	public TradeSizeAlarmPanel(TradeSizeAlarm alarm,
			String descriptor) {
		this.alarm = alarm;
		this.descriptor = descriptor;
		listener = new CheckBoxListener2(this);
		closeListener = new CloseButtonListener2(this);
		buildContent();
		setResizable(true);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Detaches the shared checkbox listener before dropping the references.
		disableBox.removeItemListener(listener);
		muteBox.removeItemListener(listener);
		alarm = null;
		descriptor = null;
		listener = null;
	}

	public void refreshPanel() {
		try {
			// The message label is added only when a message exists, so rebuild once it appears.
			if (!contractShown && !alarm.isMessageBlank()) {
				contractShown = true;
				ThreadSupport.invokeLater(new RebuildPanelTask(this));
			} else {
				// Otherwise the message label is refitted only when the message text has changed.
				String contractSymbol = alarm.getBody();
				if (!contractSymbol.equals(lastContractSymbol)) {
					lastContractSymbol = contractSymbol;
					updateFont();
				}
			}
			disableBox.setSelected(!alarm.isSent());
			muteBox.setSelected(alarm.isFailed());
			muteBox.setEnabled(!AlarmPanel.getInstance().isMuted());
			// Reference comparison: a different default font object triggers a refit.
			if (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) != font) {
				updateFont();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "At update");
		}
	}

	/**
	 * Stacks the message label (only for a non-blank message), the value label, the checkboxes and
	 * the close button from top to bottom, then applies fonts. Because it also runs after
	 * removeAll, it recreates every component and field instead of reusing them.
	 */
	final void buildContent() {
		try {
			setLayout(new BorderLayout(10, 10));
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			ComponentPanel titlePanel = new ComponentPanel();
			valueLabel = new JLabel();
			String text = formatDescriptor(descriptor);
			valueLabel.setText(text);
			titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
			titlePanel.add(valueLabel);

			titlePanel.add(Box.createHorizontalGlue());
			ComponentPanel centerPanel = new ComponentPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			String contractSymbol = alarm.getBody();
			contractLabel = new JLabel(TextUtils.fitToDefaultWidth(contractSymbol));
			lastContractSymbol = contractSymbol;
			disableBox = new JCheckBox(Messages.getMessage("General",
					"Disable box"));
			// Each checkbox gets its initial state before its listener is attached, so building
			// fires no change into the alarm; the disable box starts unselected until refreshPanel
			// syncs it.
			disableBox.setSelected(false);
			disableBox.addItemListener(listener);
			muteBox = new JCheckBox(Messages.getMessage("General", "Mute"));
			muteBox.setSelected(alarm.isFailed());
			muteBox.addItemListener(listener);
			muteBox.setEnabled(!AlarmPanel.getInstance().isMuted());

			ComponentPanel contractPanel = new ComponentPanel();
			contractPanel.setLayout(new BorderLayout());
			contractPanel.add(contractLabel);

			if (alarm.isMessageBlank()) {
				contractShown = false;
			} else {
				contractShown = true;
				centerPanel.add(contractPanel);
			}

			centerPanel.add(titlePanel);
			ComponentPanel checkboxPanel = new ComponentPanel();
			checkboxPanel.setLayout(new BoxLayout(checkboxPanel,
					BoxLayout.X_AXIS));
			checkboxPanel.add(Box.createHorizontalGlue());
			checkboxPanel.add(disableBox);
			checkboxPanel.add(Box.createHorizontalStrut(10));
			checkboxPanel.add(muteBox);
			checkboxPanel.add(Box.createHorizontalGlue());
			centerPanel.add(checkboxPanel);
			ComponentPanel buttonPanel = new ComponentPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			closeButton = new BevelButton("Close");
			closeButton.setUI(StyledButtonUI.createConfirmation());
			closeButton.setText(Messages.getMessage("General", "Close"));
			closeButton.addFireListener(closeListener);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(closeButton);
			buttonPanel.add(Box.createHorizontalGlue());
			add(centerPanel, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);

			updateFont();
			onAction();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Creating content pane");
		}
	}

	final void handleAction(String command) {
		// Only the exact command "Close" closes the popup; any other command is ignored.
		if (command.equals("Close")) {
			handleClose();
		}
	}

	/**
	 * Applies the current default plain font to all components and sizes the close button from it.
	 * The width is the Close text width plus 50 and the height is the line height plus 10, so 40
	 * px of text at a 16 px line gives 90 by 26.
	 */
	public void updateFont() {
		try {
			font = FontFactory
					.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			fontMetrics = FallbackFont.getMetrics(font);
			valueLabel.setFont(font);
			contractLabel.setFont(font);
			disableBox.setFont(font);
			muteBox.setFont(font);
			String closeText = Messages.getMessage("General", "Close");
			int width = fontMetrics.stringWidth(closeText) + 50;
			closeButton.setFont(font);
			closeButton.setFixedSize(width, fontMetrics.getHeight() + 10);
			closeButton.setIcon(IconLoader.loadIconSized("Close Modern Large",
					fontMetrics.getHeight(), fontMetrics.getHeight()));
			// Refits the message text to the new font.
			contractLabel.setText(TextUtils.fitToFont(lastContractSymbol, font));
			onAction();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "updateFont");
		}
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
		valueLabel.setText(formatDescriptor(this.descriptor));
	}

	/**
	 * Fills the General trade_size message with the contract symbol as descriptor and the given
	 * trade size as value.
	 */
	public String formatDescriptor(String value) {
		HashMap map = new HashMap(2);
		map.put("descriptor", alarm.getRecipient());
		map.put("value", value);
		return Messages.getMessage("General", "trade_size", map);
	}
}
