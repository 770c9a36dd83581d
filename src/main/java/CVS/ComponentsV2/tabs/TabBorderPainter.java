/*
 * Overrides the per-tab painting hooks of TabbedPaneUI. Each tab gets a one-pixel outline whose
 * corners are cut and then set with single pixels. The selected tab gets a solid fill in its
 * per-tab colour and a heavier outline, and the other tabs get a faint translucent shade. The
 * selected-tab paths cast pane to CloseAndMaxTabbedPane and read getTabForeground, which is both
 * the selected fill colour and the colour of the corner pixels in paintTabBorder. BOTTOM tabs are
 * shifted up two pixels in the background, the border, the bottom edge and the label layout.
 * createTabElement supplies ScrollArrowButton instances that read this painter's colours.
 */
package CVS.ComponentsV2.tabs;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.View;

import CVS.ComponentsV2.display.RenderingHintsCache;

/**
 * Tabbed pane UI that paints rounded tab borders and per-tab colored backgrounds.
 */
public class TabBorderPainter extends TabbedPaneUI
{
  /**
   * Package-visible so that ScrollArrowButton can use it for its hover bevel.
   */
  static final Color white = Color.white;
  private static final Color lightGray = new Color(217, 217, 217);
  /**
   * Fill for a selected tab when the pane returns null for either of that tab's colours.
   */
  private static final Color darkBlue = new Color(30, 61, 115);
  /**
   * Source-over blending at 10% opacity, so unselected tabs get only a faint wash of the shadow
   * paint.
   */
  private static final AlphaComposite translucentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);


  @Override
  protected void paintTabArea(
      final Graphics g, final int tabPlacement, final Rectangle[] rects, final int selectedIndex, final Rectangle iconRect, final Rectangle textRect, final boolean active)
  {
      /* Intentionally paints nothing */
  }


  /**
   * A drawLine call with equal end points sets a single pixel. Those pixels sit diagonally inside
   * the open corners so the outline looks rounded. For TOP with x 0 and w 80, the top edge runs
   * from 2 to 77, and the pixels at (1,1) and (78,1) finish the corners.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  protected void paintTabBorder(
      final Graphics g, final int tabPlacement, final int tabIdx,
      final int x, final int y, final int w, final int h, final boolean isSelected)
  {
    g.setColor(borderColor);

    /* Outline drawn for ALL tabs */
    switch (tabPlacement)
    {
      case TOP:
        g.drawLine(x, y + 2, x, y + h - 1);
        g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 1);
        g.drawLine(x + 1, y + 1, x + 1, y + 1);
        //Top
        g.drawLine(x + 2, y, x + w - 3, y);
        g.drawLine(x + w - 2, y + 1, x + w - 2, y + 1);
        break;

      case LEFT:
        //Top
        g.drawLine(x + 2, y + 1, x + w - 1, y + 1);
        //Left
        g.drawLine(x, y + 3, x, y + h - 2);
        //Bottom
        g.drawLine(x + 2, y + h, x + w - 1, y + h);
        //Right
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
        //Top rounded
        g.drawLine(x + 1, y + 2, x + 1, y + 2);
        //Bottom rounded
        g.drawLine(x + 1, y + h - 1, x + 1, y + h - 1);
        break;

      case BOTTOM:
        // The BOTTOM side lines start OFFSET pixels above y, which matches the two-pixel upward
        // shift of the BOTTOM background fill.
        final int OFFSET = 2;

        //Left
        g.drawLine(x, y - OFFSET, x, y + h - 3);
        //Right
        g.drawLine(x + w - 1, y - OFFSET, x + w - 1, y + h - 3);
        //Rounded left
        g.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
        //Bottom
        g.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
        //Rounded right
        g.drawLine(x + w - 2, y + h - 2, x + w - 2, y + h - 2);
        break;

      case RIGHT:
        //Top
        g.drawLine(x, y + 1, x + w - 3, y + 1);
        //Right
        g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 2);
        //Bottom
        g.drawLine(x, y + h, x + w - 3, y + h);
        //Left
        g.drawLine(x, y + 3, x, y + h - 2);

        //Top rounded
        g.drawLine(x + w - 2, y + 2, x + w - 2, y + 2);
        //Bottom rounded
        g.drawLine(x + w - 2, y + h - 1, x + w - 2, y + h - 1);
        break;

      // Any placement other than the four sides is rejected with a NullPointerException, as are
      // the same cases in paintTabHighlight and paintTabBottomEdge.
      default:
        throw new NullPointerException();
    }

    // The selected tab gets a second outline just inside the first, which makes its border heavier
    // than the others.
    if (isSelected)
    {
      g.setColor(borderColor);
      switch (tabPlacement)
      {
        case TOP:
          //Left
          g.drawLine(x + 2, y + 2, x + 2, y + h - 1);
          //Right
          g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 1);
          //Top
          g.drawLine(x + 3, y + 1, x + w - 3, y + 1);
          //Rounded right
          g.drawLine(x + w - 3, y + 2, x + w - 3, y + 2);
          //Rounded left
          g.drawLine(x + 3, y + 2, x + 3, y + 2);
          break;

        case LEFT:
          //Top
          g.drawLine(x + 3, y + 3, x + w - 3, y + 3);
          //Left
          g.drawLine(x + 1, y + 5, x + 1, y + h - 2);
          //Bottom
          g.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
          //Bottom rounded
          g.drawLine(x + 2, y + h - 2, x + 2, y + h - 2);
          //Top rounded
          g.drawLine(x + 2, y + 4, x + 2, y + 4);
          break;

        case BOTTOM:
          final int OFFSET = 2;

          //Left
          g.drawLine(x + 2, y - OFFSET, x + 2, y + h - 3);
          //Right
          g.drawLine(x + w - 2, y - OFFSET, x + w - 2, y + h - 3);
          //Bottom
          g.drawLine(x + 3, y + h - 2, x + w - 3, y + h - 2);
          //Rounded left
          g.drawLine(x + 3, y + h - 3, x + 3, y + h - 3);
          //Rounded right
          g.drawLine(x + w - 3, y + h - 3, x + w - 3, y + h - 3);
          break;

        case RIGHT:
          //Top
          g.drawLine(x + 2, y + 3, x + w - 2, y + 3);
          //Right
          g.drawLine(x + w - 2, y + 4, x + w - 2, y + h - 2);
          //Bottom
          g.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
          //Bottom rounded
          g.drawLine(x + w - 3, y + h - 2, x + w - 3, y + h - 2);
          //Top rounded
          g.drawLine(x + 1, y + 2, x + 1, y + 2);
          break;

        default:
          throw new NullPointerException();
      }


      /* Bottom-most pixels */
      switch (tabPlacement)
      {
        case TOP:
          //Bottom rounded left
          g.drawLine(x + 1, y + h - 1, x + 1, y + h - 1);
          //Bottom rounded right
          g.drawLine(x + w, y + h - 1, x + w, y + h - 1);
          break;

        case LEFT:
          //Right edge
          g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
          //Top rounded right
          g.drawLine(x + w - 2, y + 2, x + w - 2, y + 2);
          break;


        case BOTTOM:
          //Top rounded left
          g.drawLine(x + 1, y - 2, x + 1, y - 2);
          //Top rounded right
          g.drawLine(x + w, y - 2, x + w, y - 2);
          break;
      }

      // These corner pixels use the same color as the selected tab's top fill (cTop in
      // paintTabBackground), so they blend into it. The cast requires pane to be a
      // CloseAndMaxTabbedPane, or a ClassCastException is thrown.
      g.setColor(((CloseAndMaxTabbedPane) pane).getTabForeground(
          tabIdx));


      //Bottom lines for TOP and BOTTOM
      switch (tabPlacement)
      {
        case TOP:
          //Bottom rounded left
          g.drawLine(x + 2, y + h - 1, x + 2, y + h - 1);
          //Bottom rounded right
          g.drawLine(x + w - 2, y + h - 1, x + w - 2, y + h - 1);
          break;

        case BOTTOM:
          //Top rounded left
          g.drawLine(x + 2, y - 2, x + 2, y - 2);
          //Top rounded right
          g.drawLine(x + w - 2, y - 2, x + w - 2, y - 2);
          break;
      }
    }
  }

  @Override
  protected void paintTabHighlight(
      final Graphics g, final int tabPlacement, final int selectedIndex,
      final int x, final int y, final int w, final int h) {
    // With no tabs there is nothing to mark, so this method and the edge painters below return at
    // once. TOP and LEFT get a light grey line two pixels below y; BOTTOM gets two borderColor
    // lines on top and a brighter one at the bottom.
    if (pane.getTabCount() < 1) return;

    switch (tabPlacement) {
      case TOP:
        g.setColor(lightGray);
        g.drawLine(x, y + 2, x + w - 2, y + 2);
        break;
      case LEFT:
        g.setColor(lightGray);
        g.drawLine(x, y + 2, x + w - 2, y + 2);
        break;

      case BOTTOM:
        g.setColor(borderColor);
        g.drawLine(x + 3, y, x + w - 2, y);
        g.drawLine(x + 2, y + 1, x + w - 2, y + 1);

        g.setColor(borderColor.brighter());
        g.drawLine(x + 2, y + h - 1, x + w - 1, y + h - 1);
        break;

      case RIGHT:
        break;
      default:
        throw new NullPointerException();
    }
  }

  @Override
  protected void paintTabBottomEdge(
      final Graphics g, final int tabPlacement, final int i,
      final int x, final int y, final int w, final int h)
  {
    if (pane.getTabCount() < 1) return;

    // BOTTOM draws its two lines OFFSET pixels above the tab's bottom, which matches its shifted
    // layout. LEFT and RIGHT draw no bottom edge.
    switch (tabPlacement)
    {
      case RIGHT:
      case LEFT:
        break;
      case BOTTOM:
      {
        final int OFFSET = 2;
        g.setColor(borderColor);
        g.drawLine(x, y + h - 1 - OFFSET, x + w - 2, y + h - 1 - OFFSET);
        g.setColor(lightGray);
        g.drawLine(x, y + h - 2 - OFFSET, x + w - 2, y + h - 2 - OFFSET);
      }
      break;

      case TOP:
        g.setColor(lightGray);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        break;
      default:
        throw new NullPointerException();
    }
  }


  @Override
  protected void paintTabLeftEdge(
      final Graphics g, final int tabPlacement, final int i,
      final int x, final int y, final int w, final int h) {
    if (pane.getTabCount() < 1) return;
    g.setColor(lightGray);
    g.drawLine(x, y, x, y + h - 1);
  }


  @Override
  protected void paintTabRightEdge(
      final Graphics g, final int tabPlacement, final int i,
      final int tx, final int ty, final int tw, final int th) {
    if (pane.getTabCount() < 1) return;
    g.setColor(lightGray);
    g.drawLine(tx + tw - 1, ty + 2, tx + tw - 1, ty + th - 2);
  }


  @Override
  protected void paintTabBackground(
      final Graphics g, final int tabPlacement, final int tabIdx,
      int x, int y, final int tw, final int th, final boolean isSelected) {

    // Selected BOTTOM tabs move up two pixels and selected LEFT tabs move down two. Together with
    // oBottom, a selected BOTTOM fill covers (x+2, y-2, tw-2, th), the same rectangle as an
    // unselected BOTTOM fill.
    if (isSelected) switch (tabPlacement) {
      case BOTTOM:
        y -= 2;
        break;
      case LEFT:
        y += 2;
        break;
    }

    if (isSelected) {
      final var c = (CloseAndMaxTabbedPane) pane;
      Color cTop = c.getTabForeground(tabIdx);
      Color cBottom = c.getTabBackground(tabIdx);

      // If either per-tab colour is missing, both are replaced, so cTop is never null when it is
      // used as the paint.
      if (cTop == null || cBottom == null) {
        cTop = darkBlue;
        cBottom = lightGray;
      }

      int oBottom = 0;
      switch (tabPlacement) {
        case BOTTOM:
          oBottom = 2;
      }

      final var g2d = (Graphics2D) g;
      g2d.setPaint(cTop);

      switch (tabPlacement) {
        case TOP:
        case BOTTOM:
          g2d.fillRect(x + 2, y + 2 - oBottom, tw - 2, th - 2 + oBottom);
          break;

        case RIGHT:
          g2d.fillRect(x + 2, y + 4, tw - 2, th - 5);
          g2d.drawLine(x + 1, y + 3, x + 1, y + th - 1); //leftline
          break;

        case LEFT:
          g2d.fillRect(x + 2, y + 2, tw - 2, th - 5);
          g2d.drawLine(x + tw - 2, y + 1, x + tw - 2, y + th - 3); //rightline
          break;
      }

    } else {
      final var g2d = (Graphics2D) g;
      // The composite is saved and restored around the translucent fill. Without this, everything
      // painted afterwards with g would also be drawn at 10% opacity.
      final Composite origComposite = g2d.getComposite(); //save composite
      g2d.setComposite(translucentComposite);
      g2d.setPaint(getShadowPaint());

      switch (tabPlacement) {
        case LEFT:
        case RIGHT:
          g2d.fillRect(x + 2, y + 3, tw - 2, th - 3);
          break;
        case BOTTOM:
          g2d.fillRect(x + 2, y - 2, tw - 2, th - 0);
          break;
        default:
          g2d.fillRect(x + 2, y + 2, tw - 2, th - 2);
      }

      g2d.setComposite(origComposite); //restore composite
    }
}

  @Override
  protected void layoutLabel(
      final int tabPlacement, final FontMetrics metrics, final int tabIdx,
      final String _title, final Icon _icon, final Rectangle tabRect,
      final Rectangle iconRect, final Rectangle textRect, final boolean isSelected)
  {
    super.layoutLabel(tabPlacement, metrics, tabIdx, _title, _icon, tabRect, iconRect, textRect, isSelected);

    // BOTTOM labels move up two pixels after the base layout, so the text follows the tab's upward
    // shift.
    switch (tabPlacement)
    {
      case BOTTOM:
        textRect.y -= 2;
        break;
    }
  }


  @Override
  protected void paintTabText(
      final Graphics g, final int tabPlacement, final Font font, final FontMetrics metrics,
      final int i, final String _title, final Rectangle textRect, final boolean isSelected)
  {
    g.setFont(font);
    // An HTML title is painted by its View, and the colour and mnemonic logic below is skipped for
    // it.
    View v = getHtmlView(i);
    if (v != null) {
      v.paint(g, textRect);
    } else {
      final int mnemIndex = pane.getDisplayedMnemonicIndexAt(i);

      if (pane.isEnabled() && pane.isEnabledAt(i)) {
        if (isSelected)
          g.setColor(getActiveTextColor());

        else {
          final Color color = getOverrideColor();
          g.setColor(color == null ? pane.getForegroundAt(i) : color);
        }

        // Desktop rendering hints are applied only for the drawString call, and the previous hints
        // are put back right after it.
        var hintsCache = RenderingHintsCache.getInstance();
        var g2d = (Graphics2D) g;
        var tHints = hintsCache.getHints(g2d);
        hintsCache.setHints(g2d, hintsCache.getDesktopHints());
        g2d.drawString(_title, textRect.x, textRect.y + metrics.getAscent());
        hintsCache.setHints(g2d, tHints);
      } else {
        // A disabled tab or pane is drawn embossed: first a brighter copy at the text position,
        // then a darker copy one pixel up and left, both with the mnemonic character underlined.
        g.setColor(pane.getForegroundAt(i).brighter());
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, _title,
                                                     mnemIndex,
                                                     textRect.x,
                                                     textRect.y + metrics.getAscent());
        g.setColor(pane.getForegroundAt(i).darker());
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, _title,
                                                     mnemIndex,
                                                     textRect.x - 1,
                                                     textRect.y + metrics.getAscent() - 1);

      }
    }
  }

  /**
   * Each arrow button receives this painter as its owner, so it paints with the same borderColor,
   * arrowColor and highlightColor, and it also receives the pane's current tab placement.
   */
  @Override
  protected ArrowButtonBase createTabElement(int direction) {
    return new ScrollArrowButton(this,direction,pane.getTabPlacement());
  }
}
