package CVS.quotes.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.SizeMarker;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * renderer, which delegates to an internal renderer, and paints
 * additionally a implied size marker
 */

class ImpliedMarkerRenderer extends ComponentPanel implements TableCellRenderer
{


  // underlying renderer
  private TableCellRenderer renderer;
  private SizeMarker markerPainter = new SizeMarker();

  // orientation
  private Alignment align;

  // list of marker containers
  private ObjectList containers = new ObjectList( 2 );


  /**
   * ctor
   */

  public ImpliedMarkerRenderer()
  {

  }

  @Override
  public void dispose()
  {
    // check
    if ( canClose() )
    {
      return;
    }

    // clean containers
    containers.release();

    // done
    super.dispose();
  }

  // resolve marker container
  private MarkerContainer findContainer( Component target )
  {

    // default
    MarkerContainer result = null;

    // go
    try
    {
      // lock
      synchronized ( containers )
      {
        // look for
        for ( int i = 0; i < containers.size(); i++ )
        {
          // Matching is by identity, so each distinct component the base renderer returns gets its
          // own container. The list only grows until release. The lock makes lookup and insert one
          // step, so two callers cannot add containers for the same component.
          MarkerContainer mc = (MarkerContainer) containers.get( i );

          // compare
          if ( mc.getComponent() == target )
          {
            // assign
            result = mc;

            // stop
            break;
          }
        }

        // create new container for the target
        if ( result == null )
        {
          // create
          result = new MarkerContainer( this, target );

          // add
          containers.add( result );
        }
      }

      // make sure...
      result.ensureAttached();

    }

    catch ( Throwable t )
    {
      // On failure the result may be null, or a container that ensureAttached could not reattach.
      ErrorReporter.report( t, this.getClass(), "QM - implied marker - container for the underlying renderer" );
    }

    // return, result
    return result;
  }

  @Override
  public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
  {

    // default
    Component result = this;

    // forward to underlying
    try
    {
      // A local copy keeps a concurrent configure() from swapping the renderer between the null
      // check and the call.
      TableCellRenderer renderer = this.renderer;

      // check
      if ( renderer == null )
      {
        // Without a base renderer the empty panel itself is returned.
        return result;
      }

      // update the underlying with the call
      Component nested = renderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

      // now, we nest this in a proper container
      result = findContainer( nested );

    }

    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - implied marker - renderer for the marker" );
    }

    // return
    return result;
  }

  /**
   * configure
   */

  public void configure( TableCellRenderer base, Alignment align )
  {

    // save base
    this.renderer = base;

    // save the alignment
    this.align = align;

  }

  /**
   * paint the marker
   */

  final void paintMarker( Graphics g2, int w, int h )
  {

    // go
    try
    {
      // The marker is inset 2 px from the chosen edge and centered vertically. With h 20 and
      // marker height 8, y is 6. On the right, w 100 and marker width 6 give x 92. A null
      // alignment paints nothing.
      if ( align == Alignment.LEFT )
      {
        // left aligned
        int x = 2;
        int y = ( h - markerPainter.getMarkerHeight() ) / 2;

        // paint
        markerPainter.paintMarker( g2, x, y );
      }
      // right?
      else if ( align == Alignment.RIGHT )
      {
        // right aligned
        int x = w - markerPainter.getMarkerWidth() - 2;
        int y = ( h - markerPainter.getMarkerHeight() ) / 2;

        // paint
        markerPainter.paintMarker( g2, x, y );
      }
    }

    catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "QM - implied marker - paint the marker" );
    }

  }
}
