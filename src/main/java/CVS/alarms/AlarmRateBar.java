/*
 * Builds the strip under the alarm table: an optional hits-log button on the left, then glue, then
 * the rate label and change button on the right when the panel shows them. It reads the owning
 * panel's flags and buttons and creates the panel's rateLabel, so those must be set before
 * construction.
 */
package CVS.alarms;

import CVS.i18n.Messages;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;

import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class AlarmRateBar
extends ComponentPanel { 
    
    final AlarmTablePanel2 panel;
    
    AlarmRateBar(AlarmTablePanel2 panel, int rateLimit) {
        super();
        this.panel = Objects.requireNonNull(panel);
        buildRateBar(rateLimit);
    }
    
    @Override
    public void destroy() {
        if (canClose())
            return;
        super.destroy();
    }
    
    /**
     * Clears and rebuilds every child; for a limit of 10 the label reads the localized rate
     * caption, then "10", a space and the localized word for seconds.
     */
    void buildRateBar(int rateLimit) {
        removeAll();
        repaint();
        StringBuilder buf = new StringBuilder();
        buf.append(Messages.getMessage(
                "Properties",
                "id_max_alarm_hits_rate"));
        buf.append(String.valueOf(rateLimit));
        buf.append(" ")
           .append(Messages.getMessage("Properties","seconds"));
        panel.rateLabel = new AutoSizeLabel(buf.toString());
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        if (panel.showHitsLog && panel.hitsLogButton != null) {
            add(Box.createHorizontalStrut(5));
            add(panel.hitsLogButton);
        }
        add(Box.createHorizontalGlue());
        if (panel.showChange) {
            add(panel.rateLabel);
            add(Box.createHorizontalStrut(5));
            add(panel.changeButton);
            add(Box.createHorizontalStrut(5));
        }
        revalidate();
    }
    
}
