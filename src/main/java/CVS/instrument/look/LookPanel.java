/*
 * Swing panel that edits a LookSettings. Each row pairs a localized label with the editor
 * component the property supplies. The editors act on the settings' own properties, so edits reach
 * the shared settings directly. The panel also listens to the "background" property. When it
 * changes, the panel copies the new color into both table row backgrounds and derives a grid color
 * from it. destroy removes that listener.
 */
package CVS.instrument.look;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * visual component for specifying look settings
 */
class LookPanel extends ComponentPanel
	implements PropertyListener
{
   //ivars
   private LookSettings settings;

   /**
    * constructor for base Look panel
    */
   public LookPanel(LookSettings settings)
   {
      this.settings = settings;
      initLayout();
      
      PropertyContainer panelSettings = settings.getSettings();
      // Makes propertyChanged fire on background edits. destroy removes this registration so the
      // property no longer calls back into a destroyed panel.
      panelSettings.getProperty("background").addChangeListener(this);
   }

   
   @Override
   public void destroy()
   {
      if(canClose())
         return;

      if(settings != null)
      {
         settings.getSettings().getProperty("background").removeChangeListener(this);
         super.destroy();
      }
   }
   
   /* initialize layout of panel */
   private void initLayout()
   {
      GridBagConstraints c = new GridBagConstraints();

      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill    = c.BOTH;
      setLayout(new GridBagLayout());
      add(createPropertiesPanel(), c);
      
      // Padding is 10 px on top, 5 on the left, 5 on the bottom and 10 on the right.
      setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
   }

   private JPanel createPropertiesPanel()
   {
      ComponentPanel rowFont   = createRow("fontSize", Messages.getMessage("Properties","Font"));
      ComponentPanel rowBg     = createRow("background", Messages.getMessage("General","Background"));
      ComponentPanel rowFg     = createRow("foreground", Messages.getMessage("General","Foreground"));
      ComponentPanel rowEven   = createRow("table even bg", Messages.getMessage("Properties","id_even_row_background"));
      ComponentPanel rowBid    = createRow("table bid", Messages.getMessage("TableHeaders","id_bid"));
      ComponentPanel rowOld    = createRow("table odd bg", Messages.getMessage("Properties","id_odd_row_background"));
      ComponentPanel rowAsk    = createRow("table ask", Messages.getMessage("TableHeaders","id_ask"));
      ComponentPanel rowGraph  = createRow("chart color", Messages.getMessage("Properties","Chart"));

      
      
      JPanel pnlLook = new JPanel();
      pnlLook.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      
      c.gridx  = 0;
      c.fill    = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      
      pnlLook.add(rowBg, c);
      pnlLook.add(rowFg, c);
      pnlLook.add(rowEven, c);
      pnlLook.add(rowOld, c);
      
      // Rows added after this point go into the second column: ask, bid, chart and then font.
      c.gridx = 1;
      pnlLook.add(rowAsk, c);
      pnlLook.add(rowBid, c);
      pnlLook.add(rowGraph, c);
      
      // Only the last row gets vertical weight, and the NORTH anchor keeps it at the top of its
      // cell. Spare height therefore collects below the font row instead of spreading the rows
      // apart.
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.NORTH;
      pnlLook.add(rowFont, c);
      
      pnlLook.setBorder(new TitledBorder3(Messages.getMessage("Properties","Look")));
      return pnlLook;
   }
   
   private ComponentPanel createRow(String propName, String title)
   {
      AutoSizeLabel lblSetting = new AutoSizeLabel(title);
      // All eight names used here are created in LookSettings' defaults, so getComponent returns a
      // component and not null.
      JComponent comp = settings.getComponent(propName);
      
      Font font = getFont();
      FontMetrics fm = FallbackFont.getMetrics(font);
      // For a font 15 px high whose 'W' is 10 px wide, the editor is 10*6+30 = 90 px wide and 15+6
      // = 21 px high. Setting minimum, preferred and maximum to this size keeps every editor at
      // one fixed size.
      final int h = fm.getHeight() + 6;
      final int w = fm.charWidth('W') * 6 + 30;
      final Dimension sz = new Dimension(w, h);
      comp.setMinimumSize(sz);
      comp.setPreferredSize(sz);
      comp.setMaximumSize(sz);

      comp.setFont(font);
      
      final int margin = 3;
      
      ComponentPanel row = new ComponentPanel();
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.add(lblSetting);
      // The strut keeps at least 3 px between label and editor. The glue pushes the editor to the
      // right edge, so all editors line up whatever the label length.
      row.add(Box.createHorizontalStrut(margin));
      row.add(Box.createHorizontalGlue());
      row.add(comp);
      
      row.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
      
      return row;
   }
   
   /**
    * createRow calls this during construction, so rows get the factory's plain default font. When
    * the factory returns null, Swing's inherited font is used.
    */
   @Override
   public Font getFont()
   {
      //System font
      Font systemFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if(systemFont == null)
         return super.getFont();

      return systemFont;
   }
   
   @Override
   public void propertyChanged(Property prop)
   {
      // Only the background property triggers this update. The cast below assumes its value is a
      // Color.
      if (prop.getName().equals("background"))
      {
         Color clr = (Color) prop.getValue();

         PropertyContainer model = settings.getSettings();

         model.getProperty("table even bg").setValue(clr);
         model.getProperty("table odd bg").setValue(clr);

         // The grid color is computed from the new background and written to the "grid" property.
         Color gridClr = ThemeColors.computeGridColorAgainst(clr, clr);
         Property clrProp = model.getProperty("grid");
         clrProp.setValue(gridClr);

      }
   }
   
   
}
