package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

// слушатель полей ввода цен: передает диалогу команды "Ok" и "Cancel"
class DialogListener implements StartStopListener
{
    // ссылка на владельца
    final ChartDataDialog dialog;

    /**
     * requireNonNull makes a missing dialog fail here rather than at the first price event.
     */
    DialogListener( ChartDataDialog theDialog )
    {
        // теперь нам нужно получить ссылку на владельца
        this.dialog = Objects.requireNonNull(theDialog);
    }

    /**
     * A start event counts as Ok: the edited prices are committed.
     */
    @Override
    public void onStart()
    {
        // выполняем команду кнопки Ok
        dialog.onCommand("Ok");
    }

    /**
     * A stop event counts as Cancel.
     */
    @Override
    public void onStop()
    {
        // выполняем команду кнопки Cancel
        dialog.onCommand("Cancel");
    }
}
