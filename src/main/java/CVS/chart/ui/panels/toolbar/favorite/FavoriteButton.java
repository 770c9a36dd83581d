package CVS.chart.ui.panels.toolbar.favorite;

import CVS.chart.arrow.ToolPadElement;
import CVS.chart.toolbar.pad.PadAppearance;
import chart.toolbar.FavoritesStarRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * The favorite star of a {@link FavoriteToolItem}. It is filled while the owner's tool is a
 * favorite and drawn in the hover colour while the pointer is over it.
 */
public class FavoriteButton extends ToolPadElement {
  private final ClickHandler owner;
  private final FavoritesStarRenderer star = new FavoritesStarRenderer();

  public FavoriteButton( PadAppearance champa, ClickHandler owner ) {
    super( champa );
    this.owner = Objects.requireNonNull( owner );
  }

  @Override
  public void setSize( int width, int height ) {
    super.setSize( width, height );
    star.setSize( Math.min( width, height ) );
  }

  /**
   * The star renderer draws at the origin, so the graphics is moved to the button's corner.
   */
  public void paint( Graphics g ) {
    Rectangle b = getBounds();
    star.setFilled( owner.isFavorite() );
    star.setHovered( isHovered() );
    g.translate( b.x, b.y );
    try {
      star.paint( g );
    }
    finally {
      g.translate( -b.x, -b.y );
    }
  }
}
