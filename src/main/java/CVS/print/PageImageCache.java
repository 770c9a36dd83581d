package CVS.print;

import CVS.LifecycleObject;

import java.awt.image.BufferedImage;
import java.util.Objects;

/**
 * Caches the image of the last rendered page.
 */
class PageImageCache
extends
   LifecycleObject
{

   /**
    * @param _pagePrintable the printable using this cache
    */
   public PageImageCache(PagePrintable _pagePrintable)
   {
      // The printable is only checked for null; it is not kept.
      Objects.requireNonNull(_pagePrintable);
      this.cachedPage = 0;
      this.cachedWidth = 0;
      this.cachedHeight = 0;
      this.cachedImage = null;
   }

   /** {@inheritDoc} */
   @Override
   public void release()
   {
      if (isReleased2())
      {
         return;
      }

      // Dropping the image makes every later lookup miss.
      this.cachedImage = null;
      super.release();
   }

   /**
    * Stores the image of a page.
    *
    * @param _pageNo the page index
    * @param _width the page width
    * @param _height the page height
    * @param _image the rendered image
    */
   public void store(int _pageNo, int _width, int _height, BufferedImage _image)
   {
      // Only one page is held; storing another replaces it.
      this.cachedPage = _pageNo;
      this.cachedWidth = _width;
      this.cachedHeight = _height;
      this.cachedImage = _image;
   }

   /**
    * Looks up the image of a page.
    *
    * @param pageNo the page index
    * @param width the page width
    * @param height the page height
    * @return image, or null if not cached
    */
   public BufferedImage lookup(int pageNo, int width, int height)
   {
      BufferedImage result = null;
      // A hit needs the same page and the same size. Before the first store the size is 0 x 0, and
      // a stored null image also counts as a miss.
      if (this.cachedPage == pageNo && this.cachedWidth == width && this.cachedHeight == height)
      {
         result = this.cachedImage;
      }
      return result;
   }

   /**
    * @param _enabled whether the cache is used
    */
   public void setEnabled(boolean _enabled)
   {
      this.enabled = _enabled;
   }

   /**
    * @return enabled
    */
   public boolean isEnabled()
   {
      return this.enabled;
   }

   /**
    * Caching stays off until setEnabled(true).
    */
   private boolean enabled;
   private int cachedPage = 0;
   private int cachedWidth = 0;
   private int cachedHeight = 0;
   private BufferedImage cachedImage = null;
}
