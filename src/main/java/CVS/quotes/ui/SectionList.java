/*
 * Stacks Section blocks vertically and forwards layout, styling, painting and hit tests to them in
 * list order. addSection puts each new section below the ones already present and strips the
 * subtitle row from every section after the first, so only the top section keeps column headings.
 * Bounds are in layout units. setFontSize pushes the row height to all sections and recomputes the
 * scaled bounds, which paint uses for clipping and syncHorizontal copies into each section.
 * release releases every section and drops the list.
 */
package CVS.quotes.ui;

import CVS.quotes.QuoteModel;
import CVS.test.InstanceMonitor;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class SectionList extends LifecycleObject
{
   /**
    * Sections in top-to-bottom order; growHeight extends the last one.
    */
   private ObjectList      sections;

   /**
    * Holds the row height last given to setFontSize, which paint(Graphics) passes on.
    */
   private int             fontSize;
   private Rectangle       bounds;

   private Rectangle       scaledBounds;
   private TextMetrics     metrics;
   /**
    * Colour of the outline drawn by paint(Graphics); setBackground also passes it to every
    * section.
    */
   private Color           background;

   public SectionList ( TextMetrics metrics )
   {
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
      this.metrics = metrics;
      sections = new ObjectList();

      bounds = new Rectangle();
      scaledBounds = new Rectangle();
      background = Color.LIGHT_GRAY;
   }

   @Override
   public void release ()
   {
      // Returns early when already released, so sections are released once.
      if (isReleased2()) return;

      super.release();

      for (int i = 0; i < sections.size(); i++)
         ( (Section) sections.get(i) ).release();

      sections.clear();

      // Calls that iterate sections fail after this; hasMonthlyRow checks for null.
      sections = null;

      metrics = null;
   }
   @Override
   protected void finalize() throws Throwable
   {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   /**
    * The new section keeps its own x and is moved down by the summed heights of the existing
    * sections; for example, heights 4 and 3 shift it by 7. Its subtitle is removed after
    * placement, and the list height grows by the section's height after that removal.
    */
   void addSection ( Section section )
   {
      Rectangle bounds = section.getBounds();

      for (int i = 0; i < sections.size(); i++)
         bounds.y += ( (Section) sections.get(i) ).getBounds().height;

      section.applyBounds(bounds);

      if (sections.size() > 0) section.removeSubtitle();

      sections.add(section);

      // The width follows the latest section.
      this.bounds.width = section.getBounds().width;
      this.bounds.height += section.getBounds().height;
   }

   /**
    * Paints with clipping at the origin using the stored fontSize, then outlines the scaled area
    * in the background colour, inset one pixel on each horizontal side.
    */
   public void paint ( Graphics g )
   {
      paint(g, 0, 0, true, fontSize, false);

      g.setColor(background);
      g.drawRect(scaledBounds.x + 1, scaledBounds.y, scaledBounds.width - 2,
                 scaledBounds.height);
   }

   public void paint ( Graphics g,
                       int ox,
                       int oy,
                       boolean cliped,
                       int fontSize,
                       boolean paintDetail )
   {
      Rectangle clip = g.getClipBounds();

      for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);

         if (cliped)
         {
            // Tests the section's scaled bounds, which change only through setFontSize or
            // syncHorizontal.
            if (sec.getScaledBounds().intersects(clip)) sec.paint(g,
                                                                          ox,
                                                                          oy,
                                                                          true,
                                                                          fontSize,
                                                                          paintDetail);
         }
         else
            sec.paint(g, ox, oy, false, fontSize, paintDetail);
      }
   }

   /**
    * Shifts each section by the change in y and gives it the new x. This happens before
    * this.bounds is overwritten, because the delta needs the old y.
    */
   public void setBounds ( Rectangle newBounds )
   {
      for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);
         Rectangle bounds = sec.getBounds();
         bounds.x = newBounds.x;
         bounds.y += newBounds.y - this.bounds.y;

         sec.applyBounds(bounds);
      }

      bounds.setBounds(newBounds);
   }

   public Rectangle getBounds ()
   {
      return new Rectangle(bounds);
   }

   public Rectangle getScaledBounds ()
   {
      return scaledBounds;
   }

   void applyStyle ( BoundsListener listener )
   {
      for (int i = 0; i < sections.size(); i++)
         ( (Section) sections.get(i) ).applyFont(listener);
   }

   ObjectList getSections ()
   {
      return sections;
   }

   /**
    * Adds a detail row to the last section and grows the list height by one unit, while the
    * section grows by the detail row's own height.
    */
   void growHeight ()
   {
      ( (Section) sections.last() ).addDetailRow();

      bounds.height++;
   }

   /**
    * After each section rescales, the list's scaled bounds become bounds times the metrics width
    * and height, as in Section.setRowHeight.
    */
   void setFontSize ( int rowHeight )
   {
      fontSize = rowHeight;

      for (int i = 0; i < sections.size(); i++)
         ( (Section) sections.get(i) ).setRowHeight(rowHeight);

      scaledBounds.setBounds(bounds.x * metrics.getWidth(), bounds.y
                                                            * metrics.getHeight(),
                             bounds.width * metrics.getWidth(), bounds.height
                                                                * metrics.getHeight());
   }

   public boolean hasMonthlyRow ()
   {
      if (sections != null) for (Section section : (Iterable<Section>) sections)
         if (section.hasMonthlyRow()) return true;

      return false;
   }

   /**
    * Writes the list's scaled x and width into each section's live scaled bounds before that
    * section copies them onto its rows.
    */
   void syncHorizontal ( boolean sync,
                         int seriesSpace,
                         int subSeriesSpace )
   {
      if (sync) for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);
         sec.getScaledBounds().x = getScaledBounds().x;
         sec.getScaledBounds().width = getScaledBounds().width;

         sec.syncHorizontal(sync, seriesSpace, subSeriesSpace);
      }
   }

   protected void applyPreferences ( ModuleConfig config )
   {
      for (int i = 0; i < sections.size(); i++)
         ( (Section) sections.get(i) ).applyPreferences(config);
   }

   public void applyResources ( PropertyContainer pp )
   {
      for (int i = 0; i < sections.size(); i++)
         ( (Section) sections.get(i) ).applyResources(pp);
   }

   /**
    * @return true if the point is inside the bounds
    */
   public boolean contains ( int x,
                             int y )
   {
      return bounds.contains(x, y);
   }

   /**
    * Picks the first section whose bounds hold the point and asks only that one; the result is
    * null if it has no row there.
    */
   public Contract getItemAt ( int x,
                                   int y )
   {
      for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);

         if (sec.contains(x, y)) return sec.getItemAt(x, y);
      }

      return null;
   }

   /**
    * Same section search as getItemAt.
    */
   public QuoteModel getDataAt ( int x,
                                int y )
   {
      for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);

         if (sec.contains(x, y)) return sec.getDataAt(x, y);
      }

      return null;
   }

   /**
    * Same section search as getItemAt.
    */
   public QuotePagesInfo getValueAt ( int x,
                                       int y )
   {
      for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);

         if (sec.contains(x, y)) return sec.getValueAt(x, y);
      }

      return null;
   }

   /**
    * The += narrows each section's long total to int, so a sum beyond the int range wraps.
    */
   public int getTotalVolume ()
   {
      int tot = 0;

      for (int i = 0; i < sections.size(); i++)
      {
         Section sec = (Section) sections.get(i);
         tot += sec.getTotalVolume();
      }

      return tot;
   }

   void setBackground ( Color background )
   {
      this.background = background;
      for (int i = 0; i < sections.size(); i++)
         ( (Section) sections.get(i) ).setColor(background);
   }
}
