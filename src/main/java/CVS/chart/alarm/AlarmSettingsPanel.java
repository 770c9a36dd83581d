/*
 * Popup that shows one chart alarm's summary with a disable check box, a mute check box and a
 * close button. Check box changes flow through SettingsItemListener into the alarm. refresh pulls
 * the alarm's current state back into the boxes and, once a message body appears, schedules a
 * RebuildTask to lay the panel out again. The alarm and both boxes are package-visible because the
 * listener reads them directly.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.IconLoader;
import CVS.alarms.AlarmPanel;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

class AlarmSettingsPanel extends PopupContent {
    private Font font;
    private FontMetrics metrics;
    private SettingsItemListener itemListener;
    private ButtonListener buttonListener;
    ChartAlarm alarm;
    JCheckBox disableBox, muteBox;
    private boolean updatePending;
    private BevelButton closeButton;
    private AlarmSummaryPanel summaryPanel;

    public AlarmSettingsPanel(ChartAlarm alarm) {
        super();
        this.alarm = alarm;
        itemListener = new SettingsItemListener(this);
        buttonListener = new ButtonListener(this);
        buildLayout();
        setResizable(true);
    }

    @Override
    public void release() {
        // Listeners are detached before the alarm is cleared; a refresh after this point would
        // fail and only be reported.
        super.release();
        disableBox.removeItemListener(itemListener);
        muteBox.removeItemListener(itemListener);
        alarm = null;
        itemListener = null;
    }

    public void refresh() {
        try {
            // the layout is rebuilt only once, the first time a message is present
            if (alarm.getBody() != null && !updatePending &&
                    !alarm.getBody().equals("")) {
                // The summary copies the body when it is built, so a message that arrives after
                // construction needs a rebuild to be shown.
                updatePending = true;
                SwingUtils.invokeLater(new RebuildTask(this));
            }
            // Fonts are compared by identity, so any new default font object triggers a resize.
            if (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) != font) {
                updateFont();
            }
            // setSelected fires the item listener only when the state changes, and the listener
            // then writes back the value just read from the alarm.
            disableBox.setSelected(!alarm.isSent());
            muteBox.setSelected(alarm.isFailed());
            // Muting a single alarm is disabled while the alarm panel as a whole is muted.
            muteBox.setEnabled(!AlarmPanel.getInstance().isMuted());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update");
        }
    }

    /**
     * final because both the constructor and RebuildTask call it. It creates new components on
     * every call, so the old ones must be removed first.
     */
    final void buildLayout() {
        setLayout(new BorderLayout(10, 10));
        ComponentPanel summary = new ComponentPanel();
        summaryPanel = new AlarmSummaryPanel(alarm);
        summary.setLayout(new BoxLayout(summary, BoxLayout.Y_AXIS));
        summary.add(summaryPanel);
        ComponentPanel main = new ComponentPanel();
        disableBox =
                new JCheckBox(Messages.getMessage("General", "Disable box"));
        // Box states are set before the listener is attached, so building writes nothing back to
        // the alarm.
        disableBox.setSelected(false);
        disableBox.addItemListener(itemListener);
        muteBox = new JCheckBox(Messages.getMessage("General", "Mute"));
        muteBox.setSelected(alarm.isFailed());
        muteBox.addItemListener(itemListener);
        muteBox.setEnabled(!AlarmPanel.getInstance().isMuted());
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(summary);
        ComponentPanel checkBoxes = new ComponentPanel();
        checkBoxes.setLayout(new BoxLayout(checkBoxes, BoxLayout.X_AXIS));
        checkBoxes.add(disableBox);
        checkBoxes.add(Box.createHorizontalStrut(10));
        checkBoxes.add(muteBox);
        main.add(checkBoxes);
        ComponentPanel buttons = new ComponentPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        String closeCommand = Messages.getMessage("General", "Close");
        // The button is built with the untranslated "Close" and only its visible text is
        // localized; handleAction compares against the same untranslated string.
        closeButton = new BevelButton("Close");
        closeButton.setText(closeCommand);
        closeButton.setUI(StyledButtonUI.createConfirmation());
        closeButton.addListener(buttonListener);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(closeButton);
        buttons.add(Box.createHorizontalGlue());
        add(main, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        // updateFont needs the button, both boxes and the summary panel to exist, so it runs last.
        updateFont();
        onAction();
    }

    private void updateFont() {
        try {
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            metrics = FallbackFont.getMetrics(font);
            String copyCommand = Messages.getMessage("General", "Close");
            // Example: a 40-pixel label with a 16-pixel line height gives a 90 by 26 button and a
            // 16 by 16 icon.
            int len = metrics.stringWidth(copyCommand) + 50;
            closeButton.setFixedSize(len, metrics.getHeight() + 10);
            closeButton.setIcon(IconLoader.loadIconSized("Close Modern Large",
                    (float) metrics.getHeight(), (float) metrics.getHeight()));
            closeButton.setFont(font);
            muteBox.setFont(font);
            disableBox.setFont(font);
            summaryPanel.applyFont(font);
            onAction();
        } catch (Throwable t) {
            // Font failures are reported rather than thrown.
            ErrorReporter.report(t, getClass(), "updateFont");
        }
    }

    void handleAction(String action) {
        if (action.equals("Close")) {
            handleClose();
        }
    }
}
