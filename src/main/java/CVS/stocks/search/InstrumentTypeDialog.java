/*
 * Popup that hosts an InstrumentTypeSelector above an OK/Cancel pane and records which button
 * closed it. onCommand sets the confirmed flag and requests the close, and callers read
 * isConfirmed() afterwards. destroy() tears down the selector and the pane and resets the flag.
 */
package CVS.stocks.search;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class InstrumentTypeDialog extends PopupContent {
    private InstrumentTypeSelector selector;
    private OkCancelPane summary;
    private boolean confirmed;

    public InstrumentTypeDialog(InstrumentTypeSelector selector) {
        this.selector = selector;
        // The pane must exist before buildUi adds it to the layout.
        createSummary();
        buildUi();
    }

    @Override
    public void destroy() {
        if (canClose()) return;
        super.destroy();
        if (selector != null) {
            selector.destroy();
        }
        if (summary != null) {
            // The listener is removed before the pane is destroyed, so the pane no longer forwards
            // commands to this popup.
            summary.removeListener(getActionListener());
            summary.destroy();
        }
        // After destroy, isConfirmed() reports false whichever button was pressed.
        confirmed = false;
    }

    private void createSummary() {
        summary = new OkCancelPane();
        summary.setListener(getActionListener());
    }

    private void buildUi() {
        setLayout(new BorderLayout());
        setTitle("Select the EQT Instrument Types");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        add(selector, BorderLayout.CENTER);
        add(summary, BorderLayout.SOUTH);

        setSize(300,300);
    }

    @Override
    protected void onCommand(String command) {
        if ("Ok".equals(command)) {
            confirmed = true;
            requestClose();
        } else if ("Cancel".equals(command)) {
            confirmed = false;
            requestClose();
        } else {
            super.onCommand(command);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void resizeToFit() {
        // Width is the wider of the two children plus 20, and height is their sum plus 20. For
        // example, widths 180 and 120 with heights 200 and 40 give 200 by 260.
        setSize(
                Math.max(selector.getPreferredSize().width, summary.getPreferredSize().width) + 20,
                selector.getPreferredSize().height + summary.getPreferredSize().height + 20);
    }
}
