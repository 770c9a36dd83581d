/*
 * Lets the user choose how many units of an order's open quantity to sell, and shows the effect in
 * an OrderSummaryPanel. setOrder must run first: it primes the summary and the quantity slider.
 * Every later slider move then flows through onSliderChange to updateSummary. Confirm sends a SELL
 * order with the current slider value to OrderActions.placeOrder, and cancel hands the same order
 * to showBetCard. Font, theme and release calls are passed on to the three child components.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.TransparentPanel;
import CVS.eventbased.strikes.OptionData;
import CVS.look.settings.LookSettings;
import CVS.options.view.BubbleSlider;
import CVS.options.view.ConfirmCancelPanel;
import CVS.options.view.SliderSpinner;
import CVS.order.Side;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class OrderEntryPanel extends TransparentPanel {

    private final OrderSummaryPanel summary;

    private final SliderSpinner sl;

    private final ConfirmCancelPanel slider;

    private final OrderActions handler;
    private OptionData order;

    public OrderEntryPanel(OrderActions handler) {
        this.handler = handler;
        this.summary = new OrderSummaryPanel();
        this.sl = new SliderSpinner(1, 250, 1);
        // Only the inner slider is listened to; the spinner part is expected to move it.
        sl.getSlider().addChangeListener((e) -> onSliderChange(e));
        this.slider = new ConfirmCancelPanel(this::onAction);
        buildLayout();
    }

    @Override
    public void release() {
        if(canClose()) return;
        this.sl.release();
        this.slider.release();
        this.summary.release();
        super.release();
    }


    private void buildLayout() {
        JPanel p = buildControls();
        this.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // Both children span two columns and stack vertically. The summary takes 0.8 of the spare
        // height and stretches to fill it.
        c.gridwidth = 2;
        c.gridx = 0;

        c.weighty = 0.8;
        c.fill = GridBagConstraints.VERTICAL;
        this.add(summary, c);

        c.weighty = 0.2;
        this.add(p, c);
    }

    private JPanel buildControls() {
        JPanel p = new TransparentPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;

        // The quantity control fills its cell. The confirm/cancel panel keeps its own size and
        // sits at the bottom of its row.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 0.4;
        p.add(sl, c);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.SOUTH;
        p.add(slider, c);
        return p;
    }

    public void setOrder(OptionData c) {
        this.order = c;
        summary.setOrder(c);

        BubbleSlider sl1 = sl.getSlider();
        // Maximum and value are both set to the open quantity, so the slider starts at the full
        // position. For example, an open quantity of 10 gives maximum 10 and value 10, with 0 to
        // close.
        sl1.setMaximum(c.getOpenQuantity());
        sl1.setValue(c.getOpenQuantity());

        // The summary is updated explicitly so it is filled even when setValue fires no change
        // event.
        int q = sl1.getValue();
        updateSummary(q);
    }

    private void onSliderChange(ChangeEvent e) {
        // check if it was the q slider, and call quantity changed
        if(e.getSource() != sl.getSlider()) {
            return;
        }
        onQuantityChanged(sl.getSlider().getValue());
    }


    private void onQuantityChanged(int qi) {
        updateSummary(qi);
    }

    private void updateSummary(int qi) {
        // Slider changes that arrive before setOrder are ignored.
        if (order == null) return;
        // The distance between the slider value and the open quantity. For example, open 10 with
        // slider 4 gives 6; abs keeps the result positive.
        int quantityToClose = Math.abs(qi - order.getOpenQuantity());
        summary.updateAmounts(qi, quantityToClose);
    }

    private void onAction(String command) {
        if (order == null) return;

        if(command.equals("confirm")) {
            // The quantity sent is the slider value read at the moment of the click.
            handler.placeOrder(order, Side.SELL, sl.getSlider().getValue());
        } else if(command.equals("cancel")) {
            handler.showBetCard(order);
        }
    }


    public void applyTheme(LookSettings s) {
        slider.applyTheme(s);
        sl.applyTheme(s);
        summary.applyTheme(s);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards against a setFont call from the superclass constructor, before the children
        // exist.
        if (summary == null) return;
        summary.setFont(font);
        sl.setFont(font);
        slider.setFont(font);
    }
}
