package CVS.orderchart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Runs the context menu commands of the order chart.
 */
class ChartMenuListener implements ActionListener
{
    final OrderChartPanel panel;

    ChartMenuListener(OrderChartPanel panel)
    {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        panel.handleAction(e.getActionCommand());
    }
}
