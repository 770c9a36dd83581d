/*
 * Swing view of a summary model: a header label above a scrolling column of rows, each with a bold
 * name on the left and its value on the right. Labels are created once in the constructor from the
 * model's rows and kept by key. onModelChanged copies each row's secondary text and color into
 * them on the event thread. When a value has no color, it falls back to the theme's row
 * foreground. applyTheme and setFont restyle the same labels, and dispose detaches the panel from
 * the model.
 */
package CVS.summary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.algo.ui2.Translations;
import CVS.q.G.lookSettings.LookSettings;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

public class SummaryPanel extends ComponentPanel implements SummaryListener {
   private final JLabel headerLabel;
   private final Map<String,LabelPair> rowLabels;
   private SummaryModel model;
   /**
    * Theme foreground for values that have no color of their own; black until applyTheme runs.
    */
   private Color rowForeground;

   public SummaryPanel(SummaryModel model) {
      this.model = model;
      this.model.addListener(this);
      this.rowForeground = Color.BLACK;
      this.headerLabel = new JLabel(Translations.translate("summary"), SwingConstants.CENTER);
      this.headerLabel.setOpaque(true);
      this.headerLabel.setBackground( Color.WHITE );
      int margin = 10;
      this.headerLabel.setBorder(new EmptyBorder(margin, 0, margin, 0));
      this.rowLabels = new HashMap();
      // Rows must already exist here, because labels are built only for the rows present now. The
      // name label shows the row's fixed text and the value label its current secondary text.
      this.model.getRows().forEach((row) -> {
         SummaryValue value = row.getValue();
         JLabel valueLabel = new JLabel(value.getText());
         valueLabel.setForeground(value.getColor());
         SummaryValue secondary = row.getSecondary();
         JLabel secondaryLabel = new JLabel(secondary.getText());
         secondaryLabel.setForeground(secondary.getColor());
         this.rowLabels.put(row.getKey(),new LabelPair(valueLabel, secondaryLabel));
      });
      this.layoutComponents();
      this.setBorder( new LineBorder(LookSettings.gridColor));
   }

   @Override
   public void dispose() {
      if ( !this.canClose() ) {
         this.rowLabels.clear();
         this.model.removeListener(this);
         this.model = null;
         super.dispose();
      }

   }

   private void layoutComponents() {
      JPanel rowsPanel = this.buildRowsPanel();
      // Scrolls vertically only, so the row widths follow the panel, moving 20 pixels per scroll
      // unit.
      JScrollPane scroll = new JScrollPane(rowsPanel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scroll.getVerticalScrollBar().setUnitIncrement(20);
      scroll.setBorder(LookSettings.boxBorder);
      this.setLayout(new BorderLayout());
      this.add(this.headerLabel, "North");
      this.add(scroll, "Center");
   }

   private JPanel buildRowsPanel() {
      JPanel panel = new TransparentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
      // Rows follow the model's insertion order. Glue between the labels pushes the value to the
      // right edge, and a 1-pixel bottom line separates the rows.
      this.model.getRows().forEach((row) -> {
         String key = row.getKey();
         LabelPair labels = this.rowLabels.get(key);
         JPanel rowPanel = new TransparentPanel();
         rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
         JLabel nameLabel = labels.getNameLabel();
         rowPanel.add(nameLabel);
         rowPanel.add(Box.createHorizontalGlue());
         JLabel valueLabel = labels.getValueLabel();
         rowPanel.add(valueLabel);
         rowPanel.setBorder(new MatteBorder(0, 0, 1, 0, LookSettings.gridColor));
         int margin = 10;
         nameLabel.setBorder(new EmptyBorder(margin, 0, margin, 0));
         valueLabel.setBorder(new EmptyBorder(margin, 0, margin, 0));
         panel.add(rowPanel);
      });
      return panel;
   }

   @Override
   public void setFont(Font font) {
      super.setFont(font);
      // setFont can be called before the constructor has assigned rowLabels; in that case the
      // header and row styling is skipped.
      if (this.rowLabels == null) {
         return;
      }

      Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
      // The header is bold and two points larger, capped at 36: a 12-point font gives 14, and a
      // 35-point font gives 36.
      Font headerFont = FontFactory.deriveFontBySize(boldFont, Math.min(font.getSize() + 2, 36));
      this.headerLabel.setFont(headerFont);
      this.rowLabels.values().forEach((labels) -> {
         labels.getNameLabel().setFont(boldFont);
         labels.getValueLabel().setFont(font);
      });
   }

   public void applyTheme(LookSettings settings) {
      Color headerFg = settings.getColor("foreground header");
      Color headerBg = settings.getColor("background header");
      Color rowBg = settings.getColor("row background");
      Color rowFg = settings.getColor("row foreground");
      this.rowForeground = rowFg;
      this.headerLabel.setForeground(headerFg);
      this.headerLabel.setBackground(headerBg);
      this.setBackground(rowBg);
      this.rowLabels.keySet().forEach((key) -> {
         LabelPair labels = this.rowLabels.get(key);
         labels.getNameLabel().setForeground(rowFg);
         labels.getNameLabel().setBackground(rowBg);
         // Values with their own color, such as profit or loss, keep it; only uncolored values
         // take the theme foreground.
         if (!this.model.hasValueColor(key)) {
            labels.getValueLabel().setForeground(rowFg);
         }

         labels.getValueLabel().setBackground(rowBg);
      });
   }

   @Override
   public void onModelChanged() {
      // Model changes can come from the background update task, so the call is posted to the event
      // thread and runs again there.
      if ( !SwingUtils.isOnEventThread() ) {
         SwingUtils.invokeLater(() -> {
            this.onModelChanged();
         });
      }
      else {
         SummaryModel localModel = this.model;
         // The model is null after dispose, so a posted call that runs late does nothing.
         if (localModel == null) {
            return;
         }

         localModel.getRows().forEach((row) -> {
            String k = row.getKey();
            LabelPair labels = this.rowLabels.get(k);
            if (row.getSecondary().hasColor()) {
               labels.valueLabel.setForeground(row.getSecondary().getColor());
            } else {
               labels.valueLabel.setForeground(this.rowForeground);
            }

            labels.valueLabel.setText(row.getSecondary().getText());
         });
      }
   }
}
