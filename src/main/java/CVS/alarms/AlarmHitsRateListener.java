package CVS.alarms;

import CVS.chart.alarm.HitsRateListener;

import java.util.Objects;

/**
 * Shows a new maximum hits rate in the rate bar of an alarm table.
 */
class AlarmHitsRateListener implements HitsRateListener {

    final AlarmTablePanel2 panel;

    AlarmHitsRateListener(AlarmTablePanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onHitsRateChanged(int newHitsRate) {
        panel.hitsRateLimit = newHitsRate;
        if (panel.rateBar != null) {
            panel.rateBar.buildRateBar(newHitsRate);
        }
    }
}
