package CVS.quotes.monitor;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Objects;

/**
 * container to hold a component, draws on top of that
 */

class MarkerContainer extends ComponentPanel
{

  // component
  private Component component;

  // owning renderer
  final ImpliedMarkerRenderer outer;


  /**
   * ctor
   */

  public MarkerContainer( ImpliedMarkerRenderer outer, Component base )
  {

    // parent
    super();

    // save owner
    Objects.requireNonNull( outer );
    // Required because paint() calls outer.paintMarker after super.paint, which draws the marker
    // over the wrapped component on every repaint.
    this.outer = outer;

    // save
    component = base;

    // use border layout
    super.setLayout( new BorderLayout() );

    // add component in the center
    super.add( base, BorderLayout.CENTER );

  }

  public Component getComponent()
  {
    return component;
  }


  /**
   * make sure that the component is in the panel
   */

  public void ensureAttached()
  {

    // in place
    if ( component.getParent() == this )
    {
      // AWT Container.add removes the component from any previous parent. This reclaims a
      // component the base renderer may have placed in another container since the last call.
      return;
    }

    // attach in the center
    super.add( component, BorderLayout.CENTER );

  }


  /**
   * perform the paint etc.
   */

  @Override
  public void paint( Graphics g2 )
  {

    // parent
    super.paint( g2 );

    // paint
    outer.paintMarker( g2, getWidth(), getHeight() );
  }
}
