package CVS.orderentry5;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Listens to the editors of one order leg. A user change brings the leg's own fields in line
 * (strike and price settings follow the contract) and is then passed on to the leg's action
 * listeners under the editor's command. Changes the leg makes itself, while it is updating, are
 * not passed on.
 */
class LegFieldListener implements StringActionListener, CheckListener, ValueListener, StartStopListener, FocusListener {

    final OrderLegPanel leg;

    LegFieldListener(OrderLegPanel leg) {
        Objects.requireNonNull(leg);
        this.leg = leg;
    }

    @Override
    public void actionPerformed(String command) {
        if (leg.isUpdating()) {
            return;
        }
        if ("Contract".equals(command) || "Strike".equals(command) || "Put".equals(command) || "Call".equals(command)) {
            leg.refreshFields();
            leg.notifyContractChanged(leg.getCompleteContract());
        } else if ("Price".equals(command)) {
            leg.notifyPriceChanged(leg.getPrice(), leg.getContract());
        }
        leg.fireActionPerformed(command);
    }

    /**
     * Checking the leg enables its editors, as setChecked does.
     */
    @Override
    public void checkPerformed(String name, boolean checked) {
        if (leg.isUpdating()) {
            return;
        }
        leg.setEnabled(checked);
        leg.fireActionPerformed("Check");
    }

    /**
     * A side picked in the side combo recolors the leg.
     */
    @Override
    public void putObject(String name, Object value) {
        if (leg.isUpdating()) {
            return;
        }
        leg.updateSideColors();
        leg.fireActionPerformed("Side");
    }

    /**
     * The side combo is not editable, so no text reaches it.
     */
    @Override
    public void putString(String name, String value) {
    }

    /**
     * Opening or closing the side combo's popup changes nothing.
     */
    @Override
    public void putBoolean(String name, boolean value) {
    }

    /**
     * Enter in the quantity editor commits the quantity.
     */
    @Override
    public void onStart() {
        leg.fireActionPerformed("Quantity");
    }

    /**
     * Escape in the quantity editor drops the edit, which changes nothing on the ticket.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Leaving the contract field brings the strike and price settings in line with the contract
     * typed there.
     */
    @Override
    public void focusLost(FocusEvent e) {
        leg.refreshFields();
    }
}
