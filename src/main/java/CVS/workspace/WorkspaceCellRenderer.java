/*
 * Renders workspace templates in a list with one shared label. The text comes from the value and
 * the font from the panel's base font. Selected rows are outlined on light blue, others are white,
 * and templates the user did not create get dark red text.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

class WorkspaceCellRenderer implements ListCellRenderer {

	private JLabel label;

	private Border selectedBorder;
	private Border normalBorder;
	
    private Color selectedBackground;
    private Color disabledForeground;
	
	final NewWorkspacePanel dataSet;
	
	WorkspaceCellRenderer(NewWorkspacePanel dataSet) {
		if (dataSet == null)
			throw new NullPointerException();
		this.dataSet = dataSet;
		
		label = new JLabel();
        selectedBackground =  new Color(217, 232, 250);
        disabledForeground = new Color(162, 7, 7);
		// The one-pixel line plus a left inset of 2 keeps the text at the same 3-pixel left offset
		// as the normal border.
		selectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(3, 2, 3, 3));
		normalBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	}
    
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		try {
			label.setText(value.toString());
			label.setFont(dataSet.baseFont);
			
			label.setOpaque(true);
			if (isSelected) {
				label.setBorder(selectedBorder);
				label.setBackground(selectedBackground);
			} else {
				label.setBorder(normalBorder);
				label.setBackground(Color.WHITE);
			}
			
            // Values must be WorkspaceTemplate instances; anything else fails the cast.
            if (((WorkspaceTemplate)value).isUserCreated()) {
                label.setForeground(list.getForeground());
            } else {
                label.setForeground(disabledForeground);
            }
			
			return label;
		} catch (Throwable t) {
			// Any failure, such as a null value or a failed cast, yields null instead of a label.
			return null;
		}
	}
}
