/*
 * Builds a popup with a wrapped message, an optional icon, one text or password field, and Ok and
 * Cancel buttons. Afterwards it reports whether Ok was pressed and what was typed. The constructor
 * turns an InputDescriptor into the window and grows contentWidth in three steps: title width,
 * widest message line, then button row. Ok and Cancel return through onCommand, which records the
 * answer in confirmed and asks the popup to close. Callers then read isConfirmed and getInputText.
 */
package CVS.ComponentsV2.dialogs;

import java.awt.Component;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class InputWindow extends PopupContent {

	/**
	 * Stays false unless Ok arrives; Cancel sets it back to false.
	 */
	private boolean confirmed;

	private OkCancelPane buttonPanel;

	private JTextField inputField;

	/**
	 * Window width in pixels. It only grows: title width plus 50, then widest message line plus
	 * 20, then button row width plus 20.
	 */
	private int contentWidth;

	private Font font;

	public InputWindow(String title, 
			String message,
			String initialValueString) {
		this(new InputDescriptor(title, message, initialValueString));
	}

	public InputWindow(InputDescriptor descriptor) {
		
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		// Any failure while building is reported instead of thrown, so the caller still gets a
		// window, possibly with parts missing.
		try {
			String title = "";
			String message = "";
			String initialValue = "";
			FieldType type = FieldType.TEXT;
			LabelAlignment alignment = LabelAlignment.LEFT;
			ImageIcon icon = null;

			// Each null descriptor value keeps its default, so nulls give a left-aligned text
			// field with an empty title, message and value.
			if (descriptor != null) {
				if (descriptor.getTitle() != null) {
					title = descriptor.getTitle();
				}
				if (descriptor.getLabel() != null) {
					message = descriptor.getLabel();
				}
				if (descriptor.getInitialValue() != null) {
					initialValue = descriptor.getInitialValue();
				}
				if (descriptor.getType() != null) {
					type = descriptor.getType();
				}
				if (descriptor.getIcon() != null) {
					icon = descriptor.getIcon();
				}
				if (descriptor.getAlignment() != null) {
					alignment = descriptor.getAlignment();
				}
			} else {
				ErrorReporter.report(new Exception(), getClass(),
						"CVSInputWindow - Constructor - null input descriptor");
			}

			Font titleFont = UIManager.getFont("InternalFrame.titleFont");

			setTitle(title);
			// Example: a title 120 pixels wide in the title-bar font starts contentWidth at 170.
			contentWidth = FallbackFont
					.getMetrics(titleFont)
					.stringWidth(title)
					+ 50;

			confirmed = false;

			buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);

			buttonPanel.addListener(getActionListener());

			// PASSWORD gets a JPasswordField, which masks the typed characters; getInputText still
			// reads it through JTextField.getText.
			if (type.equals(FieldType.PASSWORD)) {
				inputField = new JPasswordField(initialValue);
			} else {
				inputField = new JTextField(initialValue);
			}
			inputField.setFont(font);

			// Must run before the width check below, because it widens contentWidth for long
			// message lines.
			buildContent(message, alignment, icon);

			// Continuing the example, if the widest line raised the width to 220 and the buttons
			// want 180, then 180 + 20 = 200 is smaller and 220 stays.
			if (contentWidth < buttonPanel.getPreferredSize().width + 20) {
				contentWidth = buttonPanel.getPreferredSize().width + 20;
			}

			setWidth2(contentWidth);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSInputWindow - Constructor");
		}
	}

	@Override
	public void dispose() {
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * The same as isConfirmed.
	 */
	public boolean isAccepted() {
		return confirmed;
	}

	/**
	 * Shows the window above the component; the same as showPopupOnTop.
	 */
	public void showOver(Component c, boolean modal) {
		showPopupOnTop(c, modal);
	}

	public String getInputText() {
		return inputField.getText();
	}

	@Override
	protected void onCommand(String cmdString) {
		// Only Ok and Cancel are handled here; any other command goes on to PopupContent.
		if (cmdString.equals("Ok")) {
			confirmed = true;
			requestClose();
		} else if (cmdString.equals("Cancel")) {
			confirmed = false;
			requestClose();
		} else {
			super.onCommand(cmdString);
		}
	}

	private void buildContent(String message,
			LabelAlignment alignment, ImageIcon icon) {
		ComponentPanel inputContent = new ComponentPanel();

		// Both buttons are made one text line tall plus 10 pixels, for example 16 + 10 = 26.
		int buttonHeight = FallbackFont.getMetrics(font).getHeight() + 10;

		buttonPanel.setControlHeight("Ok", buttonHeight);
		buttonPanel.setControlHeight("Cancel", buttonHeight);

		// The message is split into lines, and each line becomes its own label row.
		ObjectList messageLines = TextWrapper.splitLines(message);

		ComponentPanel labelContainer = new ComponentPanel();
		labelContainer.setLayout(new BoxLayout(labelContainer, BoxLayout.Y_AXIS));
		labelContainer.add(Box.createVerticalGlue());

		for (int i = 0; i < messageLines.size(); ++i) {
			ComponentPanel labelLine = new ComponentPanel();

			JLabel messageLine = new JLabel((String) messageLines.get(i));

			String text = (String) messageLines.get(i);
			if (contentWidth < FallbackFont
					.getMetrics(font).stringWidth(text) + 20) {
				contentWidth = FallbackFont
						.getMetrics(font).stringWidth(text) + 20;
			}

			messageLine.setFont(font);

			labelLine.setLayout(new BoxLayout(labelLine, BoxLayout.X_AXIS));
			// CENTER adds glue on both sides of the label. LEFT adds glue only after it, which
			// pushes the text to the left edge.
			if (alignment.equals(LabelAlignment.CENTER)) {
				labelLine.add(Box.createHorizontalGlue());
			}

			labelLine.add(messageLine);

			labelLine.add(Box.createHorizontalGlue());

			labelContainer.add(labelLine);
			labelContainer.add(Box.createVerticalGlue());
		}

		// Released once every line has been copied into a label.
		messageLines.release();

		ComponentPanel inputContainer = new ComponentPanel();

		// Minimum, maximum and preferred heights are all fixed to line height plus half the
		// ascent, e.g. 16 + 12 / 2 = 22. This lets the vertical BoxLayout center the field without
		// stretching it.
		inputField.setMaximumSize(new Dimension(inputField.getMaximumSize().width, FallbackFont
				.getMetrics(font).getHeight() + FallbackFont
				.getMetrics(font).getAscent() / 2));

		inputField.setMinimumSize(new Dimension(inputField.getMinimumSize().width, FallbackFont
				.getMetrics(font).getHeight() + FallbackFont
				.getMetrics(font).getAscent() / 2));

		inputField.setPreferredSize(new Dimension(inputField.getPreferredSize().width, FallbackFont
				.getMetrics(font).getHeight() + FallbackFont
				.getMetrics(font).getAscent() / 2));

		// Selects the initial value so typing replaces it.
		inputField.selectAll();

		inputContainer.setLayout(new BoxLayout(inputContainer, BoxLayout.Y_AXIS));
		inputContainer.add(Box.createVerticalGlue());
		inputContainer.add(inputField);
		inputContainer.add(Box.createVerticalGlue());

		// Two equal rows: the message above and the input field below.
		inputContent.setLayout(new GridLayout(2, 1));
		inputContent.add(labelContainer);
		inputContent.add(inputContainer);

		setLayout(new BorderLayout(10, 10));
		// With an icon, the icon sits left of the content with a 15-pixel gap.
		if (icon != null) {
			ComponentPanel contentPanel = new ComponentPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

			AutoSizeLabel label = new AutoSizeLabel("");
			label.setIcon(icon);
			contentPanel.add(label);

			contentPanel.add(Box.createHorizontalStrut(15));
			contentPanel.add(inputContent);
			
			add(contentPanel, BorderLayout.CENTER);
		} else {
			add(inputContent, BorderLayout.CENTER);
		}
		
		add(buttonPanel, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}
}
