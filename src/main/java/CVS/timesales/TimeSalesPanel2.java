/*
 * Previews the time and sales colour settings on a fixed sample of two columns, each a raised
 * header row and ten sample rows. createContent sorts the sample rows into even and odd lists by
 * their index in a column. paintComponent recolours both lists from the current config on every
 * paint. cleanup empties both lists before the superclass cleanup. Whether the preview is active
 * depends on one provisioning feature check.
 */
package CVS.timesales;

import CVS.AppVersion;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.Language;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.DateTime;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.BevelBorder;

public class TimeSalesPanel2 extends LayeredPreviewPanel {
   /**
    * Rows 1, 3, 5, 7 and 9 of each column, first column first; filled by createContent.
    */
   private Vector oddRows;
   /**
    * Rows 0, 2, 4, 6 and 8 of each column, in the same order.
    */
   private Vector evenRows;

   public TimeSalesPanel2(ModuleConfig config) {
      super(config);
   }

   @Override
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      ModuleConfig config = this.getConfig();
      // Without a config the rows keep their previous colours.
      if (config != null) {
         Color oddBackgroundColor = (Color) config.getSetting("odd rows background color").getValue();
         Color evenBackgroundColor = (Color) config.getSetting("even rows background color").getValue();
         Color highBackgroundColor = (Color) config.getSetting("high background color").getValue();
         // Highlight text is not a setting: it is white on a highlight background isDark accepts
         // and black otherwise.
         Color highForegroundColor = ColorUtil.isDark(highBackgroundColor) ? Color.WHITE : Color.BLACK;
         Color oddForegroundColor = (Color) config.getSetting("odd rows foreground color").getValue();
         Color evenForegroundColor = (Color) config.getSetting("even rows foreground color").getValue();

         int i;
         TimeSalesRow row;
         for(i = 0; i < this.evenRows.size(); ++i) {
            row = (TimeSalesRow)this.evenRows.elementAt(i);
            row.setForeground(evenForegroundColor);
            row.setBackground(evenBackgroundColor);
         }

         // the second odd row previews the highlight colors
         for(i = 0; i < this.oddRows.size(); ++i) {
            row = (TimeSalesRow)this.oddRows.elementAt(i);
            // Index 1 of oddRows is row 3 of the first column, since index 0 is that column's row
            // 1.
            Color rowBackgroundColor = i == 1 ? highBackgroundColor : oddBackgroundColor;
            Color rowForegroundColor = i == 1 ? highForegroundColor : oddForegroundColor;
            row.setForeground(rowForegroundColor);
            row.setBackground(rowBackgroundColor);
         }
      }

   }

   @Override
   public void cleanup() {
      this.oddRows.clear();
      this.evenRows.clear();
      super.cleanup();
   }

   @Override
   protected ComponentPanel createContent() {
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      this.oddRows = new Vector();
      this.evenRows = new Vector();

      // Two identical columns are built, with a zero-width strut before each and one more after
      // the last.
      for(int currColumn = 0; currColumn < 2; ++currColumn) {
         ComponentPanel headerPanel = new ComponentPanel();
         headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
         headerPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         headerPanel.add(Box.createVerticalStrut(0));
         headerPanel.add(new TimeSalesRow(this, Messages.getMessage("TimeSales", "Value"), Messages.getMessage("News", "Timestamp"), BorderFactory.createBevelBorder(BevelBorder.RAISED)));
         headerPanel.add(Box.createVerticalStrut(0));

         for(int currRow = 0; currRow < 10; ++currRow) {
            // Every sample row shows the same value and time; of the border flags, the first is
            // true only for row 0 and the second only for the first column.
            TimeSalesRow row = new TimeSalesRow(this, "1.22790", this.formatTime("01:49:06 am"), new EdgeBorder(currRow == 0, currColumn == 0, true, true));
            row.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // Even and odd follow the zero-based row index, so the first sample row counts as
            // even.
            if (currRow % 2 == 0) {
               this.evenRows.addElement(row);
            } else {
               this.oddRows.addElement(row);
            }

            headerPanel.add(row);
            headerPanel.add(Box.createVerticalStrut(0));
         }

         panel.add(Box.createHorizontalStrut(0));
         panel.add(headerPanel);
      }

      panel.add(Box.createHorizontalStrut(0));
      panel.moveBy(350, 150);
      return panel;
   }

   private String formatTime(String timeStr) {
      DateTime dt = new DateTime(timeStr);
      long time = dt.getMillis();
      String s = "";
      String substring;
      // Languages are compared by their string forms; only Japanese uses the full time style,
      // every other language the medium style of its locale.
      if (AppVersion.getLanguage().toString().equals(Language.LANGUAGE_JP.toString())) {
         // the full Japanese time style is shown without its last four characters
         DateFormat df = DateFormat.getTimeInstance(DateFormat.FULL, AppVersion.getLanguage().getLocale());
         String dateTimeString = df.format(new Date(time));
         substring = dateTimeString.substring(0, dateTimeString.length() - 4);
      } else {
         substring = DateFormat.getTimeInstance(DateFormat.MEDIUM, AppVersion.getLanguage().getLocale()).format(new Date(time));
      }

      return substring;
   }

   @Override
   public boolean isActive() {
      return Provisioning.getInstance().hasFeature(1152921504606848000L);
   }
}
