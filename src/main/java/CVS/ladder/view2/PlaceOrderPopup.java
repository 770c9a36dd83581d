/*
 * Fills a Swing popup menu given by the caller with one item per order action that
 * OrderPlacementPopup builds for a row, market zone, order side and quick trade setting. Each item
 * shows the action's description and icon, carries the action's title as its action command and
 * reports to the one shared listener. release frees the item model and drops the menu and
 * listener, after which rebuild does nothing.
 */
package CVS.ladder.view2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.scalein.OrderSide;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class PlaceOrderPopup extends LifecycleObject {

    private JPopupMenu menu;
    private OrderPlacementPopup itemModel;
    private ActionListener listener;

    public PlaceOrderPopup(JPopupMenu menu, LadderPreferences tradingPreferences, Contract contract,
            ActionListener listener) {
        this.menu = menu;
        this.listener = listener;
        this.itemModel = new OrderPlacementPopup(tradingPreferences, contract);
    }

    @Override
    public void release() {
        if (isReleased()) return;
        itemModel.release();
        menu = null;
        listener = null;
        super.release();
    }

    public void rebuild(int row, MarketZone zone, OrderSide orderSide, boolean quickTrade) {
        try {
            // Fields are copied to locals and checked for null, so a rebuild after release returns
            // without touching the menu.
            JPopupMenu localMenu = this.menu;
            if (localMenu == null) return;
            ActionListener al = this.listener;
            if (al == null) return;

            // Earlier items are removed so items do not pile up across rebuilds.
            localMenu.removeAll();

            // PL section custom menu
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            itemModel.buildPopup(row, zone, orderSide, quickTrade);

            for (OrderPopupAction k : itemModel.getActionMenu()) {
                localMenu.add(createItem(k.getTitle(), k.getIcon(), k.getDescription(), font, al));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - build place order popup");
        }
    }

    private JMenuItem createItem(String title, Icon icon, String desc, Font font, ActionListener listener) {
        // The description is the shown text; the title becomes the action command, which lets the
        // shared listener tell items apart.
        JMenuItem retVal = new JMenuItem(desc, icon);
        retVal.setActionCommand(title);
        retVal.setFont(font);
        retVal.addActionListener(listener);
        return retVal;
    }

}
