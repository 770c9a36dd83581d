/*
 * Builds a confirmation popup from a message that is wrapped into lines for the chosen font, shown
 * beside a large confirmation icon with an OK/Cancel pane underneath. Every shorter constructor
 * chains to the seven-argument one, which fills in the default plain font when none is given.
 * Button commands reach onCommand, which records the choice and hides the popup; beforeShow clears
 * the previous result and plays the confirmation sound each time the popup is shown. The remaining
 * show methods are aliases that pass straight to showPopupTitled.
 */
package CVS.ComponentsV2.dialogs;

import java.awt.Component;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.util.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ConfirmationDialog extends PopupContent {
    private OkCancelPane buttons;
    private boolean confirmed = false;
    /**
     * Set to Confirmation by the main constructor and used by beforeShow to pick the sound.
     */
    private SoundEvent messageType;

    public ConfirmationDialog(String message) {
        this (message, false);
    }

    public ConfirmationDialog(String message, boolean centered) {
        this(message, centered, "Ok", "Cancel");
    }

    public ConfirmationDialog(String message, String okLabel, String cancelLabel) {
        this (message, false, okLabel, cancelLabel);
    }

    public ConfirmationDialog(
            String message, String okLabel, String cancelLabel, ImageIcon okIcon, ImageIcon cancelIcon) {
        this(message, false, okLabel, cancelLabel, null, okIcon, cancelIcon);
    }

    public ConfirmationDialog(String message, boolean centered, String okLabel, String cancelLabel) {
        this (message, centered, okLabel, cancelLabel, null, null, null);
    }

    public ConfirmationDialog(
            String message,
            boolean centered,
            String okLabel,
            String cancelLabel,
            Font font,
            ImageIcon okIcon,
            ImageIcon cancelIcon) {
        this.messageType = SoundEvent.Confirmation;
        // Horizontal pane with a gap of 10 between the buttons; the icons may be null when a
        // constructor passes none.
        buttons = new OkCancelPane(BoxLayout.X_AXIS, 10, okLabel, cancelLabel, okIcon, cancelIcon);
        buttons.addListener(getActionListener());
        if (font == null) {
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        }
        // The line list is only needed while the labels are built and is released right after
        // buildContent copies each line into a JLabel.
        ObjectList lines = TextWrapper.splitLines(message, font);
        buildContent(lines, centered, font);
        lines.release();
    }

    @Override
    public void destroy() {
        // Unlike ConfirmDialog there is no canClose check, so the listener is detached and the
        // buttons destroyed on every call.
        buttons.removeListener(getActionListener());
        buttons.destroy();
        super.destroy();
    }

    private void buildContent(ObjectList lines, boolean centered, Font font) {
        ComponentPanel messagePanel = new ComponentPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
        // Vertical glue before the first line and after each line spreads the lines evenly when
        // the panel is taller than they need.
        messagePanel.add(Box.createVerticalGlue());
        for (int i = 0; i < lines.size(); i++) {
            ComponentPanel line = new ComponentPanel();
            JLabel label = new JLabel((String) lines.get(i));
            // The default plain font is applied first and then replaced by the given font whenever
            // one is passed.
            label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            if (font != null) {
                label.setFont(font);
            }
            line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
            // Glue after the label pushes it left; adding glue on both sides centres it instead.
            if (centered) {
                line.add(Box.createHorizontalGlue());
            }
            line.add(label);
            line.add(Box.createHorizontalGlue());
            messagePanel.add(line);
            messagePanel.add(Box.createVerticalGlue());
        }

        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        JLabel iconLabel = new JLabel("");
        iconLabel.setIcon(IconLoader.loadIcon("Confirmation large"));
        result.add(iconLabel);
        result.add(Box.createHorizontalStrut(10));

        // Messages whose wrapped lines need more than 300 pixels of height go into a scroll pane
        // fixed at that height and 25 pixels wider than the message panel; shorter ones are added
        // directly.
        int MAX_HEIGHT = 300;
        if (messagePanel.getPreferredSize().height > MAX_HEIGHT) {
            JScrollPane scrollPane = new JScrollPane(messagePanel);
            scrollPane.setPreferredSize(new Dimension(
                    messagePanel.getPreferredSize().width + 25,
                    MAX_HEIGHT));
            result.add(scrollPane);
        } else {
            result.add(messagePanel);
        }
        result.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // BorderLayout gives the icon and message the centre and keeps the buttons along the
        // bottom edge.
        setLayout(new BorderLayout());
        add(result, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command) {
        // "Ok" and "Cancel" both hide the popup, differing only in the recorded result; other
        // commands go to the superclass.
        if (command.equals("Ok")) {
            confirmed = true;
            hidePopup();
        } else if (command.equals("Cancel")) {
            confirmed = false;
            hidePopup();
        } else {
            super.onCommand(command);
        }
    }

    @Override
    protected void beforeShow() {
        // Cleared on each show so a reused dialog does not report an earlier OK.
        this.confirmed = false;
        if (messageType != null) {
            SoundsManager.getInstance().playEventAt(messageType, this);
        }
        super.beforeShow();
    }

    public boolean wasConfirmed() {
        return this.confirmed;
    }

    /**
     * The same as wasConfirmed.
     */
    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Other names under which callers show the dialog with a title; the same as showPopupTitled.
     */
    public void configure(Component c, String windowTitle, boolean modal) {
        showPopupTitled(c, windowTitle, modal);
    }

    public void confirm(Component c, String windowTitle, boolean modal) {
        showPopupTitled(c, windowTitle, modal);
    }

    public void open(Component c, String windowTitle, boolean modal) {
        showPopupTitled(c, windowTitle, modal);
    }

    public void showTitled(Component c, String windowTitle, boolean modal) {
        showPopupTitled(c, windowTitle, modal);
    }

    public void showFor(Component c, String windowTitle, boolean modal) {
        showPopupTitled(c, windowTitle, modal);
    }

    public void addCallback(Component c, String windowTitle, boolean modal) {
        showPopupTitled(c, windowTitle, modal);
    }

    /**
     * Relabels the one button whose command is id ("Ok" or "Cancel").
     */
    public void setButtonLabels(String id, String label) {
        buttons.renameControl(id, label);
    }
}
