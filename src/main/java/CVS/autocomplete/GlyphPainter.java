/*
 * Static drawing helpers that paint brackets, boxes, large operator shapes and small operator
 * symbols inside a given rectangle. Most helpers cast the Graphics to Graphics2D, save its stroke,
 * set a round-capped stroke, draw, and put the old stroke back, so callers keep their own stroke.
 * drawSymbol picks one private painter per MathSymbol, and those painters size their strokes from
 * the box and, for some symbols, from the current font size of the Graphics. Sizes are halved with
 * right shifts, which round down for non-negative values.
 */
package CVS.autocomplete;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Utility class for drawing math operators.
 */
class GlyphPainter {
  /**
   * Fills the given rectangle, restoring the previous clip afterwards.
   */
    public static void fillClipped(
        Graphics g,
        Rectangle rect,
        int padding) {
          // The current clip is saved first so that it can be restored after the fill has been
          // limited to the rectangle; if no clip was set, the saved value is null and restoring it
          // clears the clip again.
          Rectangle clip = g.getClipBounds();
          g.setClip(rect.x, rect.y, rect.width, rect.height);
          g.fillRect(rect.x, rect.y,
              rect.width, rect.height);
          g.setClip(clip);
    }
    
  /**
   * Draws a little bit of top bar and bottom bar to form square
   * corners around a box.
   */
    public static void drawCorners(
        Graphics g,
        int x, int y,
        int w, int h) {
          // Left side
          g.drawLine(x, y,
          x+5, y);
          // The left edge runs the full height, and 5-pixel stubs at the top and bottom turn
          // inward.
          g.drawLine(x, y,
          x, y+h);
          g.drawLine(x, y+h,
          x+5, y+h);
          
          // Right side
          g.drawLine(x+w, y,
            x+w-5, y);
            // This mirrors the left side: the edge sits at x+w and the stubs reach 5 pixels to the
            // left.
            g.drawLine(x+w, y,
            x+w, y+h);
            g.drawLine(x+w, y+h,
            x+w-5, y+h);
    }
    
  /**
   * Draws an opening and closing brace.
   */
    public static void drawBracePair(
        Graphics g,
        int x, int y,
        int w, int h) {
          // Draw a pair of braces to surround the box
          int curveSize = h >> 3;
          // The curve radius is one eighth of the height, with a floor of 5: h=64 gives 8, and
          // h=24 gives 3, which is raised to 5.
          if (curveSize < 5) curveSize = 5;
          // Left brace, then right brace:
          GlyphPainter.drawLeftBracket(
            g, x, y, curveSize, h
          );
          // Passing x+w-curveSize puts the right bracket's vertical stroke exactly at x+w, because
          // drawRightBracket draws that stroke at its x plus curveSize.
          GlyphPainter.drawRightBracket(
            g, x+w-curveSize,
            y, curveSize, h
          );
    }
    
    /**
     * Draws a left bracket (an opening brace.)
     */
    public static void drawLeftBracket(
        Graphics g,
        int x, int y,
        int curveSize, int h) {
          // The Graphics must be a Graphics2D; otherwise the cast throws.
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(
            1, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL
          ));
          // Both arcs use a 2*curveSize square at the left edge: the first sweeps from the left
          // point to the top point (top-left quarter), the second from the left point to the
          // bottom point (bottom-left quarter), and the line joins their ends at x. The bracket is
          // curveSize wide.
          g.drawArc(x, y,
            curveSize << 1, curveSize << 1,
            180, -90);
          g.drawArc(x, y + h - (curveSize << 1),
            curveSize << 1, curveSize << 1,
            180, 90);
          g.drawLine(x, y+curveSize,
            x, y+h-curveSize);
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draws a right bracket (a closing brace.)
     */
    public static void drawRightBracket(
        Graphics g,
        int x, int y,
        int curveSize, int h) {
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(
            1, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL
          ));
          // The arc squares start at x-curveSize, so the top-right and bottom-right quarters curve
          // from x out to the vertical stroke at x+curveSize.
          g.drawArc(x-curveSize, y,
            curveSize<<1, curveSize << 1,
            0, 90);
          g.drawArc(x-curveSize, y + h - (curveSize << 1),
            curveSize << 1, curveSize << 1,
            0, -90);
          g.drawLine(x+curveSize, y+curveSize,
            x+curveSize, y+h-curveSize);
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draws a dashed rectangle.
     */
    public static void drawDashedBox(
        Graphics g,
        int x, int y,
        int w, int h) {
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          // The stroke is 4 pixels on and 2 off, with a dash phase of 0, so the dashes begin at
          // the rectangle's corner.
          int gapSize = 2;
          int dashSize = 4;
          int lineWidth = 1;
          float dashPattern[] = {
            (float) dashSize,
            (float) gapSize
          };
          g2.setStroke(new BasicStroke(
            lineWidth, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL, lineWidth, dashPattern, 0
          ));
          // By Graphics rules, drawRect outlines a box whose edges lie at x, x+w, y and y+h.
          g.drawRect(x, y, w, h);
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draws an opening curly brace.
     */
    public static void drawParentheses(
        Graphics g,
        int x, int y,
        int w, int h) {
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(
            1, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL
          ));
          // Draws an opening curly brace across the width w, using arcs of diameter w: hooks at
          // x+w at the top and bottom, a spine at x+w/2, and a point at x at mid-height. With w=8
          // and h=40, the spine runs from y+4 to y+16 and from y+24 to y+36, and the point is at
          // (x, y+20).
          g2.drawArc(x + (w >> 1), y, w, w,
            90, 90);
          g2.drawLine(x + (w >> 1), y + (w >> 1),
            x + (w >> 1), y + (h >> 1) - (w >> 1));
          g2.drawArc(x - (w >> 1), y + (h >> 1) - w, w, w,
            0, -90);
          g2.drawArc(x - (w >> 1), y + (h >> 1), w, w,
            0, 90);
          g2.drawLine(x + (w >> 1), y + h - (w >> 1),
            x + (w >> 1), y + (h >> 1) + (w >> 1));
          g2.drawArc(x + (w >> 1), y + h - w, w, w,
            180, 90);
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draws a filled summation sign.
     */
    public static void drawFilledShape(
        Graphics g,
        int x, int y,
        int w, int h) {
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(
            2, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL
          ));
          // The path traces a filled sigma-like outline with thick = h/4; for h=40 it runs along
          // the top to x+w-2.5, hooks down to y+10, returns left at y+1.25, goes in to the center
          // point (x+w/2, y+20), and mirrors this along the bottom. It closes through (x+w/2-3.33,
          // y+20), which gives the chevron its width.
          float thick = h / 4.0f;
          GeneralPath path =
            new GeneralPath();
          // Top bar:
          path.moveTo(x, y);
          path.lineTo(x + w - thick / 4.0f,
            y);
          // Right end:
          // Outer arc:
          path.lineTo(x + w, y + thick);
          path.curveTo(
            x+w-thick/2.0f, y+thick/4.0f,
            x+w-thick/2.0f, y+thick/4.0f,
            x+w-thick*2.0f, y+thick/8.0f
          );
          // Middle bar:
          path.lineTo(x + thick / 2.0f,
            y + thick / 8.0f);
          // Middle point:
          path.lineTo(x + (w >> 1),
            y + (h >> 1));
          path.lineTo(x + thick / 2.0f,
            y + h - thick / 8.0f);
          // Middle bar:
          path.lineTo(x + w - thick*2.0f,
            y + h - thick / 8.0f);
          // Outer arc:
          path.curveTo(
            x+w-thick/2.0f, y+h-thick/4.0f,
            x+w-thick/2.0f, y+h-thick/4.0f,
            x+w, y+h-thick
          );
          path.lineTo(x + w - thick / 4.0f,
            y+h);
          // Bottom bar:
          path.lineTo(x, y+h);
          // Back to the middle point:
          path.lineTo(x + (w >> 1) - (thick / 3.0f),
            y + (h >> 1));
          path.closePath();
          g2.fill(path);
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draws a filled product sign.
     */
    public static void drawOutlineShape(
        Graphics g,
        int x, int y,
        int w, int h) {
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(
            2, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL
          ));
          // The legs lie between x+thick/2 and x+thick2-thick/2 on the left, and mirrored on the
          // right, so each is 0.3*thick wide. For h=50 (thick=10, thick2=13), the right leg lies
          // between x+w-8 and x+w-5, the top bar's underside is at y+3.33, and each foot flares
          // out across 13 pixels at the bottom.
          float thick = h / 5.0f;
          float thick2 = thick*1.3f;
          GeneralPath path =
            new GeneralPath();
          // Top bar:
          path.moveTo(x, y);
          path.lineTo(x + w, y);
          path.curveTo(
            x+w, y+thick/4.0f,
            x+w-thick/2.0f, y+0*thick,
            x+w-thick/2.0f, y+thick
          );
          // Right bar:
          path.lineTo(x+w-thick/2.0f,
            y+h-thick);
          path.curveTo(
            x+w-thick/2.0f, y+h-0*thick,
            x+w, y+h-thick/4.0f,
            x+w, y+h
          );
          // Bottom bar:
          path.lineTo(x + w - thick2,
            y + h);
          path.curveTo(
            x + w - thick2, y+h-thick/4.0f,
            x + w - (thick2 - thick/2.0f),
             y+h-0*thick,
            x + w - (thick2 - thick/2.0f),
            y + h - thick
          );
          // Inner side of right bar:
          path.lineTo(x + w - (thick2 - thick/2.0f),
            y + thick);
          path.curveTo(
            x + w - (thick2 - thick/2.0f),
            y + thick/2.0f,
            x + w - (thick2 - thick/2.0f),
            y + thick/2.0f,
            x + w - thick2,
            y + thick/3.0f
          );
          path.lineTo(x + thick2,
            y + thick/3.0f);
          path.curveTo(
            x + thick2-thick/2.0f, y+thick/2.0f,
            x + thick2-thick/2.0f, y+thick/2.0f,
            x + thick2-thick/2.0f,
            y + thick
          );
          // Inner side of left bar:
          path.lineTo(x + thick2-thick/2.0f,
            y + h - thick);
          path.curveTo(
            x + thick2-thick/2.0f, y+h-0*thick,
            x + thick2, y+h-thick/4.0f,
            x + thick2, y + h
          );
          // Bottom bar:
          path.lineTo(x, y + h);
          // Left bar:
          path.curveTo(
            x, y+h-thick/4.0f,
            x+thick/2.0f, y+h-0*thick,
            x+thick/2.0f, y+h-thick
          );
          path.lineTo(x+thick/2.0f, y+thick);
          path.curveTo(
            x+thick/2.0f, y+0*thick,
            x, y+thick/4.0f,
            x, y
          );
          path.closePath();
          g2.fill(path);
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draws a square root sign.
     */
    public static void drawAngleMark(
        Graphics g,
        int x, int y,
        int w, int h) {
          // Three strokes form the sign: a short diagonal from mid-height on the left down to the
          // stem's foot at x+6, the stem rising to y+pad, and the top bar running from the stem to
          // x+w.
          int padding = 2;
          int pad = 0;
          Graphics2D g2 = (Graphics2D)g;
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(
            1, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_BEVEL
          ));
          int stemOffset = 4;
          g.drawLine(
            x + padding, y + (h >> 1),
            x + stemOffset + padding, y + h
          );
          g.drawLine(
            x + stemOffset + padding, y + pad,
            x + stemOffset + padding, y + h
          );
          g.drawLine(
            x + stemOffset + padding, y + pad,
            x + w, y + pad
          );
          g2.setStroke(oldStroke);
    }
    
    /**
     * Draw a symbol chosen from a set.
     */
    public static void drawSymbol(
        MathSymbol symbol,
        Graphics g,
        int x,
        int y,
        int width,
        int height
    ) {
      // The tests are separate ifs that compare identity; a symbol with no matching test draws
      // nothing.
      if(symbol==MathSymbol.PLUS)
      {
        drawPlus(g, x, y, width, height);
      }
      if(symbol==MathSymbol.MINUS)
      {
        drawMinus(g, x, y, width, height);
      }
      if(symbol==MathSymbol.MULT)
      {
        drawMult(g, x, y, width, height);
      }
      if(symbol==MathSymbol.DIV)
      {
        drawDiv(g, x, y, width, height);
      }
      if(symbol==MathSymbol.LESS)
      {
        drawLess(g, x, y, width, height);
      }
      if(symbol==MathSymbol.MORE)
      {
        drawMore(g, x, y, width, height);
      }
      if(symbol==MathSymbol.ATMOST)
      {
        drawAtMost(g, x, y, width, height);
      }
      if(symbol==MathSymbol.ATLEAST)
      {
        drawAtLeast(g, x, y, width, height);
      }
      if(symbol==MathSymbol.SAME)
      {
        drawSame(g, x, y, width, height);
      }
      if(symbol==MathSymbol.DIFFERENT)
      {
        drawDifferent(g, x, y, width, height);
      }
      if(symbol==MathSymbol.NOT)
      {
        drawNot(g, x, y, width, height);
      }
      if(symbol==MathSymbol.AND)
      {
        drawAnd(g, x, y, width, height);
      }
      if(symbol==MathSymbol.OR)
      {
        drawOr(g, x, y, width, height);
      }
      if(symbol==MathSymbol.MOD)
      {
        drawMod(g, x, y, width, height);
      }
      if(symbol==MathSymbol.ASSERT)
      {
        drawAssert(g, x, y, width, height);
      }
      if(symbol==MathSymbol.PI)
      {
        drawPi(g, x, y, width, height);
      }
    }
    
    /**
     * Draw a plus sign (+).
     */
    private static void drawPlus(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // A 2-pixel margin insets both strokes, which cross at (width/2, height/2).
      int margin = 2;
      g.drawLine(
        x + margin,
        y + (height >> 1),
        x + width - margin,
        y + (height >> 1)
      );
      g.drawLine(
        x + (width >> 1),
        y + margin,
        x + (width >> 1),
        y + height - margin
      );
    }
    
    /**
     * Draw a minus sign (-)
     */
    private static void drawMinus(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      int margin = 2;
      g.drawLine(
        x + margin,
        y + (height >> 1),
        x + width - margin,
        y + (height >> 1)
      );
    }
    
    /**
     * Draw a multiplication dot.
     */
    private static void drawMult(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // The dot size grows with the font: size 12 gives round(1.2)+2 = 3 pixels, and size 24 gives
      // 4. The oval's corner sits one pixel up and left of the box center.
      int adjustedSize =
        Math.round(
          g.getFont().getSize()/10.0f) + 2;
      g.fillOval(
        x + (width >> 1) - 1,
        y + (height >> 1) - 1,
        adjustedSize,
        adjustedSize
      );
    }
    
    /**
     * Draw a divide slash sign (/)
     */
    private static void drawDiv(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // The slash runs from the bottom-left to the top-right, inset 2 pixels.
      int margin = 2;
      g.drawLine(
        x + margin,
        y + height - margin,
        x + width - margin,
        y + margin
      );
    }
    
    /**
     * Draw a less-than sign (<)
     */
    private static void drawLess(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      int margin = 2;
      // Both strokes start at the left mid-point and open to the right corners.
      g.drawLine(
        x + margin,
        y + (height >> 1),
        x + width - margin,
        y + margin
      );
      g.drawLine(
        x + margin,
        y + (height >> 1),
        x + width - margin,
        y + height - margin
      );
    }
    
    /**
     * Draw a greater-than sign (>)
     */
    private static void drawMore(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      int margin = 2;
      // Both strokes start at the left corners and meet at the right mid-point.
      g.drawLine(
        x + margin,
        y + margin,
        x + width - margin,
        y + (height >> 1)
      );
      g.drawLine(
        x + margin,
        y + height - margin,
        x + width - margin,
        y + (height >> 1)
      );
    }
    
    /**
     * Draw an at-most symbol (<=)
     */
    private static void drawAtMost(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // The underline drops with larger fonts: size 12 gives max(0, 1-1) = 0 and size 24 gives 1.
      // The angle is raised one pixel, and the bar sits at y+height+heightAdj-1, which can fall
      // below the box.
      int heightAdj = Math.max(0,
        Math.round(
          g.getFont().getSize()/10.0f) - 1);
      int margin = 2;
      g.drawLine(
        x + margin,
        y + (height >> 1) - 1,
        x + width - margin,
        y + margin - 1
      );
      g.drawLine(
        x + margin,
        y + (height >> 1) - 1,
        x + width - margin,
        y + height - margin - 1
      );
      g.drawLine(
        x + margin,
        y + height + heightAdj - 1,
        x + width - margin,
        y + height + heightAdj - 1
      );
    }
    
    /**
     * Draw an at-least symbol (>=)
     */
    private static void drawAtLeast(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      int heightAdj = Math.max(0,
        Math.round(
          g.getFont().getSize()/10.0f) - 1);
      int margin = 2;
      // This is the at-most layout with the angle flipped, so the point faces right.
      g.drawLine(
        x + margin,
        y + margin - 1,
        x + width - margin,
        y + (height >> 1) - 1
      );
      g.drawLine(
        x + margin,
        y + height - margin - 1,
        x + width - margin,
        y + (height >> 1) - 1
      );
      g.drawLine(
        x + margin,
        y + height + heightAdj - 1,
        x + width - margin,
        y + height + heightAdj - 1
      );
    }
    
    /**
     * Draw a same-value-as symbol (=)
     */
    private static void drawSame(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // yOffset serves both as the side inset and as the spacing between the two bars; size 12
      // gives max(2, round(2.4)) = 2. With height 16 and yOffset 4, the bars sit at y+6 and y+10,
      // centered as a pair.
      int yOffset = Math.max(2,
        Math.round(g.getFont().getSize()/5.0f));
      g.drawLine(
        x + yOffset,
        y + ((height - yOffset) >> 1),
        x + width - yOffset,
        y + ((height - yOffset) >> 1)
      );
      g.drawLine(
        x + yOffset,
        y + ((height - yOffset) >> 1)
          + yOffset,
        x + width - yOffset,
        y + ((height - yOffset) >> 1)
          + yOffset
      );
    }
    
    /**
     * Draw a not-same-value-as symbol (=/=)
     */
    private static void drawDifferent(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // The equals bars are drawn first, and then a full slash is drawn across them.
      drawSame(g, x, y, width, height);
      int margin = 2;
      g.drawLine(
        x + margin,
        y + height - margin,
        x + width - margin,
        y + margin
      );
    }
    
    /**
     * Draw a NOT logic symbol (|-)
     */
    private static void drawNot(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // The vertical stroke sits 2 pixels right of center, and the top stub reaches 4 pixels to
      // the left of it.
      int margin = 2;
      g.drawLine(
        x + (width >> 1) + 2,
        y + margin,
        x + (width >> 1) + 2,
        y + height - margin
      );
      g.drawLine(
        x + (width >> 1) - 2,
        y + margin,
        x + (width >> 1) + 2,
        y + margin
      );
    }
    
    /**
     * Draw an AND logic symbol (/\)
     */
    private static void drawAnd(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // Both strokes come down from the top center to the bottom corners.
      int margin = 2;
      g.drawLine(
        x + (width >> 1),
        y + margin,
        x + margin,
        y + height - margin
      );
      g.drawLine(
        x + (width >> 1),
        y + margin,
        x + width - margin,
        y + height - margin
      );
    }
    
    /**
     * Draw an OR logic symbol (\/)
     */
    private static void drawOr(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // Both strokes come from the top corners and meet at the bottom center.
      int margin = 2;
      g.drawLine(
        x + margin,
        y + margin,
        x + (width >> 1),
        y + height - margin
      );
      g.drawLine(
        x + width - margin,
        y + margin,
        x + (width >> 1),
        y + height - margin
      );
    }
    
    /**
     * Draw a modulo symbol (%)
     */
    private static void drawMod(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      int margin = 2;
      // The circle size is at least 2 (size 12 gives round(1.2)+1 = 2). The circles sit near the
      // upper-left and lower-right quarter points, on either side of the 2-pixel-inset slash.
      int adjustedSize = Math.max(2,
        Math.round(
          g.getFont().getSize()/10.0f) + 1);
      g.drawOval(
        x + (width >> 2) - adjustedSize/2,
        y + (height >> 2),
        adjustedSize,
        adjustedSize
      );
      g.drawLine(
        x + margin,
        y + height - margin,
        x + width - margin,
        y + margin
      );
      g.drawOval(
        x + width - (width >> 2)
          - adjustedSize/2,
        y + height - (height >> 2) - 1,
        adjustedSize,
        adjustedSize
      );
    }
    
    /**
     * Draw a logic assertion symbol (||-)
     */
    private static void drawAssert(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // Two horizontal bars are drawn with the same yOffset rule and the same centering as
      // drawSame.
      int yOffset = Math.max(2,
        Math.round(g.getFont().getSize()/5.0f));
      g.drawLine(
        x + yOffset,
        y + ((height - yOffset) >> 1),
        x + width - yOffset,
        y + ((height - yOffset) >> 1)
      );
      g.drawLine(
        x + yOffset,
        y + ((height - yOffset) >> 1)
          + yOffset,
        x + width - yOffset,
        y + ((height - yOffset) >> 1)
          + yOffset
      );
    }
    
    /**
     * Draw a Pi symbol.
     */
    private static void drawPi(
      Graphics g,
      int x,
      int y,
      int width,
      int height
    ) {
      // Integer division sets the proportions. With width 12 and height 15, the left leg slants
      // from x+4 to x+3, the top bar spans x+4 to x+10 at y+1, the right leg drops at x+7 to y+11,
      // and the arcs curl the leg ends.
      int margin = 2;
      int widthAdj = 1;
      // draw pi: left arc
      g.drawArc(
        x,
        y + widthAdj,
        width / 2,
        height / 2,
        180,
        -90
      );
      // draw pi: angle line
      g.drawLine(
        x + (width / 3),
        y + widthAdj,
        x + (width / 3) - widthAdj,
        y + height - widthAdj
      );
      // draw pi: top
      g.drawLine(
        x + (width / 2) - margin,
        y + widthAdj,
        x + width - margin,
        y + widthAdj
      );
      // draw pi: right angle line
      g.drawLine(
        x + (2*(width / 3)) - widthAdj,
        y + widthAdj,
        x + (2*(width / 3)) - widthAdj,
        y + (4*(height / 5) - widthAdj)
      );
      // draw pi: right arc
      g.drawArc(
        x + (2*(width / 3)) - widthAdj,
        y + (2*(height / 3)) - margin,
        width / 2 - margin,
        height / 2,
        180,
        90
      );
    }
}
