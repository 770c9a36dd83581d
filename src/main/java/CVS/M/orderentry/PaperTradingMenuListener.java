package CVS.M.orderentry;

import CVS.CVSApplication;
import CVS.orderentry.OrderEntrySettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Menu of the paper trading status item: a login item connects or disconnects its server, the
 * properties item opens the order entry preferences.
 */
class PaperTradingMenuListener implements ActionListener {

    final PaperTradingStatusItem owner;

    PaperTradingMenuListener(PaperTradingStatusItem owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("Order Entry Properties".equals(e.getActionCommand())) {
            OrderEntrySettings.getInstance().showDialog(CVSApplication.getInstance().getActiveWindow2());
        } else if (e.getSource() instanceof LoginMenuItem) {
            LoginMenuItem item = (LoginMenuItem) e.getSource();
            // The connection is toggled off the event thread.
            new PaperLoginLogoutTask(this, "OE Status Item Login/Logout", item.getLogin()).start();
        }
    }
}
