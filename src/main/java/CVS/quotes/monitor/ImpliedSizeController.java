package CVS.quotes.monitor;

import CVS.LifecycleObject;

import CVS.util.ErrorReporter;

import javax.swing.table.TableCellRenderer;

/**
 * encapsulates the logic for handling / switching implied size marker
 */

public class ImpliedSizeController extends LifecycleObject
{

  // table properties
  private TableProperties source;

  // listener
  private ImpliedSizeListener listener;

  // active / inactive?
  private boolean impliedEnabled;

  // marker
  private ImpliedMarkerRenderer marker;

  // ctor
  public ImpliedSizeController( TableProperties source )
  {
    // save
    this.source = source;

    // create renderer
    marker = new ImpliedMarkerRenderer();

    // create listener
    listener = new ImpliedSizeListener( this );

    // listen for changes
    source.addPropertyListener( "Show_Implied_Size_Marker", listener );

    // refresh the settings
    refreshSettings();

  }

  /**
   * The listener must be removed before source is nulled, because removal goes through source.
   * Once source is null, refreshSettings leaves impliedEnabled at its last value.
   */
  @Override
  public void release()
  {
    // check
    if ( isReleased2() )
    {
      return;
    }

    // remove and clean
    source.removePropertyListener( "Show_Implied_Size_Marker", listener );

    // clean
    source = null;

    // release marker
    marker.dispose();

    // done
    super.release();
  }

  // refresh
  final void refreshSettings()
  {
    // check if still alive
    if ( source == null )
    {
      // A property event arriving after release ends here without changing the flag.
      return;
    }

    // show / not show
    impliedEnabled = source.getBooleanProperty( "Show_Implied_Size_Marker" );

  }


  /**
   * is an implied size present for the field.
   *
   * @param field the field
   * @param item  the item with fields
   */

  public boolean isImplied( QuoteField field, QuoteModel item )
  {

    // Stays false when the marker is switched off, when either argument is null, or when reading
    // the item throws. Bid fields check only the bid-side key and ask fields only the ask-side
    // key. A count must be above 0. Every other field is never implied.
    boolean result = false;

    // guard
    if ( impliedEnabled && field != null && item != null )
    {
      try
      {

        // bid?
        if ( field == QuoteField.BID || field == QuoteField.BID_SIZE )
        {
          //if there's a implied bid size (greater than 0)
          if ( item.getInt( "imbdsz" ) > 0 )
          {
            result = true;
          }
        }
        // ask?
        else if ( field == QuoteField.ASK || field == QuoteField.ASK_SIZE )
        {
          if ( item.getInt( "imaksz" ) > 0 )
          {
            result = true;
          }
        }
      }
      catch ( Throwable t )
      {
        // The failure is reported and the quote is treated as having no implied size.
        ErrorReporter.report( t, this.getClass(), "QM - implied controller - is active on quote?" );
      }
    }

    // done
    return result;

  }


  /**
   * decorate a cell renderer with a marker panel
   */

  public TableCellRenderer decorate( TableCellRenderer base, Alignment align )
  {

    // default
    TableCellRenderer result = base;

    // There is one marker per controller. Each call reconfigures it, so the base and alignment of
    // the latest call apply wherever it is used. On failure the base renderer is returned
    // undecorated.
    try
    {
      // configure
      marker.configure( base, align );

      // return the marker
      result = marker;
    }

    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - implied controller - decorate the renderer" );
    }

    // return, result
    return result;
  }


  /**
   * resolve the selected alignment, if not available, fallback to quote lines alignment
   */

  Alignment alignmentFor( CVS.q.x.buysell.Alignment align )
  {

    // default
    Alignment result = null;

    // based on incoming
    if ( align != null )
    {
      // no switch case here
      if ( align == CVS.q.x.buysell.Alignment.LEFT )
      {
        // The marker goes on the side opposite the cell alignment. Any other or null alignment
        // falls through to the quote lines setting.
        result = Alignment.RIGHT;
      }
      else if ( align == CVS.q.x.buysell.Alignment.RIGHT )
      {
        result = Alignment.LEFT;
      }
    }

    // default case
    if ( result == null )
    {
      // retrieve based on quote lines alignment
      int qla = source.getAlignment( "Quote_Lines_Alignment" );

      // further computation
      if ( qla == 2 )
      {
        // Only 4 maps to LEFT. 2 and every other value give RIGHT.
        result = Alignment.RIGHT;
      }
      else if ( qla == 4 )
      {
        result = Alignment.LEFT;
      }
      else
      {
        result = Alignment.RIGHT; // by default
      }
    }

    // done
    return result;
  }
}
