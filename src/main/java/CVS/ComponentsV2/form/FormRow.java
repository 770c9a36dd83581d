/*
 * Pairs a form row's header label with its field so FormPanel can later change font, size and
 * enabled state on both together.
 */
package CVS.ComponentsV2.form;

import javax.swing.JComponent;

public class FormRow {
	private final HeaderLabel label;
	private final JComponent field; 
	
	public FormRow(HeaderLabel label, JComponent field) {
		this.label = label;
		this.field = field;
	}

	public HeaderLabel getLabel() {
		return label;
	}

	public JComponent getField() {
		return field;
	}
	
	
}
