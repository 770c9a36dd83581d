/*
 * List renderer for the frame type combo: the default renderer sets the text and colours, then
 * MenuEntry2 values also get their own icon.
 */
package CVS.workspace;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A renderer that shows Icons in a ComboBox
 */
public class ComboIconRenderer extends DefaultListCellRenderer {
    final NewFrameDialog2 dialog;
    public ComboIconRenderer(NewFrameDialog2 dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }
	@Override
    public Component getListCellRendererComponent(JList list, Object value,
												  int index, boolean isSelected,
												  boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Other values keep what the default renderer set; a MenuEntry2 with a null icon shows
        // none.
        if(value instanceof MenuEntry2) { 
			MenuEntry2 entry = (MenuEntry2)value;
			setIcon(entry.getIcon());
		}

        return this;
    }
}
