/*
 * Keeps an alarm table in step with its alarms by turning each of the seven notification callbacks
 * into a full fireTableDataChanged on the model. It ignores which alarm changed and what kind of
 * event arrived, so any change redraws the whole table. A null model is rejected at construction.
 */
package CVS.alarms;

import java.util.Objects;

class AlarmModelListener implements EmailNotificationListener {
    final AlarmTableModel3 model;

    AlarmModelListener(AlarmTableModel3 model) {
        super();
        Objects.requireNonNull(model);
        this.model = model;
    }

    @Override
    public void onQueued(EmailNotification alarm) {
        model.fireTableDataChanged();
    }

    @Override
    public void onSent(EmailNotification alarm) {
        model.fireTableDataChanged();
    }

    @Override
    public void onFailed(EmailNotification alarm) {
        model.fireTableDataChanged();
    }

    @Override
    public void onRemoved(EmailNotification email) {
        model.fireTableDataChanged();
    }

    @Override
    public void onStarted(EmailNotification alarm) {
        model.fireTableDataChanged();
    }

    @Override
    public void onFinished(EmailNotification alarm) {
        model.fireTableDataChanged();
    }

    @Override
    public void onUpdated(EmailNotification alarm) {
        model.fireTableDataChanged();
    }
}
