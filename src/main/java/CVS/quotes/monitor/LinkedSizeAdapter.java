package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.orderentry.settings.OrderEntrySettings;
import CVS.orderentry.settings.PlaceOrderQtySource;
import CVS.orderentry.settings.SettingsListener;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.M.linked.GroupChange;
import CVS.M.linked.MasterListener;
import indexed.IndexedValue;

/**
 * point of integration with the linked groups in workspace.
 */

class LinkedSizeAdapter extends LifecycleObject implements SettingsListener
{

  // target
  private MasterListener target;

  // quote source
  private TableProperties quoteSource;

  // custom size
  private boolean customSize;

  // size
  private int size;


  /**
   * ctor
   */

  public LinkedSizeAdapter( MasterListener target, TableProperties quoteSource )
  {

    // go
    try
    {
      // save
      this.target = target;
      this.quoteSource = quoteSource;

      // These defaults stand if the settings cannot be read. customSize is true only when the
      // quantity source is CUSTOM_SIZE and grouped frames are synched. Nothing is published here.
      // Only onSettingsUpdated publishes.
      customSize = false;
      size = 0;

      // retrieve the settings
      OrderEntrySettings settings = quoteSource.getOrderEntrySettings();

      // qty source
      if ( settings.getPlaceOrderQtySource() == PlaceOrderQtySource.CUSTOM_SIZE )
      {
        // synched
        customSize = settings.getSynchGroupedFrames();

        // size
        size = settings.getCustomQuantity();
      }

      // listen for changes
      quoteSource.getOrderEntrySettings().addListener( this );
    }
    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - linked adapter - init" );
    }


  }

  @Override
  public void release()
  {
    // check
    if ( isReleased2() )
    {
      return;
    }

    // go
    try
    {
      // remove
      quoteSource.getOrderEntrySettings().removeListener( this );

      // cleanup
      target = null;
      // The listener is removed before quoteSource is nulled, because removal goes through it.
      quoteSource = null;
    }

    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - linked adapter - release" );
    }

    // cascade
    super.release();

  }


  /**
   * the general flag, if the integration is on.
   */

  public boolean getCustomSize()
  {
    // True only while the quantity source is CUSTOM_SIZE with synched grouped frames.
    return customSize;
  }


  /**
   * apply a change
   */

  public void applyChange( GroupChange change )
  {

    // resolve and apply
    try
    {
      // Only IndexedValue changes are applied. Their index becomes the custom quantity, and every
      // other change type is ignored.
      if ( change instanceof IndexedValue )
      {
        // corrected type
        IndexedValue v = (IndexedValue) change;

        // move int
        quoteSource.getOrderEntrySettings().setCustomQuantity( v.getIndex() );

      }
    }

    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - linked adapter - apply change" );
    }

  }

  /**
   * called when the settings were updated.
   */

  @Override
  public void onSettingsUpdated()
  {

    // go
    try
    {
      // Locals are compared with the stored pair so that publishing happens only on a change. Size
      // 10 staying 10 publishes nothing. Leaving CUSTOM_SIZE resets the pair to false and 0
      // without publishing.
      boolean customSize = false;
      int size = 0;

      // retrieve the settings
      OrderEntrySettings settings = quoteSource.getOrderEntrySettings();

      // qty source
      if ( settings.getPlaceOrderQtySource() == PlaceOrderQtySource.CUSTOM_SIZE )
      {
        // synched
        customSize = settings.getSynchGroupedFrames();

        // size
        size = settings.getCustomQuantity();
      }

      // update needed
      if ( customSize != this.customSize || size != this.size )
      {
        // assign
        this.customSize = customSize;
        this.size = size;

        // publish, as needed
        if ( customSize )
        {
          // this is only published, when synched.
          target.unsubscribeChange( new IndexedValue( size ) );
        }
      }

    }
    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - linked adapter - settings updated" );
    }

  }

  /**
   * called, when the account is updated
   */

  @Override
  public void onAccountUpdated( TradingMode mode, MessageView messageSource )
  {
    // not used.
  }
}
