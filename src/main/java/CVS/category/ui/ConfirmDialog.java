/*
 * Shows a confirmation popup with an icon, the message split into one label per line, and a
 * Yes/No/Cancel button row underneath. The button row's commands arrive in onCommand, which
 * records the choice in two flags and hides the popup. Callers show the popup and then read
 * isConfirmed and isCancelled. beforeShow clears both flags, so a dialog shown again never reports
 * the answer from its last showing.
 */
package CVS.category.ui;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.collections.ObjectList;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class ConfirmDialog extends PopupContent {
    /**
     * Placed at the bottom (South) of the BorderLayout, with its commands routed through this
     * popup's action listener.
     */
    YesNoCancelPane buttonPanel;
    private boolean confirmed = false;
    private boolean cancelled = false;

    public ConfirmDialog(String message, boolean centered) {
        this(message, centered, "Ok", "Cancel");
    }

    public ConfirmDialog(String message, boolean centered, String okLabel, String cancelLabel) {
        this(message, centered, okLabel, cancelLabel, (Font) null);
    }

    public ConfirmDialog(String message, boolean centered, String okLabel, String cancelLabel, Font font) {
        this.buttonPanel = new YesNoCancelPane(BoxLayout.X_AXIS, 10);
        this.buttonPanel.updateFont(this.getActionListener());
        // Each text line of the message becomes one element and one label. The list is released
        // once buildContent has made the labels.
        ObjectList lines = new ObjectList(1);

        // split the message into one label per line
        try {
            int index;
            // For example, "Save?\nYes" becomes ["Save?", "Yes"], and "a\n" becomes ["a", ""]. The
            // text after the last newline is always added as the final line.
            while ((index = message.indexOf("\n")) >= 0) {
                lines.add(message.substring(0, index));
                message = message.substring(index + 1);
            }

            lines.add(message);
        } catch (Throwable e) {
        }

        this.buildContent(lines, centered, font);
        lines.release();
    }

    private void buildContent(ObjectList lines, boolean centered, Font font) {
        DisposablePanel textPanel = new DisposablePanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        // Vertical glue goes before the first row and after every row, so any extra height is
        // shared out around the lines.
        textPanel.add(Box.createVerticalGlue());
        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        for (int i = 0; i < lines.size(); ++i) {
            DisposablePanel linePanel = new DisposablePanel();
            JLabel label = new JLabel((String) lines.get(i));
            if (labelFont != null) {
                label.setFont(labelFont);
            }

            linePanel.setLayout(new BoxLayout(linePanel, BoxLayout.X_AXIS));
            // Leading glue plus the trailing glue below centres the row. Without the leading glue,
            // the label sits on the left.
            if (centered) {
                linePanel.add(Box.createHorizontalGlue());
            }

            linePanel.add(label);
            linePanel.add(Box.createHorizontalGlue());
            textPanel.add(linePanel);
            textPanel.add(Box.createVerticalGlue());
        }

        DisposablePanel contentPanel = new DisposablePanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        JLabel iconLabel = new JLabel("");
        iconLabel.setIcon(IconLoader.loadIcon("Confirmation large"));
        contentPanel.add(iconLabel);
        contentPanel.add(Box.createHorizontalStrut(10));
        contentPanel.add(textPanel);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        this.setLayout(new BorderLayout());
        this.add(contentPanel, "Center");
        this.add(this.buttonPanel, "South");
    }

    @Override
    protected void onCommand(String command) {
        // "Yes" confirms and "Cancel" sets only the cancelled flag. Any other command, such as
        // "No", leaves both flags false. Every command closes the popup.
        if (command.equals("Yes")) {
            this.confirmed = true;
        } else if (command.equals("Cancel")) {
            this.confirmed = false;
            this.cancelled = true;
        } else {
            this.confirmed = false;
        }

        this.hidePopup();
    }

    @Override
    protected void beforeShow() {
        // Both flags are reset before each showing, so closing the popup without pressing a button
        // reads as neither confirmed nor cancelled.
        this.confirmed = false;
        this.cancelled = false;
        super.beforeShow();
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
