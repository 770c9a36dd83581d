/*
 * Panel with Default/Opened/Closed radio buttons above a countdown row for one instrument.
 * updateSelection stores the instrument and sets the buttons to the SessionAwareItem mode of its
 * monitor. It then counts down to the session close if the instrument is in session, otherwise to
 * the open. Button actions write the chosen mode back to that monitor. accept takes a DateTime and
 * restarts the countdown.
 */
package CVS.q.k.session;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.DateTime;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.SessionMonitor;

import java.awt.Font;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A raw Consumer, so accept receives Object and casts it. Anything other than a DateTime throws
 * ClassCastException.
 */
public class SessionSelector extends TransparentPanel implements StringActionListener, Consumer {

    private final CountdownPanel countdownPanel;

    private final RadioButton closedButton;
    private final RadioButton openedButton;
    private final RadioButton defaultButton;

    private final JLabel sessionLabel;

    /**
     * Null until updateSelection runs, and until then actionPerformed never writes a mode.
     */
    private InstrumentData model;

    public SessionSelector() {
        countdownPanel = new CountdownPanel("Session will open/close in: ");

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        defaultButton = new RadioButton("default", "Default");
        openedButton = new RadioButton("opened", "Opened");
        closedButton = new RadioButton("closed", "Closed");

        final RadioGroup group = new RadioGroup();
        group.addRadio(defaultButton);
        group.addRadio(openedButton);
        group.addRadio(closedButton);

        // Default starts selected, which matches the DEFAULT mode that SessionAwareItem sets in
        // its constructor.
        defaultButton.setSelected(true);

        defaultButton.addActionListener(this);
        openedButton.addActionListener(this);
        closedButton.addActionListener(this);

        final ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        sessionLabel = new JLabel("Session:");
        row.add(sessionLabel);
        row.add(defaultButton);
        row.add(openedButton);
        row.add(closedButton);

        add(row);
        add(countdownPanel);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // The superclass constructor can call setFont before the child components are assigned.
        // The null check skips them in that case.
        if (countdownPanel == null) {
            return;
        }

        countdownPanel.setFont(font);
        defaultButton.setFont(font);
        openedButton.setFont(font);
        closedButton.setFont(font);
        sessionLabel.setFont(font);
    }

    public void setOpenTime(DateTime openTime) {
        this.countdownPanel.setOpenTime(openTime);
    }

    public void updateSelection(InstrumentData model) {
        this.model = model;
        SessionMode selected = SessionMode.DEFAULT;
        if (openedButton.isSelected()) {
            selected = SessionMode.OPENED;
        } else if (closedButton.isSelected()) {
            selected = SessionMode.CLOSED;
        }

        // A monitor that is missing or is not a SessionAwareItem counts as DEFAULT.
        SessionMode config = SessionMode.DEFAULT;
        if (model != null) {
            final SessionMonitor monitor = model.getMonitor();
            if (monitor != null) {
                if (monitor instanceof SessionAwareItem) {
                    final SessionAwareItem sa = (SessionAwareItem) monitor;
                    config = sa.initialize();
                }
            }
        }

        // Buttons are changed only when they disagree with the monitor's mode.
        if (selected != config) {
            if (config == SessionMode.DEFAULT) {
                defaultButton.setSelected(true);
            } else if (config == SessionMode.OPENED) {
                openedButton.setSelected(true);
            } else if (config == SessionMode.CLOSED) {
                closedButton.setSelected(true);
            }
        }

        if (model != null) {
            // isInSession applies a forced mode. Choosing Opened therefore makes the next
            // updateSelection count toward the close time, and choosing Closed makes it count
            // toward the open time.
            if (model.getMonitor().isInSession()) {
                setOpenTime(model.getMonitor().getSession().getCloseTime());
            } else {
                setOpenTime(model.getMonitor().getSession().getOpenTime());
            }
        }
    }

    @Override
    public void actionPerformed(String action) {
        // The action string is ignored, and the mode comes from which button is selected.
        SessionMode config = SessionMode.DEFAULT;
        if (model != null) {
            final SessionMonitor monitor = model.getMonitor();
            if (monitor != null) {
                if (monitor instanceof SessionAwareItem) {
                    final SessionAwareItem sa = (SessionAwareItem) monitor;
                    config = sa.initialize();
                }
            }
        }

        SessionMode selected = SessionMode.DEFAULT;
        if (openedButton.isSelected()) {
            selected = SessionMode.OPENED;
        } else if (closedButton.isSelected()) {
            selected = SessionMode.CLOSED;
        }

        // The mode is written only when it differs and the monitor is a SessionAwareItem. The
        // countdown target changes only on the next updateSelection.
        if (config != selected && model != null) {
            final SessionMonitor monitor = model.getMonitor();
            if (monitor != null) {
                if (monitor instanceof SessionAwareItem) {
                    final SessionAwareItem sa = (SessionAwareItem) monitor;
                    sa.setMode(selected);
                }
            }
        }
    }

    @Override
    public void accept(Object o) {
        setOpenTime((DateTime) o);
    }
}
