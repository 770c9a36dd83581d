/*
 * Builds and updates the pop-up shown when a time alarm is hit: an optional message line, the
 * alarm time with its zone offset, a check box and a Close button. The alarm calls refresh when
 * its state changes, and the panel reads the alarm directly. The check box is the inverse of the
 * alarm's box flag: BoxItemListener writes setSent(!selected) back when it is toggled, and refresh
 * writes !isSent into it. Fonts are re-derived from FontFactory whenever the default plain font
 * object changes.
 */
package CVS.alarms;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.IconLoader;
import CVS.timezonepanel.TimeZoneRegistry;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Content of the pop-up that indicates a time alarm was hit.
 *
 */
public class TimeAlarmPanel extends PopupContent {

    /**
     * Check Box listener
     */
    private BoxItemListener boxListener;
    /**
     * Button listener
     */
    private CloseButtonListener closeListener;
    /**
     * The alarm that is triggered
     */
    TimeAlarm alarm;
    /**
     * Label showing the time
     */
    private JLabel timeLabel;
    /**
     * Label showing the message
     */
    private JLabel messageLabel;
    /**
     * Check-box to disable box
     */
    JCheckBox boxCheckBox;
    /**
     * True once the message row is in the content; refresh uses it to decide whether a full
     * rebuild is needed.
     */
    private boolean hasMessage;
    /**
     * Font last applied; compared by reference in refresh to detect a change of default font.
     */
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * Button close
     */
    private BevelButton closeButton;
    /**
     * Message text last laid out; updateFont refits the label from it.
     */
    private String lastMessage;

    /**
     * Creates the time alarm panel.
     */
    public TimeAlarmPanel(TimeAlarm alarm) {
        this.alarm = alarm;
        this.boxListener = new BoxItemListener(this);
        this.closeListener = new CloseButtonListener(this);
        // The listeners must exist before createContent, which attaches them to the check box and
        // the Close button.
        createContent();
        this.setResizable(true);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.alarm = null;
        this.boxListener = null;
    }

    /**
     * Updates the panel from the alarm's current state.
     *
     */
    public void refresh() {
        try {
            // A panel built while the message was empty has no message row, so the first non-empty
            // message causes a full rebuild queued on the event thread; hasMessage is set first so
            // later refreshes do not queue another.
            if (!hasMessage && !alarm.isMessageEmpty()) {
                hasMessage = true;
                SwingUtils.invokeLater(new TimeAlarmPanelRefreshTask(this));
            } else {
                HashMap values = new HashMap(1);
                values.put("time", alarm.getSubject());
                String msg = Messages.getMessage("General", "alarm_current_time", values);
                msg += " " + TimeZoneRegistry.getOffsetLabel(alarm.getTimeZone());
                timeLabel.setText(msg);
                String message = alarm.getBody();
                // Refonting and refitting happen only when the message text actually changed.
                if (!message.equals(lastMessage)) {
                    lastMessage = message;
                    updateFont();
                }
            }
            // Ticked means the box flag is off.
            boxCheckBox.setSelected(!alarm.isSent());
            // Reference comparison: a new default font object causes a refont even if it looks
            // equal.
            if (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) != font) {
                updateFont();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "At update");
        }
    }

    /**
     * Also run again by the refresh task after removeAll, so it recreates every component and
     * reassigns the label, check box and button fields.
     */
    final void createContent() {
        try {
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            setLayout(new BorderLayout(10, 10));
            HashMap values = new HashMap(1);
            values.put("time", this.alarm.getSubject());
            String msg = Messages.getMessage("General", "alarm_current_time", values);
            msg += " " + TimeZoneRegistry.getOffsetLabel(alarm.getTimeZone());
            timeLabel = new JLabel(msg);
            ComponentPanel contentPanel = new ComponentPanel();
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            ComponentPanel timePanel = new ComponentPanel();
            timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
            timePanel.add(timeLabel);
            timePanel.add(Box.createHorizontalGlue());
            String message = alarm.getBody();
            messageLabel = new JLabel(TextUtils.fitToDefaultWidth(message));
            lastMessage = message;
            msg = Messages.getMessage("General", "Disable box");
            boxCheckBox = new JCheckBox(msg);
            // The initial state is set before the listener is attached, so it does not fire
            // setSent; the real state is written later by refresh or the refresh task.
            boxCheckBox.setSelected(false);
            boxCheckBox.addItemListener(this.boxListener);
            ComponentPanel boxPanel = new ComponentPanel();
            boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
            boxPanel.add(this.boxCheckBox);
            boxPanel.add(Box.createHorizontalGlue());
            ComponentPanel buttonPanel = new ComponentPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            closeButton = new BevelButton("Close");
            closeButton.setUI(StyledButtonUI.createConfirmation());
            String label = Messages.getMessage("General", "Close");
            closeButton.setText(label);
            closeButton.addFireListener(this.closeListener);

            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(this.closeButton);
            buttonPanel.add(Box.createHorizontalGlue());

            ComponentPanel messagePanel = new ComponentPanel();
            messagePanel.setLayout(new BorderLayout());
            messagePanel.add(messageLabel);
            // The message row is added only for a non-blank message, and hasMessage records which
            // way it went.
            if (!alarm.isMessageEmpty()) {
                contentPanel.add(messagePanel);
                this.hasMessage = true;
            } else {
                this.hasMessage = false;
            }
            contentPanel.add(timePanel);
            contentPanel.add(boxPanel);

            this.add(contentPanel, BorderLayout.CENTER);
            this.add(buttonPanel, BorderLayout.SOUTH);
            updateFont();
            this.onAction();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Creating content pane");
        }
    }

    /**
     * Only the "Close" action is handled. When the alarm's mute flag is set and it has a fixed
     * date, it is removed from AlarmManager and handed to AlarmPanel before the pop-up closes.
     */
    void handleButton(String action) {
        if (action.equals("Close")) {
            if (alarm.isFailed() && !alarm.isAnyDate()) {
                AlarmManager.getInstance().unstoreAlarm(alarm);
                AlarmPanel.getInstance().setTimeAlarmData(alarm);
            }
            handleClose();
        }
    }

    /**
     * Applies the current default plain font to every component and sizes the Close button from
     * it. Example: a 40-pixel label at a 15-pixel font height gives a 90 by 25 button with a 15 by
     * 15 icon.
     */
    public void updateFont() {
        try {
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            fontMetrics = FallbackFont.getMetrics(font);
            timeLabel.setFont(font);
            messageLabel.setFont(font);
            boxCheckBox.setFont(font);
            String label = Messages.getMessage("General", "Close");
            int width = fontMetrics.stringWidth(label) + 50;
            closeButton.setFont(font);
            closeButton.setFixedSize(width, fontMetrics.getHeight() + 10);
            closeButton.setIcon(IconLoader.loadIconSized("Close Modern Large", (float) fontMetrics.getHeight(),
                    (float) fontMetrics.getHeight()));

            // Refits the last message to the new font, so its layout follows the font size.
            messageLabel.setText(TextUtils.fitToFont(lastMessage, font));
            this.onAction();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "updateFont");
        }
    }
}
