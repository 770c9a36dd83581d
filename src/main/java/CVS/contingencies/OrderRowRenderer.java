/*
 * Draws each TestTask in a Swing list through one reused text pane. The task's text is split at
 * its first dash: the part before it is drawn in black, or gray when the list is disabled, and the
 * rest in the pane's default style. Background and foreground follow the list's selection colors,
 * with gray on light gray for unselected rows of a disabled list.
 */
package CVS.contingencies;

import CVS.ComponentsV2.LogTextPane;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class OrderRowRenderer extends LogTextPane implements ListCellRenderer {
    public Component renderOrderRow(JList parentList, 
                                    TestTask value, 
                                    int row, 
                                    boolean selected,
                                    boolean hasFocus) {
        // remove last cell text
        this.clearText();
        boolean enabled = parentList.isEnabled();
        Color foreColor = Color.GRAY,
              backColor;
        if (enabled) {
            foreColor = selected ? parentList.getSelectionForeground() :
                                   parentList.getForeground();
            backColor = selected							   ? 
                        parentList.getSelectionBackground() :
                        parentList.getBackground();
        } else {
            foreColor = selected								   ? 
                        parentList.getSelectionForeground() :
                        foreColor;
            backColor = selected								   ? 
                        parentList.getSelectionBackground() : 
                        new Color(240,240,240); // lighter gray
        }
        Color txtColor = enabled ? Color.BLACK : Color.GRAY;
        // The text must contain a dash; with none, indexOf gives -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        final String txt = value.disposePanel();

        this.setFont(parentList.getFont());

        int separatorIndex = txt.indexOf("-");
        appendColoredText(txt.substring(0, separatorIndex), txtColor);
        // For "12 - Buy", the call above draws "12 " in color and this one draws "- Buy", because
        // the dash stays with the second part.
        appendText(txt.substring(separatorIndex, txt.length()));

        this.setBackground(backColor);
        this.setForeground(foreColor);
        return this;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        return renderOrderRow(list, (TestTask)value, index, isSelected, cellHasFocus);
    }
}
