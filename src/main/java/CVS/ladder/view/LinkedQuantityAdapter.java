/*
 * Connects the quantity override settings in MarketDepthPreferences with a GroupFrameListener
 * target. Incoming GroupChange objects that are IndexedValue instances are written into the
 * preferences as the overridden quantity. Settings events re-read the override flag and the
 * quantity, and pass the quantity to the target when either changed and the override is active.
 * The last seen flag and quantity are cached, so unrelated or repeated events produce no call.
 * Each step reports failures to ErrorReporter instead of throwing.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.M.linked.GroupChange;
import CVS.M.linked.GroupFrameListener;
import indexed.IndexedValue;
import CVS.util.ErrorReporter;

public class LinkedQuantityAdapter extends LifecycleObject implements SettingsListener {

    /** Receives the custom quantity changes. */
    private GroupFrameListener target;

    /** Preferences holding the quantity override settings. */
    private MarketDepthPreferences settings;

    /** Whether the custom quantity was enabled at the last check. */
    private boolean overrideEnabled;

    /** Custom quantity at the last check. */
    private int customQuantity;

    public LinkedQuantityAdapter(GroupFrameListener target, MarketDepthPreferences settings) {
        this.target = target;
        this.settings = settings;
        // Capturing the current state before subscribing means the first settings event reaches
        // the target only if something differs from construction time.
        try {
            this.overrideEnabled = isCustomEnabled();
            this.customQuantity = fetchCustomQuantity();
            settings.addListener(this);
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - linked adapter - init");
        }
    }

    @Override
    public void release() {
        if(isReleased2())
            return;
        try {
            settings.removeListener(this);
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - linked adapter - release");
        }
        target = null;
        settings = null;

        super.release();
    }

    public void applyChange(GroupChange obj) {
        try {
            if(obj instanceof IndexedValue) {
                IndexedValue change = (IndexedValue) obj;
                // The change's index is stored as the overridden quantity; any other GroupChange
                // type is ignored.
                settings.setOverriddenQty(change.getIndex());
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - linked adapter - apply change");
        }
    }

    private void checkQuantityUpdated() {
        try {
            boolean overrideEnabled_ = isCustomEnabled();
            int customQuantity_ = fetchCustomQuantity();
            // A difference in either value counts as a change, and the cache is updated even when
            // the override is now off, so re-enabling it later with the same quantity still
            // triggers a call.
            if(overrideEnabled_ != overrideEnabled || customQuantity_ != customQuantity) {
                customQuantity = customQuantity_;
                overrideEnabled = overrideEnabled_;

                if(overrideEnabled) {
                    target.unsubscribeChange(new IndexedValue(customQuantity_));
                }
            }

        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - linked adapter - check quantity updated");
        }
    }

    @Override
    public void onLoad(MarketDepthPreferences settings) {
        checkQuantityUpdated();
    }

    @Override
    public void onLoadField(MarketDepthPreferences settings, String name) {
        // A null field name is ignored; only the three override-related fields trigger a re-check.
        if(name == null) {
            return;
        }

        if(name.equals("Override Default Quantity") || name.equals("Ovrd Qty Size In Cell")
                || name.equals("Overridden Qty")) {
            checkQuantityUpdated();
        }
    }

    private boolean isCustomEnabled() {
        boolean newValue = false;
        try {
            MarketDepthPreferences settings_ = settings;
            // Enabled means the override is on and the quantity is not taken from a cell; after
            // release the null settings make this false.
            if(settings_ != null
                    && settings_.getBoolean("Override Default Quantity")
                    && !settings_.getBoolean("Ovrd Qty Size In Cell")) {
                newValue = true;
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - linked adapter - fetch custom enabled");
        }
        return newValue;
    }

    private int fetchCustomQuantity() {
        int newValue = 0;
        try {
            MarketDepthPreferences settings_ = settings;
            if(settings_ != null) {
                newValue = settings_.getOverriddenQty();
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - linked adapter - fetch custom quantity");
        }
        return newValue;
    }
}
