/*
 * Caches the display switches that the buy/sell cell rendering reads, taking them from the table
 * controller and its order entry settings. The constructor registers this object as a settings
 * listener and takes a first snapshot. onSettingsUpdated takes the same snapshot again on each
 * change, and the getters return the cached values without touching the controller. release
 * unregisters the listener and drops the controller.
 */
package CVS.q.x.buysell;

import CVS.LifecycleObject;
import CVS.quotes.monitor.TableProperties;
import CVS.quotes.monitor.TokenKind;
import CVS.orderentry.settings.ButtonPosition;
import CVS.orderentry.settings.OrderEntrySettings;
import CVS.orderentry.settings.SettingsListener;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;

class BuySellProperties extends LifecycleObject implements SettingsListener
{ 
    /**
     * Source of every value below; set to null by release, so a snapshot after release fails and
     * only gets reported.
     */
    private TableProperties controller;
    private boolean buyEnabled;
    private boolean sellEnabled;
    private boolean showImpliedSize;
    private TokenKind sizeMarker;
    private int offset;
    private boolean showImpliedSizeMarker;
    private ButtonPosition displayProperties;
    
    /**
     * The listener is registered before the values are read, so if a later read throws, the object
     * stays registered while the remaining fields keep their Java defaults (false, null or 0).
     */
    public BuySellProperties(TableProperties controller)
    {
        super();
        this.controller = controller;
        try
        {
            final OrderEntrySettings settings = this.controller.getOrderEntrySettings();
            settings.addListener(this);
            this.buyEnabled = settings.getDisplayBuySellButtons();
            this.sellEnabled = settings.getShowPricesSelector();
            this.showImpliedSize = this.controller.isTradingSizeVisible();
            this.sizeMarker = this.controller.getTradingSizeRendering();
            this.offset = this.controller.getSeparatorAllocatedCharacters();
            this.showImpliedSizeMarker = this.controller.getBooleanProperty("Show_Implied_Size_Marker");
            this.displayProperties = settings.getButtonPosition();
        }
        catch(final Throwable t)
        {
            // Any failure is reported rather than thrown, so construction always completes.
            ErrorReporter.report(t, this.getClass(), "QM - buy sell controller - properties monitor");
        }
    }
    
    @Override
    public void release()
    {
        // Makes a second call a no-op; without it the controller would already be null and the
        // listener removal would fail.
        if(isReleased2())
            return;
        try
        {this.controller.getOrderEntrySettings().removeListener(this);}
        catch(final Throwable t)
        {ErrorReporter.report(t, this.getClass(), "QM - buy sell controller - properties monitor");}
        // Cleared only after the listener removal, which still needs it to reach the settings.
        this.controller = null;
        super.release();
    }
    
    @Override
    public void onSettingsUpdated()
    {
        // Reads the same set of values in the same order as the constructor, so both paths produce
        // an identical snapshot.
        try
        {
            final OrderEntrySettings settings = this.controller.getOrderEntrySettings();
            this.buyEnabled = settings.getDisplayBuySellButtons();
            this.sellEnabled = settings.getShowPricesSelector();
            this.showImpliedSize = this.controller.isTradingSizeVisible();
            this.sizeMarker = this.controller.getTradingSizeRendering();
            this.offset = this.controller.getSeparatorAllocatedCharacters();
            this.showImpliedSizeMarker = this.controller.getBooleanProperty("Show_Implied_Size_Marker");
            this.displayProperties =  settings.getButtonPosition();
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "QM - buy sell controller - properties monitor");
        }
    }
    
    /**
     * Account changes do not affect any cached value, so nothing is done here.
     */
    @Override
    public void onAccountUpdated(TradingMode mode, MessageView message)
    {}

    public boolean isBuyEnabled()
    {return this.buyEnabled;}
    
    public boolean isSellEnabled()
    {return this.sellEnabled;}

    public boolean isShowImpliedSize()
    {return this.showImpliedSize;}
    
    public TokenKind getSizeMarker()
    {return this.sizeMarker;}

    public int getOffset()
    {return this.offset;}
    
    public ButtonPosition getDisplayProperties() {
		return displayProperties;
	}
}
