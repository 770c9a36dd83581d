/*
 * Holds the settings for one InputWindow: title, message, initial value, field type, label
 * alignment and optional icon. The shorter constructors fill in an empty initial value, a plain
 * text field, left alignment and no icon. Values are stored as given, nulls included, and
 * InputWindow substitutes defaults for any null. getLabel returns the message.
 */
package CVS.ComponentsV2.dialogs;

import CVS.LifecycleObject;

import javax.swing.ImageIcon;

public class InputDescriptor extends LifecycleObject {

	private String title;

	private String message;

	private String initialValue;

	private FieldType type;

	private LabelAlignment alignment;

	private ImageIcon icon;

	public InputDescriptor(String title, String message) {
		this(title, message, "");
	}

	public InputDescriptor(String title, String message,
			String initialValue) {
		this(title, message, initialValue, FieldType.TEXT,
				LabelAlignment.LEFT, null);
	}

	public InputDescriptor(String title, String message,
			String initialValue, FieldType type, LabelAlignment alignment,
			ImageIcon icon) {
		this.title = title;
		this.message = message;
		this.initialValue = initialValue;
		this.type = type;
		this.alignment = alignment;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return message;
	}

	public String getInitialValue() {
		return initialValue;
	}

	public FieldType getType() {
		return type;
	}

	public LabelAlignment getAlignment() {
		return alignment;
	}

	public ImageIcon getIcon() {
		return icon;
	}
}
