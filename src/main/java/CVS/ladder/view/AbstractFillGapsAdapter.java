/*
 * Tracks the "Fill gaps in Bid/Ask" boolean from a MarketDepthPreferences object and passes
 * changes on to BooleanObserver listeners. The constructor reads the initial value and registers a
 * FillGapsSettingsListener. refreshFillGaps re-reads the setting and calls notifyListeners only
 * when the value differs from the cached one. release must be called to unregister from the
 * preferences.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

public abstract class AbstractFillGapsAdapter extends LifecycleObject {

    /** Preferences holding the fill gaps setting. */
    protected MarketDepthPreferences settings;

    /** Fill gaps toggle. */
    protected boolean fillGaps;

    /** Observers notified when the fill gaps toggle changes. */
    private ObjectList listeners30;

    /** Settings listener. */
    private FillGapsSettingsListener settingsListener;

    public AbstractFillGapsAdapter(MarketDepthPreferences settings) {
        this.settings = settings;

        listeners30 = new ObjectList(1);
        this.fillGaps = settings.getBoolean("Fill gaps in Bid/Ask");

        settingsListener = new FillGapsSettingsListener(this);
        settings.addListener(settingsListener);
    }

    @Override
    public void release() {
        // Repeated release calls return here, so the listener is removed and the list is released
        // only once.
        if(isReleased2())
            return;

        if(settingsListener != null) {
            settings.removeListener(settingsListener);
            settingsListener = null;
        }

        listeners30.release();
        settings = null;

        super.release();
    }

    public boolean isFillGaps() {
        return fillGaps;
    }

    final void refreshFillGaps() {
        boolean fillGaps2 = settings.getBoolean("Fill gaps in Bid/Ask");
        if(fillGaps2 == this.fillGaps) {
            return;
        }

        this.fillGaps = fillGaps2;
        notifyListeners();
    }

    public void addListener(BooleanObserver listener) {
        listeners30.add(listener);
    }

    public void removeListener(BooleanObserver listener) {
        listeners30.removeIdentity(listener);
    }

    protected void notifyListeners() {
        // Each observer receives the cached value, not a fresh read of the preferences.
        final int size = listeners30.size();
        for(int i = 0; i < size; i++) {
            ((BooleanObserver) listeners30.get(i)).onChanged(fillGaps);
        }
    }

}
