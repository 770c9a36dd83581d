/*
 * Swing list renderer that shows operator labels translated through the "General" message group.
 */
package CVS.G.f.c.expression;

import CVS.i18n.Messages;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class OperatorCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(final JList iList, Object iValue, final int iIndex,
                                                  final boolean iIsSelected, final boolean iCellHasFocus) {
        Object value = iValue;
        // A String must be a known operator label, or getLabel on fromLabel's null result throws
        // NullPointerException. Other values keep default rendering.
        if (value instanceof String) {
            value = Messages.getMessage("General", Operator.fromLabel((String) value).getLabel());
        }
        return super.getListCellRendererComponent(iList, value, iIndex, iIsSelected, iCellHasFocus);
    }
}
