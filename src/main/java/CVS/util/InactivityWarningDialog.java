/*
 * Builds a popup that warns about inactivity, shows a live mm:ss countdown to a deadline and
 * records whether the user chose Yes or No. The constructor fixes the deadline and builds the
 * message lines with buildMessagePanel. It then starts a CountdownTask whose ticks call
 * updateCountdown to rewrite the shared timeLabel. onCommand stores the choice in confirmed before
 * requesting close, and release stops the countdown and detaches the button listener.
 */
package CVS.util;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.panes.OkCancelPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class InactivityWarningDialog extends CVS.ComponentsV2.PopupContent
{
    private CVS.ComponentsV2.ControlPane buttonPane;
    private boolean confirmed;
    private JLabel timeLabel = new JLabel("");
    private CountdownTask countdownTask;
    /**
     * Absolute wall-clock time in milliseconds at which the countdown reaches 00:00.
     */
    private long deadline;

    public InactivityWarningDialog(long commandTimeout)
    {
        super();

        try
        {
            // commandTimeout is in seconds: 300 gives a deadline five minutes from now.
            deadline = System.currentTimeMillis() + (commandTimeout * 1000);
            String title = CVS.i18n.Messages.getMessage("General", "id_inactivity_title");
            setTitle(title);
            Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
            String yes = CVS.i18n.Messages.getMessage("General", "Yes");
            String no = CVS.i18n.Messages.getMessage("General", "No");
            buttonPane = new OkCancelPane(yes, no);
            buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            buttonPane.addListener(getActionListener());
            // The mm:ss text is both the label's first text and the marker that buildMessagePanel
            // searches for to place timeLabel inside the message.
            String timeFormat = "mm:ss";
            timeLabel.setText(timeFormat);
            timeLabel.setToolTipText(timeFormat);
            timeLabel.setFont(CVS.ComponentsV2.FontFactory.deriveFontByStyle(font, CVS.ComponentsV2.FontStyle.STYLE_BOLD));

            HashMap<String, String> placeholders = new HashMap(2);
            // Maps the message's x:xx placeholder to the marker text so the wrapped line can
            // contain it.
            placeholders.put("x:xx", timeFormat);
            placeholders.put("Yes", CVS.i18n.Messages.getMessage("General", "Yes"));
            String message = CVS.i18n.Messages.getMessage("General", "id_inactivity_message", placeholders);
            CVS.collections.ObjectList rawLines = TextWrapper.splitLines(message, font);
            CVS.collections.ObjectListView lines = rawLines.getView();
            ComponentPanel messagePanel = buildMessagePanel(timeFormat, timeLabel, font, lines);
            // Released only after buildMessagePanel has turned every line of the view into labels,
            // since lines comes from rawLines.
            rawLines.release();
            JLabel warningIcon = new JLabel("");
            warningIcon.setIcon(CVS.IconLoader.loadIcon("Warning large"));
            ComponentPanel content = new ComponentPanel();
            content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
            content.add(Box.createHorizontalStrut(10));
            content.add(warningIcon);
            content.add(messagePanel);
            setLayout(new BorderLayout(10, 10));
            add(content, BorderLayout.CENTER);
            add(buttonPane, BorderLayout.SOUTH);
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass(), "Inactivity Warning - create the dialog");
        }
        // Outside the try block, so the countdown starts even when building the content failed.
        startCountdown();
    }

    private ComponentPanel buildMessagePanel(String timeFormat, JLabel timeLabel, Font font, CVS.collections.ObjectListView lines)
    {
        ComponentPanel contentPanel = new ComponentPanel();
        try
        {
            contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            // Vertical glue before and after every line spreads the lines evenly; horizontal glue
            // on each side centers each line.
            contentPanel.add(Box.createVerticalGlue());
            for (int i = 0; i < lines.size(); i++)
            {
                String line = (String) lines.get(i);
                ComponentPanel panel = new ComponentPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                panel.add(Box.createHorizontalGlue());
                // A line with the marker is split at its first occurrence, with the shared
                // timeLabel between the two halves; for example, 'Closing in mm:ss min' becomes
                // 'Closing in ', timeLabel, ' min'.
                if (line.contains(timeFormat))
                {
                    int idx = line.indexOf(timeFormat);
                    String part1 = line.substring(0, idx);
                    String part2 = line.substring(idx + timeFormat.length());
                    JLabel label = new JLabel(part1);
                    label.setFont(font);
                    panel.add(label);
                    panel.add(timeLabel);
                    label = new JLabel(part2);
                    label.setFont(font);
                    panel.add(label);
                }
                else
                {
                    JLabel label = new JLabel(line);
                    label.setFont(font);
                    panel.add(label);
                }
                panel.add(Box.createHorizontalGlue());
                contentPanel.add(panel);
                contentPanel.add(Box.createVerticalGlue());
            }
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass(), "Inactivity Warning - create the message panel");
        }

        return contentPanel;
    }

    @Override
    public void release()
    {
        if (canClose())
        {
            return;
        }
        // Cancels the countdown first, then detaches and disposes the button pane before the
        // superclass release.
        stopCountdown();
        buttonPane.removeListener(getActionListener());
        buttonPane.dispose();
        super.release();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    @Override
    protected void onCommand(String command)
    {
        if (command == null)
        {
            return;
        }
        else if (command.equals("Ok"))
        {
            confirmed = true;
            requestClose();
        }
        else if (command.equals("Cancel"))
        {
            confirmed = false;
            requestClose();
        }
        else
        {
            super.onCommand(command);
        }
    }

    private void startCountdown()
    {
        countdownTask = new CountdownTask(this);
        // Both timing arguments are 100 ms; frequent ticks cost little because updateCountdown
        // sets the label only when the text changes.
        TimerRegistry.getInstance().getDefaultGroup().schedule(countdownTask, 100L, 100L);
    }

    private void stopCountdown()
    {
        if (countdownTask != null)
        {
            countdownTask.cancelSafely();
            // Clearing the field makes a second stop call do nothing.
            countdownTask = null;
        }
    }

    final void updateCountdown()
    {
        StringBuilder sb = StringBuilderPool.borrow();
        try
        {
            long now = System.currentTimeMillis();
            long delta = deadline - now;
            // Remaining milliseconds become whole seconds, clamped at zero once the deadline has
            // passed: 95,400 ms left gives 95 s, shown as 01:35, and a past deadline shows 00:00.
            delta = Math.max(0, delta / 1000);
            long minutes = Math.max(0, delta / 60);
            long seconds = delta % 60;
            // Minutes and seconds are padded with a leading zero to two digits; minutes of 100 or
            // more print all their digits.
            if (minutes < 10)
            {
                sb.append('0');
            }
            sb.append(minutes);
            sb.append(':');
            if (seconds < 10)
            {
                sb.append('0');
            }
            sb.append(seconds);
            String text = sb.toString();
            if (!text.equals(timeLabel.getText()))
            {
                timeLabel.setText(text);
            }
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass(), "Inactivity Warning - countdown");
        }
        // The builder goes back to the pool after the try/catch, so it is recycled even when
        // formatting fails.
        StringBuilderPool.recycle(sb);
    }
}
