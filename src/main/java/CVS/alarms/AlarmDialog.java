/*
 * Shows one price alarm in a popup: a header built from the alarm's recipient and the supplied
 * alarm text, an optional message label holding the alarm body, two checkboxes bound to the
 * alarm's sent and failed flags, and a close button. createContentPane builds the component tree
 * from the constructor, and again from a RebuildTask that refresh schedules after the panel has
 * been cleared. refresh copies the alarm back into the checkboxes and message label, and calls
 * updateFont when the factory's plain font differs from the cached one. The listeners read the
 * package-visible alarm and checkbox fields, and release detaches them and drops the alarm so
 * later refreshes do nothing.
 */
package CVS.alarms;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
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

public class AlarmDialog extends PopupContent {

    /**
     * Shared by both checkboxes; it tells them apart by event source.
     */
    private CheckBoxListener itemListener;
    private CloseActionListener actionListener4;
  
    PriceAlarm alarm;

    private String alarmText;

    private JLabel lastTradeLabel;
    private JLabel valueLabel;

    JCheckBox disableBox;
    JCheckBox muteBox;

    /**
     * True when the message panel was added to the body (alarm null or hasNoMessage() false);
     * refresh treats false as the signal that a message may have appeared since the layout was
     * built.
     */
    private boolean valueHidden;
    /**
     * Compared by reference in refresh against the factory's current plain font to detect a font
     * change.
     */
    private Font font;
    private FontMetrics fontMetrics;
    private BevelButton closeButton;

    /**
     * Full body text last shown in the message label; updateFont fits it and refresh compares
     * against it to skip redundant work.
     */
    private String lastMessage;

    public AlarmDialog(PriceAlarm alarm, String alarmText) {
        this.alarm = alarm;
        this.alarmText = alarmText;
        this.itemListener = new CheckBoxListener(this);
        this.actionListener4 = new CloseActionListener(this);

        createContentPane();
        setResizable(true);
    }

    @Override
    public void release() {
        // All steps share one try, so if super.release throws, the listeners stay attached and the
        // fields keep their values; the error is only reported.
        try {
            super.release();
            disableBox.removeItemListener(itemListener);
            muteBox.removeItemListener(itemListener);
            // With alarm cleared, refresh does nothing and buildLastTradeText falls back to an
            // empty string.
            alarm = null;
            alarmText = null;
            itemListener = null;

        } catch (Exception ex) {
            ErrorReporter.report(ex, this.getClass(), "Exception at release");
        }
    }

    public void refresh() {
        try {
            // Reads the field once so the null check and every later use see the same alarm.
            PriceAlarm a = alarm;
            if (a != null) {

                // The message panel is absent but hasNoMessage() now returns false, so the layout
                // is rebuilt later via a RebuildTask; valueHidden is set first so further
                // refreshes do not queue a second rebuild.
                if (!valueHidden && !a.hasNoMessage()) {
                    valueHidden = true;
                    SwingUtils.invokeLater(new RebuildTask(this));
                } else {
                    // value could have changed

                    String text = a.getBody();

                    // but only if the text really has changed
                    if (!text.equals(lastMessage)) {
                        // Only a changed body triggers updateFont, which fits lastMessage into the
                        // label.
                        lastMessage = text;
                        updateFont();
                    }
                }

                // The disable box shows the inverse of isSent, matching CheckBoxListener, which
                // writes the inverse of the selection back; selecting an unchanged state fires no
                // item event.
                disableBox.setSelected(!a.isSent());
                muteBox.setSelected(a.isFailed());

                // Re-evaluated on every refresh, so the box follows the global mute state of
                // AlarmPanel.
                muteBox.setEnabled(!AlarmPanel.getInstance().isMuted());

                // fonts have changed recently?
                if (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) != font) {

                    // adapt fonts now
                    updateFont();
                }
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "At update");
        }
    }

    /**
     * Package-visible and final because RebuildTask calls it again after removeAll; each call
     * creates new labels, checkboxes and button and reassigns the fields.
     */
    final void createContentPane() {
        try {
            PriceAlarm a = alarm;

            // dialog is divided into message and button area
            setLayout(new BorderLayout(10, 10));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // create header
            ComponentPanel headerPan = new ComponentPanel();
            lastTradeLabel = new JLabel();

            // prepare header text
            String txt = buildLastTradeText(alarmText);

            lastTradeLabel.setText(txt);

            headerPan.setLayout(new BoxLayout(headerPan, BoxLayout.X_AXIS));
            headerPan.add(lastTradeLabel);
            headerPan.add(Box.createHorizontalGlue());

            // create body panel
            ComponentPanel bodyPan = new ComponentPanel();
            bodyPan.setLayout(new BoxLayout(bodyPan, BoxLayout.Y_AXIS));

            // set alarm message
            if (a != null) {
                String alText = a.getBody();
                // Initial text from fitToDefaultWidth; updateFont at the end of this method
                // replaces it with fitToFont against the current font.
                valueLabel = new JLabel(TextUtils.fitToDefaultWidth(alText));
                lastMessage = alText;
            } else {
                valueLabel = new JLabel("");
                lastMessage = "";
            }
            disableBox = new JCheckBox(Messages.getMessage("General", "Disable box"));
            disableBox.setSelected(false);
            disableBox.addItemListener(itemListener);

            // muting this alarm?
            muteBox = new JCheckBox(Messages.getMessage("General", "Mute"));
            if (a != null) {
                muteBox.setSelected(a.isFailed());
            }
            muteBox.addItemListener(itemListener);

            muteBox.setEnabled(!AlarmPanel.getInstance().isMuted());

            // message area
            ComponentPanel msgPan = new ComponentPanel();
            msgPan.setLayout(new BorderLayout());
            msgPan.add(valueLabel);

            // alarm value here?
            if (!((a != null) && a.hasNoMessage())) {
                valueHidden = true;
                bodyPan.add(msgPan);
            } else {
                valueHidden = false;
            }

            // Body order top to bottom is message (if present), header, then checkboxes.
            bodyPan.add(headerPan);

            // create checkbox panel
            ComponentPanel chkPan = new ComponentPanel();
            chkPan.setLayout(new BoxLayout(chkPan, BoxLayout.X_AXIS));
            chkPan.add(Box.createHorizontalGlue());
            chkPan.add(disableBox);
            chkPan.add(Box.createHorizontalStrut(10));
            chkPan.add(muteBox);
            chkPan.add(Box.createHorizontalGlue());
            bodyPan.add(chkPan);

            // create lower part
            ComponentPanel lowerPanel = new ComponentPanel();
            lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
            // handleAction reacts only to the literal command "Close"; the visible text is
            // replaced by the localized label just below.
            closeButton = new BevelButton("Close");
            closeButton.setUI(StyledButtonUI.createConfirmation());
            closeButton.setText(Messages.getMessage("General", "Close"));
            closeButton.addFireListener(actionListener4);

            lowerPanel.add(Box.createHorizontalGlue());
            lowerPanel.add(closeButton);
            lowerPanel.add(Box.createHorizontalGlue());

            // assemble content panel
            add(bodyPan, BorderLayout.CENTER);
            add(lowerPanel, BorderLayout.SOUTH);

            // Runs only after every component exists, because it sets fonts on all of them and
            // sizes the close button.
            updateFont();
            onAction();

        } catch (Throwable ex) {

            // A failure partway leaves later fields at their previous values, which are null on
            // the first build.
            ErrorReporter.report(ex, this.getClass(), "Creating content pane");
        }

    }

    /**
     * Applies the current plain font to all components and resizes the close button.
     */
    public void updateFont() {
        // Example: a localized label 40 pixels wide in a font 16 pixels high gives a fixed button
        // size of 90 by 26 and a 16-by-16 close icon.
        try {

            // use plain font
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            // retrieve metrics
            fontMetrics = FallbackFont.getMetrics(font);

            // last trade field
            lastTradeLabel.setFont(font);

            // the value field
            valueLabel.setFont(font);

            // the disable checkbox
            disableBox.setFont(font);

            // the mute checkbox
            muteBox.setFont(font);

            // get label of close button
            String s = Messages.getMessage("General", "Close");

            // width of button depends on font size and label
            int gr = fontMetrics.stringWidth(s) + 50;

            closeButton.setFont(font);
            closeButton.setFixedSize(gr, fontMetrics.getHeight() + 10);
            closeButton.setIcon(IconLoader.loadIconSized("Close Modern Large", (float) fontMetrics.getHeight(), (float) fontMetrics.getHeight()));

            // Fits from lastMessage rather than the label's current text, so each font change
            // starts from the full body.
            valueLabel.setText(TextUtils.fitToFont(lastMessage, font));

            // UI of this dialog may have changed
            onAction();

        } catch (Throwable ex) {

            ErrorReporter.report(ex, this.getClass(), "updateFont");
        }

    }

    /**
     * Any command other than "Close" is ignored.
     */
    final void handleAction(String command) {
        if (command.equals("Close")) {
            handleClose();

        }
    }

    /**
     * Sets alarm text.
     */
    public void setAlarmText(String alarmText) {
        // Stored so a rebuild through createContentPane uses the new text; the label is updated
        // directly only if it has been created.
        this.alarmText = alarmText;
        if (lastTradeLabel != null) {
            lastTradeLabel.setText(buildLastTradeText(alarmText));
        }
    }

    private String buildLastTradeText(String alarmText) {
        try {
            // The "alarm_last_trade" template receives the alarm's recipient as descriptor and the
            // supplied text as value.
            HashMap<String, Object> hash = new HashMap<String, Object>(2);
            hash.put("descriptor", alarm.getRecipient());
            hash.put("value", alarmText);
            return Messages.getMessage("General", "alarm_last_trade", hash);
        } catch (Exception e) {
            // After release alarm is null, so getRecipient throws and the header becomes an empty
            // string.
            ErrorReporter.report(e, this.getClass());
            return "";
        }
    }
}
