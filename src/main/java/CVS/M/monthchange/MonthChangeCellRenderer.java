/*
 * Renders each queued month change in a JList as one row, with a cancel button on the left and a
 * text pane describing the change in the centre. The same panel is reused for every cell.
 * renderCell therefore clears the text, picks colours from the list's enabled and selected state,
 * appends text chosen by the change's concrete type, and then applies fonts and colours.
 * isCancelHit lets the list's mouse handling ask whether a click landed on a cell's cancel button.
 */
package CVS.M.monthchange;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.LogTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MonthChangeCellRenderer extends ComponentPanel implements ListCellRenderer {
    private final CancelButtonPanel cancelLabel;
    private final LogTextPane textPanel;

    public MonthChangeCellRenderer() {
        textPanel = new LogTextPane();
        // The cancel panel takes the renderer's default colours at construction; its later size
        // follows the fonts set in applyColors.
        cancelLabel = new CancelButtonPanel(getForeground(), getBackground());
        // Leaves a 5 pixel horizontal gap between the button and the text.
        setLayout(new BorderLayout(5, 0));
        add(cancelLabel, BorderLayout.WEST);
        add(textPanel, BorderLayout.CENTER);
    }

    public Component renderCell(JList list, MonthChangeBase value, int index, boolean isSelected, boolean hasFocus) {
        textPanel.clearText();
        // The list font is set on the renderer first so that applyColors can pass it on to both
        // children afterwards.
        setFont(list.getFont());
        Color fore;
        Color back;
        if (list.isEnabled()) {
            fore = isSelected ? list.getSelectionForeground() : list.getForeground();
            back = isSelected ? list.getSelectionBackground() : list.getBackground();
        } else {
            fore = isSelected ? list.getSelectionForeground() : Color.gray;
            back = isSelected ? list.getSelectionBackground() : new Color(240, 240, 240);
        }
        // Only these four types produce text; any other MonthChangeBase subtype renders with an
        // empty text pane.
        if (value instanceof ExtendedMonthChange) {
            appendChange((ExtendedMonthChange) value, fore);
        } else if (value instanceof SymbolMonthChange) {
            appendChange((SymbolMonthChange) value, fore);
        } else if (value instanceof PairMonthChange) {
            appendChange((PairMonthChange) value, fore);
        } else if (value instanceof EverythingMonthChange) {
            appendChange((EverythingMonthChange) value, fore);
        }
        // Fonts are applied after the text is appended; setting the font on the cancel panel also
        // resizes it when the size or style changed.
        applyColors(fore, back);
        return this;
    }

    private void applyColors(Color fore, Color back) {
        textPanel.setFont(getFont());
        cancelLabel.setFont(getFont());
        textPanel.setForeground(fore);
        textPanel.setBackground(back);
        setBackground(back);
        setForeground(fore);
    }

    private void appendChange(ExtendedMonthChange emc, Color fore) {
        // The symbol is joined directly to month and year, e.g. symbol X with old A, B and new C,
        // D shows "change XAB to XCD", unlike the other types, which use "from".
        String oldText = emc.getSymbol() + emc.getOldMonth() + emc.getOldYear();
        String newText = emc.getSymbol() + emc.getNewMonth() + emc.getNewYear();
        textPanel.appendText("change ");
        textPanel.appendColoredText(oldText, fore);
        textPanel.appendText(" to ");
        textPanel.appendColoredText(newText, fore);
    }

    private void appendChange(SymbolMonthChange smc, Color fore) {
        String symbol = smc.getSymbol();
        String oldText = smc.getOldMonth() + smc.getOldYear();
        String newText = smc.getNewMonth() + smc.getNewYear();
        textPanel.appendText("change ");
        textPanel.appendColoredText(symbol, fore);
        textPanel.appendText(" from ");
        textPanel.appendColoredText(oldText, fore);
        textPanel.appendText(" to ");
        textPanel.appendColoredText(newText, fore);
    }

    private void appendChange(PairMonthChange pmc, Color fore) {
        // A pair is shown as "first - second".
        String symbol = pmc.getFirstSymbol()+" - "+pmc.getSecondSymbol();
        String oldText = pmc.getOldMonth() + pmc.getOldYear();
        String newText = pmc.getNewMonth() + pmc.getNewYear();
        textPanel.appendText("change ");
        textPanel.appendColoredText(symbol, fore);
        textPanel.appendText(" from ");
        textPanel.appendColoredText(oldText, fore);
        textPanel.appendText(" to ");
        textPanel.appendColoredText(newText, fore);
    }

    private void appendChange(EverythingMonthChange emc, Color fore) {
        // Uses the fixed word "everything" in place of a symbol.
        String symbol = "everything";
        String oldText = emc.getOldMonth() + emc.getOldYear();
        String newText = emc.getNewMonth() + emc.getNewYear();
        textPanel.appendText("change ");
        textPanel.appendColoredText(symbol, fore);
        textPanel.appendText(" from ");
        textPanel.appendColoredText(oldText, fore);
        textPanel.appendText(" to ");
        textPanel.appendColoredText(newText, fore);
    }

    /**
     * Delegates to the cancel panel's hit test, which rejects null bounds and points below the
     * bottom edge of those bounds.
     */
    public boolean isCancelHit(MouseEvent e, Rectangle listCellBounds) {
        return cancelLabel.isOnCancelButton(e, listCellBounds);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values must be MonthChangeBase; anything else makes the cast throw.
        return renderCell(list, (MonthChangeBase) value, index, isSelected, cellHasFocus);
    }
}
