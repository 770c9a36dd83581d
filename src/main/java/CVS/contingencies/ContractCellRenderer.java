/*
 * Draws each scenario in a Swing list as its name in colored text, reusing one text pane for every
 * row. Colors follow the list's own selection colors when the list is enabled, and a disabled list
 * shows unselected rows in gray on light gray.
 */
package CVS.contingencies;

import CVS.ComponentsV2.LogTextPane;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ContractCellRenderer extends LogTextPane implements ListCellRenderer
{

    public Component renderContractCell(JList parentList,
                                        Scenario value,
                                        int row,
                                        boolean selected,
                                        boolean hasFocus)
    {
        // remove last cell text
        this.clearText();
        // A null value fails here with a NullPointerException, since getName is called on it.
        final String txt = value.getName();
        this.setFont(parentList.getFont());
        Color foreColor,
              backColor;
        if (parentList.isEnabled()) {
            foreColor = selected ? parentList.getSelectionForeground() :
                                   parentList.getForeground();
            backColor = selected ? parentList.getSelectionBackground() :
                                   parentList.getBackground();
        } else {
            // Selected rows keep the selection colors even in a disabled list, so the selection
            // stays visible.
            foreColor = selected ? parentList.getSelectionForeground() :
                                   Color.GRAY;
            backColor = selected ? parentList.getSelectionBackground() :
                                  new Color(240,240,240);
        }
        
        appendColoredText(txt, foreColor);
        this.setBackground(backColor);
        this.setForeground(foreColor);
        return this;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        // Any value that is not a Scenario makes this cast throw ClassCastException, so the list
        // model must hold only Scenario objects.
        return renderContractCell(list, (Scenario)value, index, isSelected, cellHasFocus);
    }

}
