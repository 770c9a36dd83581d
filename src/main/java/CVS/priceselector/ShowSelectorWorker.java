/*
 * Gathers what the stepper's selector needs, then shows it. doWork checks the enabled flag,
 * editor, source and contract in turn, looks up the quote, picks a price and popup side and
 * records the font; it sets ready only when every step succeeds. complete then calls
 * showForInstrument with those values. runWorkOnThread hands the whole operation to
 * SwingUtils.runLargeOperation.
 */
package CVS.priceselector;

import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.util.Objects;

class ShowSelectorWorker extends LargeOperation {
    private Direction direction;
    private PopupSide side;
    private double price;
    private QuoteModel instrument;
    private Font font;
    /**
     * Set only at the end of a fully successful doWork; complete shows nothing otherwise.
     */
    private boolean ready;
    final PriceStepper owner;

    public ShowSelectorWorker(PriceStepper owner, Direction direction) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.direction = direction;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        try {
            // Reset first, so a run that fails or returns early never shows a popup built from an
            // earlier run's values.
            this.ready = false;
            if(!this.owner.enabled) {
                return;
            }

            PriceEditor editor = this.owner.component;
            if(editor == null || !editor.isEnabled()) {
                return;
            }

            PriceSource source = this.owner.source;
            if(source == null) {
                return;
            }

            Contract contract = source.getQuote();
            if(contract == null) {
                return;
            }

            // The quote is looked up without bid/ask data; no quote means no popup.
            this.instrument = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
            if(this.instrument == null) {
                return;
            }

            // Without an entered price, fall back to the quote's own values.
            this.price = editor.getValue();
            if(Double.isNaN(this.price)) {
                // isTrading() chooses which field is tried first.
                if(this.instrument.isTrading()) {
                    this.price = this.instrument.getValueFor("ls");
                } else {
                    this.price = this.instrument.getValueFor("st");
                }

                // If the chosen value is not a number for this quote, a third field is tried; a
                // NaN still left after that ends the run at the next check.
                if(!this.instrument.isNumber(this.price)) {
                    this.price = this.instrument.getValueFor("ps");
                }
            }

            if(Double.isNaN(this.price)) {
                return;
            }

            this.side = PopupSide.RIGHT;
            // Decrease opens the popup on the left only when the editor's buttons are not spinning
            // buttons; every other case opens it on the right.
            if(this.direction == Direction.DECREASE && !editor.isSpinningButtons()) {
                this.side = PopupSide.LEFT;
            }

            this.font = editor.getFont();
            this.ready = true;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - Show Selector Worker - Load the underlying price");
        }

    }

    @Override
    public void complete() {
        try {
            if(this.ready) {
                // The controller itself skips the call when the same side, quote and price are
                // already shown.
                this.owner.controller.showForInstrument(this.side, this.instrument, this.price, this.font);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - Show Selector Worker - Show Selector");
        }

    }

    public void runWorkOnThread() {
        SwingUtils.runLargeOperation(this);
    }
}
