package CVS.workspace.status;

import CVS.modules.orderentry.requests.OrderRequest;
import CVS.tabs.StatusBarItem;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar item showing the last order event: what was done, to which request, and the
 * request's current status.
 */
public class OrderStatusItem extends StatusBarItem
{
    private JLabel label;
    private OrderRequest lastRequest;
    private String lastEvent = "";

    @Override
    protected JPanel createContent()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        label = new JLabel();
        label.setFont(getFont());
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Shows "operation tag: message" for the request, and keeps the request for update().
     */
    public void logEvent(String message, OrderRequest req, String tag, String operation)
    {
        StringBuilder sb = new StringBuilder();
        if (operation != null && operation.length() > 0)
            sb.append(operation).append(' ');
        if (tag != null && tag.length() > 0)
            sb.append(tag);
        if (sb.length() > 0)
            sb.append(": ");
        sb.append(message == null ? "" : message);
        lastEvent = sb.toString();
        lastRequest = req;
        show(req);
    }

    /**
     * Shows the new status of the request; a request other than the last logged one replaces it.
     */
    public void update(OrderRequest req)
    {
        if (req != lastRequest)
        {
            lastRequest = req;
            lastEvent = "";
        }
        show(req);
    }

    public OrderRequest getLastRequest()
    {
        return lastRequest;
    }

    private void show(OrderRequest req)
    {
        if (label == null || isReleased())
            return;
        String text = lastEvent;
        if (req != null)
        {
            text = (text.length() > 0 ? text + " - " : "") + req.getId() + " " + req.getStatus();
        }
        label.setText(text);
        label.setToolTipText(req == null ? null : req.getDescription());
    }
}
