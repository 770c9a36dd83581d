package CVS.test.contingency.mock;

import CVS.CVSApplication;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Test window of the "Test Contingencies" menu item: lists the contingencies that order entry holds
 * in each trading mode, with their id, kind and contract, and reads them again on Refresh.
 */
public class ContingenciesTester
{
    private static ContingenciesTester instance;

    public static synchronized ContingenciesTester getInstance()
    {
        if (instance == null)
        {
            instance = new ContingenciesTester();
        }
        return instance;
    }

    private TesterPanel panel;

    private ContingenciesTester()
    {
    }

    /**
     * Shows the window, built on first use and reused afterwards, with the current contingencies.
     */
    public void open()
    {
        if (panel == null || panel.canClose())
        {
            panel = new TesterPanel();
        }
        panel.refresh();
        panel.showAtComponent(CVSApplication.getInstance().getWorkspacesFrame(), false);
    }

    private static final class TesterPanel extends PopupContent
    {
        private final JTextArea outputArea = new JTextArea();

        TesterPanel()
        {
            setTitle("Test Contingencies");
            setPopupSize(600, 400);
            outputArea.setEditable(false);
            JButton refreshButton = new JButton("Refresh");
            refreshButton.addActionListener(e -> refresh());
            JPanel buttons = new JPanel(new BorderLayout());
            buttons.add(refreshButton, BorderLayout.EAST);
            setLayout(new BorderLayout(10, 10));
            add(new JScrollPane(outputArea), BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }

        void refresh()
        {
            StringBuilder text = new StringBuilder();
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            for (TradingMode mode : TradingMode.values())
            {
                ObjectListView contingencies = api == null ? null : api.getContingencies(mode);
                int count = contingencies == null ? 0 : contingencies.size();
                text.append(mode).append(": ").append(count).append(" contingencies\n");
                for (int i = 0; i < count; i++)
                {
                    OrderContingency contingency = (OrderContingency) contingencies.get(i);
                    text.append("  ").append(contingency.getEffectiveId())
                        .append("  ").append(contingency.getClass().getSimpleName())
                        .append("  ").append(contingency.getContract())
                        .append('\n');
                }
            }
            outputArea.setText(text.toString());
            outputArea.setCaretPosition(0);
        }
    }
}
