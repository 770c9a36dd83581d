/*
 * Shows one side of the rate source's depth: a bold title header above a DepthTable fed by a
 * DepthTableModel, both built in buildLayout from the owner's theme and rate source. The title
 * stays empty and the model side stays BID_TABLE until setTableSide is called, which sets both the
 * text and the model side. refreshAppearance rereads fonts and colours from the theme, while
 * applyFont only restyles to a given font. Both keep the row height and the title size in step
 * with the font size.
 */
package CVS.equivalents;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class FuturesTablePanel
extends ComponentPanel
{
   final EQVBoard parent;
   private JPanel bodyPanel;
   private JPanel headerPanel;
   private AutoSizeLabel titleLabel;

   private String title;

   private DepthTable bidAskTable;
   private DepthTableModel tableModel;

   private boolean bidSide;

   public FuturesTablePanel(EQVBoard parent, TableSide side, boolean bidSide) {
      super();
      
      this.parent = parent;
      this.bidSide = bidSide;
      
      this.bodyPanel = new JPanel();
      this.headerPanel = new JPanel();
      this.titleLabel = new AutoSizeLabel("");

      this.buildLayout();
   }

   /**
    * Empties the table until the next book arrives.
    */
   public void reset() {
      this.tableModel.reset();
   }

   public void resetTableModel() {
      this.tableModel.detach();
   }

   @Override
   public void close() {
      this.bidAskTable.close();
   }

   protected void buildLayout() {
      // Both theme properties are cast directly, so "Font Size" must hold an Integer and "Bold" a
      // Boolean.
      final Integer initialSize = (Integer) this.parent.theme.getProperty("Font Size");
      final boolean bold = (Boolean) this.parent.theme.getProperty("Bold");

      // Starts from the default font in plain or bold style as the theme says, resized to the
      // theme font size; boldFont is its bold form, used to size the header.
      final Font deriveFont = FontFactory.getDefaultFontByStyle(bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN).deriveFont(initialSize.floatValue());
      final Font boldFont = FontFactory.deriveFontByStyle(deriveFont, FontStyle.STYLE_BOLD);

      this.headerPanel.setLayout(new BorderLayout());
      this.headerPanel.setBackground(this.parent.theme.getColor("Table Header Background Color"));
      // A 3-pixel white line along the bottom separates the title from the rows.
      this.headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.white));

      this.titleLabel.setForeground(this.parent.theme.getColor("Table Header Foreground Color"));
      this.titleLabel.setFont(FontFactory.deriveFontByStyle(deriveFont, FontStyle.STYLE_BOLD));

      this.headerPanel.add(this.titleLabel);

      this.tableModel = new DepthTableModel(this.parent.rateSource, TableSide.BID_TABLE, this.bidSide);
      this.bidAskTable = new DepthTable(this.parent.rateSource);

      // The table itself listens to the rate source, in addition to being given the model below.
      this.parent.rateSource.addQuoteListener(this.bidAskTable);
      this.bidAskTable.setTableModel(this.tableModel);
      this.bidAskTable.setEvenBackground(this.parent.theme.getColor("Even Row Color"));
      this.bidAskTable.setOddBackground(this.parent.theme.getColor("Odd Row Color"));
      // The table's own header row is hidden, so the title label above is the only header shown.
      this.bidAskTable.getTableHeader().setVisible(false);
      this.bidAskTable.setGridColor(Color.WHITE);

      this.bidAskTable.setSizeColor(this.parent.theme.getColor("Last Two Digits Color"));
      this.bidAskTable.setEvenForeground(this.parent.theme.getColor("Even Row Foreground"));
      this.bidAskTable.setOddForeground(this.parent.theme.getColor("Odd Row Foreground"));

      // Row height grows one pixel per point above 12: size 12 gives 31, size 16 gives 35 and size
      // 10 gives 29.
      this.bidAskTable.setRowHeight(31 + deriveFont.getSize() - 12 );
      this.updateHeaderSize(boldFont);

      this.bodyPanel.setLayout(new BoxLayout(this.bodyPanel, BoxLayout.Y_AXIS));

      // Vertical box: the header panel first, then the table directly under it.
      this.bodyPanel.add(this.headerPanel);
      this.bodyPanel.add(this.bidAskTable);
      
      this.setLayout(new BorderLayout());
      this.add(this.bodyPanel, BorderLayout.CENTER);
      this.setBorder(BorderFactory.createEmptyBorder());
      
   }

   /**
    * Sets the title and the side of the table model depending on the side of
    * the table.
    */
   public void setTableSide(TableSide side) {
      // Any side other than BID_TABLE is treated as the ask side.
      if (side.equals(TableSide.BID_TABLE)) {
         this.title = "Futures Bid";
         this.tableModel.setSide(side);
      }
      else {
         this.title = "Futures Ask";
         this.tableModel.setSide(side);
      }

      this.titleLabel.setText(this.title);
   }

   public String getTitle() {
      return this.title;
   }

   public void refreshAppearance() {
      // Unlike buildLayout, which reads "Font Size" and "Bold", this takes the theme's font
      // settings through FontUtils.
      final Font fontSettings = FontUtils.getEffectiveFont(this.parent.theme.getFontSettings());
      final Font boldFont = FontFactory.deriveFontByStyle(fontSettings, FontStyle.STYLE_BOLD);

      this.titleLabel.setFont(boldFont);
      this.updateHeaderSize(boldFont);
      // Same row-height rule as in buildLayout, here using the theme's effective font: size 14
      // gives a row height of 33.
      this.bidAskTable.setRowHeight(31 + (fontSettings.getSize() - 12));
      this.bidAskTable.setFont(fontSettings);

      this.headerPanel.setBackground(this.parent.theme.getColor("Table Header Background Color"));
      this.titleLabel.setForeground(this.parent.theme.getColor("Table Header Foreground Color"));

      this.bidAskTable.setSizeColor(this.parent.theme.getColor("Last Two Digits Color"));
      this.bidAskTable.setOddBackground(this.parent.theme.getColor("Odd Row Color"));
      this.bidAskTable.setOddForeground(this.parent.theme.getColor("Odd Row Foreground"));
      this.bidAskTable.setEvenBackground(this.parent.theme.getColor("Even Row Color"));
      this.bidAskTable.setEvenForeground(this.parent.theme.getColor("Even Row Foreground"));
   }

   public void applyFont(final Font currentFont) {
      final Font boldFont = FontFactory.deriveFontByStyle(currentFont, FontStyle.STYLE_BOLD);

      this.titleLabel.setFont(boldFont);
      this.updateHeaderSize(boldFont);
      this.bidAskTable.setRowHeight(31 + (currentFont.getSize() - 12));
      this.bidAskTable.setFont(currentFont);
   }

   /**
    * Fixes the title to the width of nine 'W' characters and to the line height plus 4, but never
    * less than 20: a metrics height of 14 gives 20, and 18 gives 22.
    */
   private void updateHeaderSize(final Font currentFont) {
      final FontMetrics fontMetrics = FallbackFont.getMetrics(currentFont);
      final int securityNameWidth = fontMetrics.charWidth('W') * 9;
      final int height = Math.max(fontMetrics.getHeight() + 4, 20);
      final Dimension securityNameDimension = new Dimension(securityNameWidth, height);

      this.titleLabel.setFixedSize(securityNameDimension);
   }
}
