/*
 * Combo popup that renders its list through a left-aligning wrapper around the combo's renderer
 * and widens its bounds beyond the requested width.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.Alignment2;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

public class StyledComboPopup extends BasicComboPopup
{

    public StyledComboPopup(JComboBox c)
    {
        super(c);
    }

    @Override
    protected void configureList()
    {
        super.configureList();
        // The combo's renderer is wrapped at the time configureList runs.
        list.setCellRenderer(new AlignedListCellRenderer(comboBox.getRenderer(), Alignment2.LEFT));
    }

    @Override
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        // Adds the vertical scroll bar's preferred width plus 10 to the width; a 100 pixel request
        // with a 15 pixel bar yields 125.
        return super.computePopupBounds(px, py, pw+(scroller.getVerticalScrollBar().getPreferredSize().width+10), ph);
    }
}
