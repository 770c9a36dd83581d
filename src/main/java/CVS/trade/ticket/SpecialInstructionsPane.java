/*
 * Builds a one-row panel with a label on the left and a special instructions text field filling
 * the rest, sized from the current font. The constructor wires a key listener and a settings
 * observer, and release detaches both. Each operation first checks canClose() and does nothing
 * once it is true. Visibility changes are pushed onto the Swing event thread, and hiding also
 * clears the typed text.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;

class SpecialInstructionsPane extends ComponentPanel {
    /**
     * Receives onStart() when Enter submits from the field; it may be null, and the key listener
     * checks for that.
     */
    StartStopListener tradeTicket;
    private SpecialInstructionsKeyListener keyListener;
    private SpecialInstructionsObserver observer;
    private AutoSizeLabel instructionsLabel;
    private SpecialInstructionsField textArea;

    SpecialInstructionsPane(StartStopListener startStop) {
        this.tradeTicket = startStop;
        this.instructionsLabel = new AutoSizeLabel("");
        this.instructionsLabel.setText(Messages.getMessage("OrderEntry", "id_instructions"));
        this.textArea = new SpecialInstructionsField(false);
        this.keyListener = new SpecialInstructionsKeyListener(this);
        this.textArea.addKeyListener(this.keyListener);
        this.observer = new SpecialInstructionsObserver(this);
        this.layoutComponents();
        // layoutComponents has already given both children the base plain font, so if the resolved
        // default size matches that font's size and family, updateFont returns early and the fixed
        // sizes are never set.
        this.updateFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), FontFactory.getInstance().resolveDefaultSize()));
        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        if (settings != null) {
            PropertyContainer properties = settings.getSettings();
            if (properties != null) {
                properties.addChangeListener(this.observer);
            }
        }
    }

    @Override
    public void release() {
        if (this.canClose()) {
            return;
        }
        // The observer reference is cleared only when the settings container is found, and the
        // field is released only after its key listener is detached.
        super.release();
        try {
            OrderEntrySettings settings = OrderEntrySettings.getInstance();
            if (settings != null) {
                PropertyContainer properties = settings.getSettings();
                if (properties != null) {
                    properties.removeChangeListener(this.observer);
                    this.observer = null;
                }
            }
            this.instructionsLabel = null;
            this.textArea.removeKeyListener(this.keyListener);
            this.textArea.release();
            this.textArea = null;
            this.keyListener = null;
            this.tradeTicket = null;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade ticket - SpecialInstructionsPane.release()");
        }
    }

    private void layoutComponents() {
        this.instructionsLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.textArea.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.setLayout(new BorderLayout(5, 5));
        this.add(this.instructionsLabel, "West");
        this.add(this.textArea, "Center");
    }

    @Override
    public void setVisible(boolean shown) {
        if (this.canClose()) {
            return;
        }
        // Swing components are changed on the event thread; other callers are queued through
        // SetVisibleTask, which calls back into this method on that thread.
        if (SwingUtils.isOnEventThread()) {
            super.setVisible(shown);
            try {
                this.textArea.setVisible(shown);
                this.instructionsLabel.setVisible(shown);
                // Hiding discards the instructions, so text typed before the pane is hidden is not
                // kept for a later getText.
                if (!shown) {
                    this.textArea.setText((String)null);
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "Trade Ticket - SpecialInstructionsPane.setVisible -> " + shown);
            }
        } else {
            SwingUtils.invokeLater(new SetVisibleTask(this, shown));
        }
    }

    void updateAccount(AccountDescription accountDescription) {
        try {
            if (this.canClose()) {
                return;
            }
            this.textArea.updateAccount(accountDescription);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - SpecialInstructionsPane.updateAccount()");
        }
    }

    String getText() {
        try {
            if (this.canClose()) {
                // Returns null, not an empty string, once canClose() is true or the field throws,
                // so callers must handle null.
                return null;
            }
            return this.textArea.getText();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - SpecialInstructionsPane.getText()");
            return null;
        }
    }

    void updateFont(Font font) {
        try {
            if (this.canClose()) {
                return;
            }
            Font currentFont = this.instructionsLabel.getFont();
            // Skips work when size and family already match, so repeated calls with an equivalent
            // font do not resize.
            if (currentFont.getSize() == font.getSize() && FontFactory.isSameFamily(font, currentFont)) {
                return;
            }
            Font derivedFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
            this.instructionsLabel.setFont(derivedFont);
            this.textArea.setFont(derivedFont);
            this.resizeComponents(font.getSize());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Trade Ticket - SpecialInstructionsPane - update font size");
        }
    }

    private void resizeComponents(int fontSize) {
        try {
            if (this.canClose()) {
                return;
            }
            Font defaultFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
            // The label width fits six W characters plus 20 pixels of padding, and its height is
            // one line of the font.
            int lblWidth = FallbackFont.getMetrics(defaultFont).stringWidth("W") * 6 + 20;
            int lblHeight = FallbackFont.getMetrics(defaultFont).getHeight();
            this.instructionsLabel.setFixedSize(lblWidth, lblHeight);
            // Field width scales from 180 pixels at size 12; for example, size 16 gives 180*16/12
            // = 240, and integer division rounds down, so size 10 gives 150.
            int areaWidth = 180 * fontSize / 12;
            // Height uses the field's own font, already set by updateFont, plus 4 pixels.
            int areaHeight = FallbackFont.getMetrics(this.textArea.getFont()).getHeight() + 4;
            this.textArea.setFixedSize(areaWidth, areaHeight);
            // Panel height scales from 20 at size 12 the same way; size 14 gives 20*14/12 = 23
            // after truncation.
            this.setHeight2(20 * fontSize / 12);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Trade Ticket - SpecialInstructionsPane - update component sizes");
        }
    }
}
