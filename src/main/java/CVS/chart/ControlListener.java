package CVS.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import CVS.tabs.CommandListener;
import CVS.tabs.ListenableCheckBox;
import CVS.tabs.ListenableComboBox;

/**
 * Listens to the chart type combo and the "Limit to" check box of NewChartDialog: a chart type
 * selection sets up the dialog for that type, the check box enables the limit spinner.
 */
class ControlListener implements CommandListener, ItemListener
{
    final NewChartDialog owner;

    ControlListener(NewChartDialog owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handle(Object command)
    {
        if (command instanceof ListenableCheckBox)
        {
            ListenableCheckBox box = (ListenableCheckBox) command;
            owner.setLimitEnabled(box.getActionCommand(), box.isSelected());
        }
        else if (command instanceof ListenableComboBox)
        {
            Object item = ((ListenableComboBox) command).getSelectedItem();
            if (item instanceof ContractItem)
                owner.onChartTypeSelected(((ContractItem) item).getKey());
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof ContractItem)
            owner.onChartTypeSelected(((ContractItem) e.getItem()).getKey());
    }
}
