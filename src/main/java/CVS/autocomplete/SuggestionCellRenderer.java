/*
 * Draws each suggestion cell as a new two-row panel: the tooltip in italics above the display
 * text, or above the indicator description for a SeriesDescriptor2. Rows after the first use a
 * SeparatorPanel. A selected cell takes contrast colours derived from the list's background and
 * foreground. The two-row panel is wrapped in a vertical BoxLayout ComponentPanel, and that
 * wrapper is returned rather than the renderer itself.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabelProvider;
import CVS.chart.IndicatorFactory;
import CVS.chart.SeriesDescriptor2;
import CVS.util.ColorUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class SuggestionCellRenderer extends JPanel implements ListCellRenderer
{
   final AutoCompletePopup popup;

   SuggestionCellRenderer(AutoCompletePopup popup)
   {
      super();

      this.popup=popup;
   }
        
   @Override
   public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
      // The font is looked up again for every cell painted.
      Font helvetica = FontFactory.getFontByFamily( FontFamily.FAMILY_ARIAL, 12.0f, FontStyle.STYLE_PLAIN );

      JPanel p = null;
      // Row 0 gets a plain JPanel; every later row gets a SeparatorPanel built with this renderer.
      if(index > 0)
      {
         p = new SeparatorPanel(this);
      }
      else
      {
         p = new JPanel();
      }

      // Two rows, which displayPopup matches by doubling the cell height.
      int rows = 2;
      p.setLayout(new GridLayout(rows, 1, 0, 0 ));
      p.setBackground(list.getBackground());

      String contextTooltip = ((LabelProvider)value).getTooltip();
      JLabel contextLabel = new JLabel(contextTooltip);
      contextLabel.setFont( FontFactory.deriveFontByStyle(helvetica, FontStyle.STYLE_ITALIC) );
      contextLabel.setForeground(list.getForeground());
      p.add(contextLabel);

      String label = "";
      if(value instanceof SeriesDescriptor2)
      {
         label = IndicatorFactory.describeIndicator((SeriesDescriptor2)value);
      }
      else
      {
         label = ((LabelProvider)value).getDisplayText();
      }
      JLabel textLabel = new JLabel(label);

      textLabel.setFont(helvetica);
      textLabel.setForeground(list.getForeground());
      p.add(textLabel);

      if( isSelected) {
         // The list's selection background is not used here; the selected colour is the contrast
         // of its normal background.
         p.setBackground( ColorUtil.contrastColor( list.getBackground() ) );

         contextLabel.setForeground(ColorUtil.contrastColor(list.getForeground()));
         textLabel.setForeground(ColorUtil.contrastColor(list.getForeground()));
      }

      ComponentPanel p1 = new ComponentPanel();
      p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
      // The wrapper keeps the list background even for a selected cell.
      p1.setBackground(list.getBackground());
      p1.add(p);

      return p1;
   }
}
