/*
 * Lays out and paints one block of a quote grid: a title row, an optional subtitle row of date
 * columns, one QuoteRow per contract name, appended detail rows and, when requested, a
 * total-volume row in the bottom unit. Bounds are kept in layout units. addRow and addDetailRow
 * stack new rows at the bottom and grow the height, and applyBounds shifts everything to a new
 * position. setRowHeight is the only method in this class that recomputes the scaled bounds, which
 * are used for clipping and horizontal sync. The section registers with its owner on construction
 * and unregisters in release.
 */
package CVS.quotes.ui;

import CVS.quotes.QuoteModel;
import CVS.test.InstanceMonitor;
import CVS.xml.XmlNode;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.uds.ui.UdsBuilder;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

class Section implements ItemStore
{
   /**
    * Position and size in layout units. setRowHeight multiplies them by the metrics width and
    * height to get scaledBounds, and contains tests points against these unscaled values.
    */
   private Rectangle         bounds;

   /**
    * Returned live by getScaledBounds, so SectionList.syncHorizontal writes its x and width
    * straight into this rectangle before syncHorizontal here reads them back.
    */
   private Rectangle         scaledBounds;
   private int               rowHeight;

   /**
    * Shared by every QuoteRow and detail row, including the throwaway row in fitTitleWidth;
    * isDirty returns its hasQuoteRows result.
    */
   private RowColorScheme    headerCell;
   /**
    * Drives the subtitle row and is themed alongside headerCell.
    */
   private TitledRowRenderer valueCell;
   private TitleRow          titleRow;
   private DateColumnLayout  subtitleRow;
   /**
    * Maps contract name to QuoteRow, and iteration follows the Hashtable's own order, so hit tests
    * and painting visit rows in no set order. A repeated name replaces the entry while addRow
    * still grows the height.
    */
   private Hashtable         rowsByName;
   /**
    * Detail rows in insertion order, laid out below the quote rows; release sets this to null.
    */
   private Vector            detailRows;
   /**
    * Created in every case, but only placed and painted when showTotal is set; release,
    * setRowHeight, applyPreferences and applyResources use it regardless.
    */
   private HeaderRow         totalRow;
   private FrontQuoteProvider      owner;
   private RepaintScheduler      sharedContext;
   private TextMetrics       metrics;
   private UdsBuilder        volumeSource;
   private boolean           released = false;

   public Section ( String title,
                    boolean detailHeading,
                    XmlNode tree,
                    FrontQuoteProvider owner,
                    RepaintScheduler sharedContext,
                    TextMetrics metrics,
                    boolean showSectionTotal,
                    UdsBuilder volumeSource,
                    boolean useDark )
   {
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
      showTotal = showSectionTotal;
      totalRow = new HeaderRow(metrics);
      rowHeight = 12;

      this.owner = owner;
      this.sharedContext = sharedContext;
      this.metrics = metrics;
      this.volumeSource = volumeSource;
      rowsByName = new Hashtable();
      detailRows = new Vector();
      headerCell = new RowColorScheme(tree, useDark);
      valueCell = new TitledRowRenderer(tree, useDark);
      subtitleRow = new DateColumnLayout(valueCell, metrics);

      titleRow = new TitleRow(title, metrics, detailHeading);
      // The initial height covers only the title and subtitle rows; each addRow and addDetailRow
      // adds its row's height later.
      bounds = new Rectangle(0,
                             0,
                             titleRow.getBaseBounds().width,
                             titleRow.getBaseBounds().height
                                     + subtitleRow.getBounds().height);

      // Reserves the last unit for the total row, which applyBounds places at bounds.y +
      // bounds.height - 1. For example, title 1 and subtitle 1 give a height of 3.
      if (showSectionTotal) bounds.height++;

      scaledBounds = new Rectangle();

      // This is the last step, so the owner is handed a fully built section.
      owner.onContractAdded(this);
   }

   public void release()
   {
      // A repeated call returns here, so rows and owner are released only once.
      if (released) return;

      released = true;

      owner.onContractRemoved(this);
      owner = null;

      titleRow.release();
      totalRow.release();

      // subtitleRow is null once removeSubtitle has run.
      if (subtitleRow != null)
      {
         subtitleRow.dispose();
      }

      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         qr.dispose();
      }

      rowsByName.clear();

      for (Enumeration e = detailRows.elements(); e.hasMoreElements();)
      {
         RowLayout detailRow = (RowLayout) e.nextElement();

         detailRow.dispose();
      }

      detailRows.clear();
      // After this, paint, applyBounds, applyFont, addRow and setColor fail on the null Vector.
      // refresh still works because rowsByName is only cleared.
      detailRows = null;

      sharedContext = null;
      metrics = null;
      volumeSource = null;
   }
   /**
    * Balances the constructor's creation count in the InstanceMonitor when the object is
    * collected.
    */
   @Override
   protected void finalize() throws Throwable
   {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   /**
    * Moves the section to newBounds. The subtitle goes to the top-left corner and the title row
    * directly below it at the full new width. Each quote and detail row takes the new x and keeps
    * its offset by shifting y by newBounds.y - bounds.y; row widths are left as they are.
    */
   void applyBounds ( Rectangle newBounds )
   {
      Enumeration enumeration = rowsByName.elements();

      if (subtitleRow != null)
      {
         Rectangle tmp = subtitleRow.getBounds();

         tmp.x = newBounds.x;
         tmp.y = newBounds.y;

         subtitleRow.layoutAt(tmp);
      }

      Rectangle tmp = titleRow.getBaseBounds();

      tmp.x = newBounds.x;
      tmp.y = newBounds.y + ( subtitleRow != null ? subtitleRow.getBounds().height : 0 );
      tmp.width = newBounds.width;

      titleRow.setBaseBounds(tmp);

      while (enumeration.hasMoreElements())
      {
         RowLayout qr = (RowLayout) enumeration.nextElement();

         tmp = qr.getBounds();

         tmp.x = newBounds.x;
         // Uses the old bounds.y, which is why bounds is overwritten only after both loops. For
         // example, moving from y 0 to 5 takes a row at 3 to 8.
         tmp.y += newBounds.y - bounds.y;

         qr.layoutAt(tmp);
      }

      for (RowLayout nextElement : (Vector<RowLayout>) detailRows)
      {
         RowLayout detailRow = nextElement;

         Rectangle detailBounds = detailRow.getBounds();

         detailBounds.x = newBounds.x;
         detailBounds.y += newBounds.y - bounds.y;

         detailRow.layoutAt(detailBounds);
      }

      // The height of newBounds is taken as given; SectionList passes the section's own height.
      bounds.setBounds(newBounds);

      if (showTotal)
      {
         tmp = totalRow.getBounds();

         tmp.x = bounds.x;
         // The total row takes the last unit of the new bounds; for example, y 5 and height 4 put
         // it at 8.
         tmp.y = bounds.y + bounds.height - 1;
         tmp.width = bounds.width;

         totalRow.setBaseBounds(tmp);
      }
   }

   /**
    * Returns a copy, so SectionList can edit the rectangle and hand it back through applyBounds
    * without touching this section's state.
    */
   Rectangle getBounds ()
   {
      return new Rectangle(bounds);
   }

   /**
    * Returns the live rectangle rather than a copy, so writes by callers change this section's
    * scaled bounds.
    */
   Rectangle getScaledBounds ()
   {
      return scaledBounds;
   }

   /**
    * Paints title, subtitle, quote rows, detail rows and total row in that order at offset ox, oy.
    * When cliped is set, each part is drawn only if its bounds meet the Graphics clip. Otherwise
    * every part is drawn and the rows are told they are unclipped.
    */
   public void paint ( Graphics g,
                       int ox,
                       int oy,
                       boolean cliped,
                       int fontSize,
                       boolean paintDetail )
   {
      Rectangle clip = g.getClipBounds();

      if (cliped)
      {
         if (titleRow.getBounds().intersects(clip)) titleRow.paintAt(g,
                                                                     ox,
                                                                     oy,
                                                                     fontSize,
                                                                     paintDetail);
      }
      else
         titleRow.paintAt(g, ox, oy, fontSize, paintDetail);

      if (subtitleRow != null)
      {
         if (cliped)
         {
            if (subtitleRow.getCellBounds().intersects(clip)) subtitleRow.paintCells(g,
                                                                                ox,
                                                                                oy,
                                                                                true,
                                                                                fontSize,
                                                                                paintDetail);
         }
         else
            subtitleRow.paintCells(g, ox, oy, false, fontSize, paintDetail);
      }

      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         if (cliped)
         {
            if (qr.getCellBounds().intersects(clip)) qr.paintCells(g,
                                                              ox,
                                                              oy,
                                                              true,
                                                              fontSize,
                                                              paintDetail);
         }
         else
            qr.paintCells(g, ox, oy, false, fontSize, paintDetail);
      }

      for (Enumeration e = detailRows.elements(); e.hasMoreElements();)
      {
         RowLayout tr = (RowLayout) e.nextElement();

         if (cliped)
         {
            if (tr.getCellBounds().intersects(clip)) tr.paintCells(g,
                                                                   ox,
                                                                   oy,
                                                                   true,
                                                                   fontSize,
                                                                   paintDetail);
         }
         else
            tr.paintCells(g, ox, oy, false, fontSize, paintDetail);
      }

      if (showTotal)
      {
         // The total text is rebuilt on every paint from the current quotes, so it needs no
         // separate update when volumes change.
         totalRow.setText("TOTAL VOLUME: " + getTotalVolume());

         if (cliped)
         {
            if (totalRow.getBounds().intersects(clip)) totalRow.paintAt(g,
                                                                            ox,
                                                                            oy,
                                                                            fontSize,
                                                                            paintDetail);
         }
         else
            totalRow.paintAt(g, ox, oy, fontSize, paintDetail);
      }
   }

   private boolean titled = false;
   private boolean showTotal;

   /**
    * Builds a QuoteRow with an empty contract name only to measure a row's width, and sets the
    * section width to it. Setting titled switches applyPreferences and applyResources to the other
    * title background key.
    */
   public void fitTitleWidth ()
   {
      QuoteRow row = new QuoteRow("", headerCell, sharedContext, metrics,
                                  volumeSource);

      Rectangle sizes = row.getBounds();

      bounds.width = sizes.width;

      titled = true;
   }

   /**
    * Creates the row for a contract, stacks it under the title, subtitle and all existing rows,
    * and grows the section by its height. The position assumes every existing row has the new
    * row's height.
    */
   void addRow ( String contract )
   {
      QuoteRow qr = new QuoteRow(contract, headerCell, sharedContext, metrics,
                                 volumeSource);

      Rectangle rect = qr.getBounds();

      // The row goes below all existing rows, counted from the section top at bounds.y. For
      // example, with bounds.y 0, rows 1 tall with 2 existing rows, title 1 and subtitle 1 give
      // y = 2 + 1 + 1 = 4.
      rect.y = rect.height * ( rowsByName.size() + detailRows.size() )
               + titleRow.getBaseBounds().height + bounds.y;

      // Skipped once removeSubtitle has dropped the subtitle.
      if (subtitleRow != null)
         rect.y += subtitleRow.getBounds().height;

      qr.layoutAt(rect);

      rowsByName.put(contract, qr);

      // The width follows the newest row, and the height grows by one row.
      bounds.width = rect.width;
      bounds.height += rect.height;

      if (showTotal)
      {
         Rectangle totalRect = totalRow.getBounds();

         // Keeps the total row directly under the newest row; for example, a row at y 4 with
         // height 1 puts the total at 5.
         totalRect.y = rect.y + rect.height;
         totalRect.width = bounds.width;

         totalRow.setBaseBounds(totalRect);
      }
   }

   /**
    * Hands the listener to the title, subtitle, quote and detail rows; the total row is not given
    * it.
    */
   void applyFont ( BoundsListener listener )
   {
      titleRow.setListener(listener);

      if (subtitleRow != null) subtitleRow.applyFormat(listener);

      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         qr.applyFormat(listener);
      }

      for (Enumeration e = detailRows.elements(); e.hasMoreElements();)
      {
         RowLayout tr = (RowLayout) e.nextElement();

         tr.applyFormat(listener);
      }
   }

   /**
    * Pushes the row height to quote rows, title, subtitle and total row, then rescales the bounds.
    * Detail rows are not passed the height.
    */
   void setRowHeight ( int rowHeight )
   {
      this.rowHeight = rowHeight;

      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         qr.setGap(rowHeight);
      }

      titleRow.setHeight(rowHeight);

      if (subtitleRow != null) subtitleRow.setGap(rowHeight);

      totalRow.setHeight(rowHeight);

      // For example, bounds (0, 2, 10, 5) with metrics width 7 and height 12 give scaled bounds
      // (0, 24, 70, 60).
      scaledBounds.setBounds(bounds.x * metrics.getWidth(), bounds.y
                                                            * metrics.getHeight(),
                             bounds.width * metrics.getWidth(), bounds.height
                                                                * metrics.getHeight());
   }

   /**
    * True when any subtitle cell's owner reports ColumnType.MONTH as its pages. It is false once
    * the subtitle row has been removed.
    */
   public boolean hasMonthlyRow ()
   {
      if (subtitleRow != null)
         for (TextCell c : (Vector<TextCell>) subtitleRow.getCells())
            if (( c.getOwner() ).getPages() == ColumnType.MONTH) return true;

      return false;
   }

   /**
    * With sync set, gives every row the section's scaled x and width. Quote, detail and subtitle
    * rows also recompute their column offsets from the two spacing values, while title and total
    * rows only get x and width. Nothing happens when sync is false.
    */
   void syncHorizontal ( boolean sync,
                         int seriesSpace,
                         int subSeriesSpace )
   {
      if (sync)
      {
         Enumeration enumeration = rowsByName.elements();

         while (enumeration.hasMoreElements())
         {
            QuoteRow qr = (QuoteRow) enumeration.nextElement();

            qr.getCellBounds().x = getScaledBounds().x;
            qr.getCellBounds().width = getScaledBounds().width;
            qr.adjustOffsets(sync, seriesSpace, subSeriesSpace);
         }
         enumeration = detailRows.elements();

         while (enumeration.hasMoreElements())
         {
            RowLayout tr = (RowLayout) enumeration.nextElement();

            tr.getCellBounds().x = getScaledBounds().x;
            tr.getCellBounds().width = getScaledBounds().width;

            tr.adjustOffsets(sync, seriesSpace, subSeriesSpace);
         }
         if (titleRow != null)
         {
            titleRow.getBounds().x = getScaledBounds().x;
            titleRow.getBounds().width = getScaledBounds().width;
         }
         if (totalRow != null)
         {
            totalRow.getBounds().x = getScaledBounds().x;
            totalRow.getBounds().width = getScaledBounds().width;
         }
         if (subtitleRow != null)
         {
            subtitleRow.getCellBounds().x = getScaledBounds().x;
            subtitleRow.getCellBounds().width = getScaledBounds().width;
            subtitleRow.adjustOffsets(sync, seriesSpace, subSeriesSpace);
         }
      }
   }

   /**
    * Appends a detail row at the current bottom edge, bounds.y + bounds.height, widens the section
    * to the row's width and grows the height by the row's height. The total row is not moved here.
    */
   void addDetailRow ()
   {
      RowLayout tr = new RowLayout(headerCell, metrics);

      Rectangle r = tr.getBounds();

      r.x = bounds.x;
      r.y = bounds.height + bounds.y;

      tr.layoutAt(r);

      bounds.width = r.width;
      bounds.height += r.height;

      detailRows.addElement(tr);
   }

   /**
    * Drops the subtitle row and moves every row up by one row height.
    */
   void removeSubtitle ()
   {
      // Requires a subtitle row, because subtitleRow is null after the first call. The section
      // shrinks by the subtitle height while each row moves up by its own height; for example,
      // rows at y 2 and 3 with height 1 move to 1 and 2. The title row is not moved.
      bounds.height -= subtitleRow.getBounds().height;

      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         Rectangle bnd = qr.getBounds();

         bnd.y -= bnd.height;

         qr.layoutAt(bnd);
      }

      for (RowLayout nextElement : (Vector<RowLayout>) detailRows)
      {
         RowLayout detailRow = nextElement;

         Rectangle bnd = detailRow.getBounds();

         bnd.y -= bnd.height;

         detailRow.layoutAt(bnd);
      }

      subtitleRow.dispose();

      subtitleRow = null;
   }

   /**
    * The title background key depends on whether fitTitleWidth has run. The shared renderers are
    * themed before each quote row.
    */
   void applyPreferences ( ModuleConfig config )
   {
      if (titled)
         titleRow.setBackground((Color) config.getSetting("row background color").getValue());
      else
         titleRow.setBackground((Color) config.getSetting("titled row background color").getValue());

      titleRow.setForeground((Color) config.getSetting("titled row foreground color").getValue());

      valueCell.applyTheme(config);
      headerCell.applyTheme(config);

      for (Enumeration e = rowsByName.keys(); e.hasMoreElements();)
      {
         String key = (String) e.nextElement();

         ( (QuoteRow) rowsByName.get(key) ).applyTheme(config);
      }

      totalRow.applyTheme(config);
   }

   /**
    * Works like applyPreferences but reads from a PropertyContainer, and it also sets the title
    * height from the configured font size. Quote rows are refreshed after the shared renderers are
    * updated.
    */
   public void applyResources ( PropertyContainer properties )
   {
      if (titled)
         titleRow.setBackground((Color) properties.getProperty("Separator Color").getValue());
      else
         titleRow.setBackground((Color) properties.getProperty("Titled Row Background").getValue());

      titleRow.setForeground((Color) properties.getProperty("Titled Row Foreground").getValue());

      titleRow.setHeight(TextMetrics.getFontSize(properties));
      totalRow.applySettings(properties);
      valueCell.update(properties);
      headerCell.update(properties);

      for (Enumeration e = rowsByName.keys(); e.hasMoreElements();)
      {
         String key = (String) e.nextElement();

         ( (QuoteRow) rowsByName.get(key) ).refresh();
      }
   }

   /**
    * Matches quotes to rows by contract name, and rows without an entry keep their current quote.
    * Each found quote is also offered to the title row, which keeps only the first one for its own
    * product.
    */
   @Override
   public void load ( Hashtable quotes )
   {
      for (Enumeration e = rowsByName.keys(); e.hasMoreElements();)
      {
         String contract = (String) e.nextElement();

         QuoteRow qr = (QuoteRow) rowsByName.get(contract);
         QuoteModel data = (QuoteModel) quotes.get(contract);

         if (data != null)
         {
            qr.setQuote(data);
            titleRow.bindData(data);
         }
      }
   }

   /**
    * Enumerates contract names, not row objects.
    */
   @Override
   public Enumeration elements ()
   {
      return rowsByName.keys();
   }

   /**
    * @return the contracts whose rows have no quote data yet
    */
   @Override
   public Collection items ()
   {
      Collection quotes = new ArrayList();

      for (Enumeration e = rowsByName.keys(); e.hasMoreElements();)
      {
         String contract = (String) e.nextElement();

         QuoteRow qr = (QuoteRow) rowsByName.get(contract);

         if (qr.getQuote() == null) quotes.add(contract);
      }

      return quotes;
   }

   @Override
   public boolean isDirty ()
   {
      return headerCell.hasQuoteRows();
   }

   /**
    * Tested in layout units, not scaled units.
    */
   public boolean contains ( int x,
                             int y )
   {
      return bounds.contains(x, y);
   }

   /**
    * Returns the security of the first quote row containing the point, in Hashtable order, or null
    * when no row does.
    */
   public Contract getItemAt ( int x,
                                   int y )
   {
      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         if (qr.contains(x, y)) return qr.getSecurity();
      }

      return null;
   }

   /**
    * Same search as getItemAt, returning the row's quote, which stays null until load has bound
    * one.
    */
   public QuoteModel getDataAt ( int x,
                                int y )
   {
      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         if (qr.contains(x, y)) return qr.getQuote();
      }

      return null;
   }

   /**
    * Same search, returning the matching row's cell under the point through cellAt.
    */
   public QuotePagesInfo getValueAt ( int x,
                                       int y )
   {
      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteRow qr = (QuoteRow) e.nextElement();

         if (qr.contains(x, y)) return qr.cellAt(x, y);
      }

      return null;
   }

   public TextCell getTitleRow ()
   {
      return titleRow;
   }

   private String getTitle ()
   {
      return titleRow.getText();
   }

   /**
    * Returns the subtitle cell texts in cell order, or an empty array once the subtitle is
    * removed.
    */
   private String[] getHeaders ()
   {
      if (subtitleRow == null) return new String[0];

      String[] ret = new String[subtitleRow.getCells().size()];

      for (int i = 0; i < subtitleRow.getCells().size(); i++)
         ret[i] = ((TextCell) subtitleRow.getCells().get(i)).getText();

      return ret;
   }

   /**
    * Row order follows Hashtable key order, which is unspecified. An empty section gives an empty
    * table. The column count comes from the first row.
    */
   private String[][] getTable ()
   {
      int size = rowsByName.entrySet().size();
      QuoteRow[] quoteRows = new QuoteRow[rowsByName.entrySet().size()];
      int idxInto = 0;

      for (String key : (Set<String>) rowsByName.keySet())
         quoteRows[idxInto++] = (QuoteRow) rowsByName.get(key);

      int columnsSize = size == 0 ? 0 : quoteRows[0].getCells().size();
      String[][] ret = new String[size][columnsSize];

      // Filled column by column; for example, two rows of three cells give a 2 by 3 array.
      for (int j = 0; j < columnsSize; j++)
      {
         for (int i = 0; i < quoteRows.length; i++)
         {
            ret[i][j] = ((TextCell) quoteRows[i].getCells().get(j)).getText();
         }
      }

      return ret;
   }

   /**
    * Renders the section as tab-separated text: a tab-indented title line when the title is
    * non-empty, then a header line where every header is followed by a tab, then one line per row.
    * For example, title X, headers A and B and one row 1, 2 give "\tX\nA\tB\t\n1\t2\t\n".
    */
   public String toText ()
   {
      StringBuilder sb = new StringBuilder();
      // Built first; an empty section gives an empty table.
      String[][] table = getTable();

      if (!getTitle().isEmpty())
         sb.append("\t" + getTitle() + "\n");

      for (int i = 0; i < getHeaders().length; i++)
         sb.append(getHeaders()[i] + "\t");

      // Written even when there are no headers, which leaves an empty line.
      sb.append("\n");

      for (int i = 0; i < table.length; i++)
      {
         for (int j = 0; j < table[i].length; j++)
            sb.append(table[i][j] + "\t");

         sb.append("\n");
      }

      return sb.toString();
   }

   /**
    * Sums the rounded "vl" field of every quote row that has data. Rows without a quote add
    * nothing, and an empty section gives 0.
    */
   public long getTotalVolume ()
   {

      long vol = 0;

      for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
      {
         QuoteModel data = ( (QuoteRow) e.nextElement() ).getQuote();

         if (data == null) continue;

         vol += data.getRoundedLong("vl");
      }

      return vol;
   }

   /**
    * Sets border, separator and grid colours. The subtitle and detail rows then react through
    * onEvent and the quote rows redraw through refresh.
    */
   void setColor ( Color color )
   {
      titleRow.setBorderColor(color);
      totalRow.setBorderColor(color);
      valueCell.setSeparatorColor(color);
      headerCell.setGridColor(color);

      if (subtitleRow != null) subtitleRow.onEvent();

      for (Enumeration e = rowsByName.keys(); e.hasMoreElements();)
      {
         String key = (String) e.nextElement();

         ( (QuoteRow) rowsByName.get(key) ).refresh();
      }

      for (int i = 0; i < detailRows.size(); i++)
      {
         RowLayout tr = (RowLayout) detailRows.elementAt(i);

         tr.onEvent();
      }
   }

   /**
    * Reloads each quote row, and still runs after release because rowsByName is cleared rather
    * than nulled.
    */
   public void refresh ()
   {
      if (rowsByName != null)
         for (Enumeration e = rowsByName.elements(); e.hasMoreElements();)
         {
            QuoteRow qr = (QuoteRow) e.nextElement();
            if (qr != null) qr.reload();
         }
   }
}
