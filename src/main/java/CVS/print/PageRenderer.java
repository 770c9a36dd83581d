package CVS.print;

import java.awt.Graphics;

/**
 * Renders a page, as for printing
 */
public interface PageRenderer
{
   /**
    * Figures out how many pages are required.
    * @param g the graphics to measure with
    * @param pageWidth the page width
    * @param pageHeight the page height
    * @return how many pages are required
    */
   int countPages(Graphics g, int pageWidth, int pageHeight);

   /**
    * paints a page
    * @param g the graphics to paint on
    * @param pageWidth the page width
    * @param pageHeight the page height
    * @param pageIdx the index of the page
    */
   void paintPage(Graphics g, int pageWidth, int pageHeight, int pageIdx);

}
