/*
 * Implements Printable by handing each requested page to a PageRenderer and drawing a footer
 * beneath it. print counts the pages once with the renderer. It then either paints straight onto
 * the printer graphics or, when caching is on, paints into an off-screen image kept by a
 * PageImageCache and draws that image. Around each paint call, Swing double buffering is switched
 * off and back on when the renderer is a Component. print and release are synchronized, so release
 * cannot clear the renderer while a page is being painted, and after release every print call
 * reports no such page.
 */
package CVS.print;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFamily;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.LifecycleObject;
import CVS.ProductConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.RepaintManager;

/**
 * Paints pages using the relevant renderer.
 */
class PagePrintable
extends
   LifecycleObject
implements
   Printable
{
   /**
    * footer font
    */
   public static final Font footerFont = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 7.0f,
         FontStyle.STYLE_PLAIN);

   /**
    * @param renderer the renderer of the pages
    * @param printTimestamp whether to print the time of printing in the footer
    */
   public PagePrintable(PageRenderer renderer, boolean printTimestamp)
   {
      this.renderer = renderer;
      // -1 marks the page count as not yet computed; print fills it in on its first call and keeps
      // it for every later page.
      this.pageCount = -1;
      this.printTimestamp = printTimestamp;
      // The cache starts disabled, because its flag defaults to false, until setCaching turns it
      // on.
      this.imageCache = new PageImageCache(this);
   }

   /** {@inheritDoc} */
   @Override
   public synchronized void release()
   {
      // A second release returns at once, so the cache is released only once.
      if (isReleased2())
      {
         return;
      }

      this.renderer = null;
      this.imageCache.release();
      super.release();
   }

   /** {@inheritDoc} */
   @Override
   public synchronized int print(Graphics g, PageFormat page, int pageIdx)
   {
      // Once released the renderer is null, so no page can be painted.
      if (isReleased2())
      {
         return Printable.NO_SUCH_PAGE;
      }

      // The imageable size is truncated to whole units, so 467.9 becomes 467; these values size
      // the page and key the cache.
      int pageWidth = (int)page.getImageableWidth();
      int pageHeight = (int)page.getImageableHeight();

      String trace = "From printer\n";
      trace += "Page Width: " + page.getWidth() + "\n";
      trace += "Page Height: " + page.getHeight() + "\n";
      trace += "Page Imageable X: " + page.getImageableX() + "\n";
      trace += "Page Imageable Y: " + page.getImageableY() + "\n";
      trace += "Page Imageable Width: " + page.getImageableWidth() + "\n";
      trace += "Page Imageable Height: " + page.getImageableHeight() + "\n";
      trace += "Orientation: ";
      if (page.getOrientation() == PageFormat.LANDSCAPE)
      {
         trace += "landscape\n";
      }
      else if (page.getOrientation() == PageFormat.PORTRAIT)
      {
         trace += "portrait\n";
      }
      else if (page.getOrientation() == PageFormat.REVERSE_LANDSCAPE)
      {
         trace += "reverse landscape\n";
      }
      else
      {
         trace += "unknown\n";
      }

      LogManager2.getInstance().getDefaultLog().log("events", trace);


      // The count is measured on the first call only, with 3 units of top margin and 10 of footer
      // removed from the height, so 720 gives 707. Later calls reuse it even if the format
      // differs.
      if (this.pageCount < 0)
      {
         int topMargin = 3;
         int bottomMargin = 10;
         this.pageCount = this.renderer.countPages(g, pageWidth, pageHeight - topMargin - bottomMargin);
      }
      // The printing system keeps asking for higher indexes until NO_SUCH_PAGE, which ends the
      // job.
      if (pageIdx >= this.pageCount)
      {
         return Printable.NO_SUCH_PAGE;
      }

      // Moving the origin to the imageable corner lets the renderer and the footer draw from 0,0.
      // The offset is rounded here, while the size above is truncated.
      int imageableX = (int)Math.round(page.getImageableX());
      int imageableY = (int)Math.round(page.getImageableY());

      Graphics2D g2d = (Graphics2D)g;
      g2d.translate(imageableX, imageableY);

      if (this.imageCache.isEnabled())
      {
         // The cache holds a single page, so a hit needs the same index, width and height.
         // Printable may be called more than once for the same page, and those repeat calls reuse
         // the image.
         BufferedImage cached = this.imageCache.lookup(pageIdx, pageWidth, pageHeight);
         if (cached == null)
         {
            int topMargin = 3;
            int bottomMargin = 10;

            // The image is compatible with the printer device and is 13 units shorter than the
            // page, which leaves the footer zone free. It is cleared to white before painting.
            BufferedImage img = g2d.getDeviceConfiguration().createCompatibleImage(pageWidth, pageHeight - topMargin - bottomMargin);
            Graphics2D g2dimg = (Graphics2D)img.getGraphics();
            g2dimg.setBackground(Color.WHITE);
            g2dimg.clearRect(0, 0, img.getWidth(), img.getHeight());
            disableDoubleBuffering(this.renderer);
            try
            {
               // A failure while painting is reported rather than thrown, and the partly painted
               // image is still stored and drawn.
               this.renderer.paintPage(g2dimg, img.getWidth(), img.getHeight(), pageIdx);
            }
            catch (Throwable t)
            {
               ErrorReporter.report(t, this.renderer.getClass(), "printing");
            }
            enableDoubleBuffering(this.renderer);
            this.imageCache.store(pageIdx, pageWidth, pageHeight, img);
            cached = img;
         }
         g2d.drawImage(cached, null, 0, 0);
      }
      else
      {
         // Without caching, the renderer paints straight onto the printer graphics with the same
         // reduced height. The finally block restores double buffering even when painting throws,
         // and the exception then leaves print.
         disableDoubleBuffering(this.renderer);
         try
         {
            this.renderer.paintPage(g2d, pageWidth, pageHeight - 3 - 10, pageIdx);
         }
         finally
         {
            enableDoubleBuffering(this.renderer);
         }
      }

      // The footer takes the last 10 units: a rule at its top, then the product name and version
      // on the left and the page number on the right. Each text's baseline sits one ascent below
      // the rule.
      int zoneTop = pageHeight - 10;
      g2d.setColor(Color.BLACK);
      g2d.setFont(footerFont);
      g2d.drawLine(0, zoneTop, pageWidth, zoneTop);
      FontMetrics metrics = g2d.getFontMetrics();
      int lineHeight = metrics.getAscent();
      int yOffset = zoneTop + lineHeight;
      String productString = ProductConfig.getDisplayNameWithVersion();
      g2d.drawString(productString, 0, yOffset);
      if (this.printTimestamp)
      {
         // The timestamp follows the product name after a 5-unit gap.
         int xOffset = metrics.stringWidth(productString) + 5;
         DateTime now = new DateTime();
         String timestampString = "/ printed on: " + now.toString();
         g.drawString(timestampString, xOffset, zoneTop + metrics.getAscent());
      }
      String pageString = "page " + (pageIdx + 1) + " of " + this.pageCount;
      // Right alignment subtracts the text width from the page width, so a width of 500 and a text
      // width of 40 place the text at 460.
      g2d.drawString(pageString, pageWidth - metrics.stringWidth(pageString), zoneTop + metrics
         .getAscent());
      int result = Printable.PAGE_EXISTS;
      return result;
   }

   private void disableDoubleBuffering(PageRenderer _renderer)
   {
      try
      {
         // A renderer that is not a Component makes this cast throw; the exception is caught, so
         // the call does nothing.
         Component c = (Component)_renderer;
         disableDoubleBuffering(c);
      }
      catch (Exception ex)
      {
         // the renderer is not a component
      }
   }

   private void disableDoubleBuffering(Component c)
   {
      try
      {
         // Switches off double buffering on the RepaintManager serving this component, so Swing
         // painting goes straight to the given graphics. The setting belongs to the manager, so it
         // holds for every component that manager serves.
         RepaintManager currentManager = RepaintManager.currentManager(c);
         // now safe to disable double buffering
         currentManager.setDoubleBufferingEnabled(false);
      }
      catch (Exception ex)
      {
         // ignored
      }
   }

   private void enableDoubleBuffering(PageRenderer _renderer)
   {
      try
      {
         Component c = (Component)_renderer;
         enableDoubleBuffering(c);
      }
      catch (Exception ex)
      {
         // the renderer is not a component
      }
   }

   private void enableDoubleBuffering(Component c)
   {
      try
      {
         // Always sets double buffering back on, whatever state it had before the disable call.
         RepaintManager currentManager = RepaintManager.currentManager(c);
         // re-enable double buffering
         currentManager.setDoubleBufferingEnabled(true);
      }
      catch (Exception ex)
      {
         // ignored
      }
   }

   /**
    * @param _caching whether rendered pages are cached as images
    */
   public void setCaching(boolean _caching)
   {
      // Only the cache's flag changes; a stored image is kept and is used again if caching returns
      // for the same page and size.
      this.imageCache.setEnabled(_caching);
   }


   private PageRenderer renderer;
   private int pageCount;
   private boolean printTimestamp;

   private PageImageCache imageCache;
}
