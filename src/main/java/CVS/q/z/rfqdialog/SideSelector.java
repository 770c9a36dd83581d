/*
 * Three radio buttons in one group choose buy, sell or undisclosed, and undisclosed starts
 * selected. setSide and getSide map between the selection and Side, with null standing for
 * undisclosed in both directions; setSide also selects undisclosed for any Side value other than
 * BUY or SELL. RfqEntryPanel registers its StartStopListener through addListener, which attaches
 * the listener as a key handler on each of the three buttons.
 */
package CVS.q.z.rfqdialog;

import CVS.quotes.Side;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.i18n.Messages;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This panel is used for selecting one side out of buy, sell and undisclosed (unknown).
 */
class SideSelector extends ComponentPanel {

    private RadioButton buyButton = new RadioButton("id_buy", Side.BUY.toString()),
            sellButton = new RadioButton("id_sell", Side.SELL.toString()),
            undisclosedButton = new RadioButton("id_undisclosed", Messages.getMessage("RFQ", "id_side_undisclosed"));

    public SideSelector() {
        RadioGroup rg = new RadioGroup();
        rg.addRadio(buyButton);
        rg.addRadio(sellButton);
        rg.addRadio(undisclosedButton);
        // Starts on undisclosed so that an untouched selector yields a null side.
        undisclosedButton.setSelected(true);

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(buyButton);
        this.add(Box.createHorizontalGlue());
        this.add(sellButton);
        this.add(Box.createHorizontalGlue());
        this.add(undisclosedButton);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        buyButton.dispose();
        sellButton.dispose();
        undisclosedButton.dispose();
        super.destroy();
    }

    public void setSide(Side side) {
        if (side == Side.BUY) {
            buyButton.setSelected(true);
        } else if (side == Side.SELL) {
            sellButton.setSelected(true);
        } else {
            undisclosedButton.setSelected(true);
        }
    }

    public Side getSide() {
        if (buyButton.isSelected()) {
            return Side.BUY;
        } else if (sellButton.isSelected()) {
            return Side.SELL;
        }
        // Reached for undisclosed or for no selection; the null is passed on in the RfqRequest and
        // shown as the undisclosed label in the confirmation dialog.
        return null;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The buttons are null if this override runs before the field initializers, for example
        // when the superclass constructor sets a font.
        if (buyButton != null) {
            buyButton.setFont(font);
        }
        if (sellButton != null) {
            sellButton.setFont(font);
        }
        if (undisclosedButton != null) {
            undisclosedButton.setFont(font);
        }
    }

    public void addListener(StartStopListener l) {
        buyButton.addKeyHandler(l);
        sellButton.addKeyHandler(l);
        undisclosedButton.addKeyHandler(l);
    }

    /**
     * The same listener instance given to addListener must be passed here for it to be removed
     * from each button.
     */
    public void removeListener(StartStopListener l) {
        buyButton.removeKeyHandler(l);
        sellButton.removeKeyHandler(l);
        undisclosedButton.removeKeyHandler(l);
    }
}
