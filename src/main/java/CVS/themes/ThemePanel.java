/*
 * Popup editor for one module's theme settings that works on a clone of the given configuration,
 * not on the passed object. The constructor builds the localized title, a preview from the
 * factory, the subclass's content in a scroll pane, and an OK/Cancel bar. It then subscribes one
 * ThemePropertyListener to every setting, so each edit repaints the preview. onCommand records
 * whether OK or Cancel closed the popup. dispose unsubscribes the listener and disposes the
 * preview.
 */
package CVS.themes;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public abstract class ThemePanel extends PopupContent
{
  private ModuleConfig config;

  private LayeredPreviewPanel themeSelector;

  private OkCancelPane buttonBar;

  private boolean accepted;

  private Font plainFont;

  private FontMetrics fontMetrics;

  private ThemePropertyListener changeListener;

  protected abstract String getThemeKey();

  protected abstract JPanel createContentPanel();

  public ThemePanel(ModuleConfig p_config)
  {
    super();

    // Edits land on this copy; callers use isAccepted and getConfig to decide whether to keep it.
    config = (ModuleConfig)p_config.clone();
    accepted = false;
    plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    fontMetrics = FallbackFont.getMetrics(plainFont);

    // The localized module title fills the themeName parameter of the selected-theme message.
    HashMap map = new HashMap(1);
    map.put("themeName", Messages.getMessage("MenuItems", ModuleFactory.getModuleTitle(getThemeKey())));
    this.setTitle(Messages.getMessage("General", "id_selected_theme", map));
    // The preview is built from the cloned config, so it shows edits that have not been accepted
    // yet.
    themeSelector = ModuleFactory.getInstance().createModuleView(config);

    buttonBar = new OkCancelPane(0);
    buttonBar.updateFont(plainFont);

    // config, fontMetrics and themeSelector are already set at this point, so the subclass can
    // call createRow and getThemeSelector while building its content.
    JPanel mainPane = createContentPanel();

    StyledScrollPane scrollPane = new StyledScrollPane();
    scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The scroll pane is 30 pixels wider than the content's preferred width, and its height
    // matches the content exactly.
    scrollPane.setPreferredSize(new Dimension(mainPane.getPreferredSize().width + 30, mainPane.getPreferredSize().height));
    scrollPane.setViewportView(mainPane);

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(scrollPane);
    this.add(Box.createVerticalStrut(10));
    this.add(buttonBar);
    this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonBar.addListener(getActionListener());
    changeListener = new ThemePropertyListener(this);

    PropertyContainer properties = config.getSettings();
    Property property;
    Enumeration e = properties.propertyNames();
    // Registers on every property of the cloned settings; dispose walks the same enumeration to
    // remove the listener again.
    while(e.hasMoreElements())
    {
      property = properties.getProperty((String)e.nextElement());
      property.addChangeListener(changeListener);
    }
  }

  public void dispose()
  {
    // Nothing is undone while canClose() reports true. ThemePropertyListener checks the same call
    // to ignore changes.
    if(canClose())
      return;

    PropertyContainer properties = config.getSettings();
    Property property;
    Enumeration e = properties.propertyNames();
    while(e.hasMoreElements())
    {
      property = properties.getProperty((String)e.nextElement());
      property.removeChangeListener(changeListener);
    }
    changeListener = null;

    buttonBar.removeListener(getActionListener());
    themeSelector.dispose();
    config = null;
    super.dispose();
  }

  protected JPanel createRow(String title, String name)
  {
    Property property = config.getSetting(name);

    Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    JPanel row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

    // The label and glue are added only for a non-empty title, and the glue pushes the editor to
    // the row's right edge.
    if(title != null && title.length() != 0)
    {
      JLabel label = new JLabel(title);
      label.setFont(labelFont);
      row.add(label);
      row.add(Box.createHorizontalGlue());
    }

    JComponent component = property.getOrCreateComponent();
    if(component != null)
    {
      component.setFont(labelFont);

      // Combo boxes and integer editors get the same minimum, preferred and maximum size so the
      // BoxLayout row cannot stretch them. Example: if "W" is 12 pixels wide, the width is max(48,
      // 100) = 100. With a line height of 16, the height is 24 for a combo box and 21 for an
      // integer editor.
      if(component instanceof JComboBox || component instanceof IntegerEditor)
      {
        int margin;
        if(component instanceof JComboBox)
          margin = 8;
        else
          margin = 5;
        int width = Math.max(fontMetrics.stringWidth("W") * 4, 100);
        int height = fontMetrics.getHeight() + margin;
        Dimension fixedSize = new Dimension(width, height);
        component.setMinimumSize(fixedSize);
        component.setPreferredSize(fixedSize);
        component.setMaximumSize(fixedSize);
      }
      row.add(component);
    }

    return row;
  }

  protected void onCommand(String p_cmd)
  {
    // "Ok" and "Cancel" both close the popup and record the choice; any other command goes to the
    // superclass.
    if(p_cmd.equals("Ok"))
    {
      accepted = true;
      handleClose();
    }
    else if(p_cmd.equals("Cancel"))
    {
      accepted = false;
      handleClose();
    }
    else
      super.onCommand(p_cmd);
  }

  protected void onPropertyChanged(Property property)
  {
    // Repaints the preview after each property change.
    if(themeSelector != null)
      themeSelector.repaintPreview();
  }

  public boolean isAccepted()
  {
    return accepted;
  }

  protected LayeredPreviewPanel getThemeSelector()
  {
    return themeSelector;
  }

  public ModuleConfig getConfig()
  {
    return config;
  }

  protected void beforeShow()
  {
    fitToScreen();
  }

  /**
   * Returns the widest value among the panels' preferred widths and the widths of their
   * TitledBorder captions plus two spaces. Example: a caption measuring 120 with panel widths of
   * 90 and 140 gives 140. An empty list gives 0. Every element is cast to JPanel.
   */
  public int computeMaxWidth(ObjectList p_panels)
  {
    int width1 = 0;
    int width2 = 0;

    for(JPanel panel : (Iterable<JPanel>)p_panels)
    {
      if(panel.getBorder() instanceof TitledBorder)
      {
        TitledBorder tborder = (TitledBorder)panel.getBorder();
        String text = tborder.getTitle() + "  "; // add two spaces
        if(fontMetrics.stringWidth(text) > width1)
          width1 = fontMetrics.stringWidth(text);
      }
      if(panel.getPreferredSize().width > width2)
        width2 = panel.getPreferredSize().width;
    }

    return Math.max(width2, width1);
  }
}
