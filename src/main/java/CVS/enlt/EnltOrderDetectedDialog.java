/*
 * Builds an alert popup with a warning icon beside a bold message and a checkbox, above a single
 * OK button. The checkbox starts in the state passed to the constructor and the user may toggle
 * it; OK only requests closing. Whoever shows the popup reads isSwitchSelected afterwards to get
 * the checkbox choice.
 */
package CVS.enlt;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/*
 * Dialog shown when a new eNLT order is detected; offers a switch to the eNLT monitor.
 */
public class EnltOrderDetectedDialog extends PopupContent {
  /**
   * Pane holding the OK button; its height is set during layout and it is destroyed with the
   * popup.
   */
  private OkPane contentList;
  private CVSCheckBox monitorSwitch;

  public EnltOrderDetectedDialog(boolean isMonitorEnabled) {
    super();
    setTitle(Messages.getMessage("OrderEntry", "id_alert"));
    contentList = new OkPane(10);
    contentList.updateFont(getActionListener());
    monitorSwitch = new CVSCheckBox("switch", Messages.getMessage("OrderEntry", "Switch to eNLT Monitor"));
    // Preselects the checkbox from the caller's current monitor setting.
    monitorSwitch.setSelected(isMonitorEnabled);   
    buildContentPane();
  }

  @Override
  public void destroy() {
    if (canClose())
      return;

    contentList.setListener(getActionListener());
    contentList.destroy();
    monitorSwitch.dispose();

    super.destroy();
  }

  private void buildContentPane() {
    try {
      Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      FontMetrics metrics = FallbackFont.getMetrics(plainFont);

      // At least 25 pixels: a 16-pixel font height gives max(19, 25) = 25, so the OK button
      // becomes 35 pixels high.
      int rowHeight = Math.max(metrics.getHeight() + 3, 25);

      contentList.setControlHeight("Ok", rowHeight + 10);

      ComponentPanel messagePanel = new ComponentPanel();
      messagePanel.setLayout(new BorderLayout(10, 10));

      AutoSizeLabel message = new AutoSizeLabel(Messages.getMessage("OrderEntry", "New eNLT order detected. Please verify details and proceed accordingly."));
      message.setFont(boldFont);

      ComponentPanel switchPanel = new ComponentPanel();
      switchPanel.setLayout(new BorderLayout(10, 10));
      monitorSwitch.setFont(plainFont);
      ComponentPanel switchInner = new ComponentPanel();
      switchInner.setLayout(new BoxLayout(switchInner, BoxLayout.X_AXIS));
      switchInner.add(Box.createHorizontalGlue());
      switchInner.add(monitorSwitch);
      switchInner.add(Box.createHorizontalGlue());

      // The message on top and the glue-centered checkbox below it form the text column.
      messagePanel.add(message, BorderLayout.NORTH);
      messagePanel.add(switchInner, BorderLayout.CENTER);

      JLabel icon = new JLabel(IconLoader.loadIcon("Warning large"));
      TransparentPanel iconPanel = new TransparentPanel();
      iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
      iconPanel.add(Box.createHorizontalGlue());
      iconPanel.add(icon);
      iconPanel.add(Box.createHorizontalGlue());
      iconPanel.setWidth(60);

      // Lays out the icon column, a 10-pixel gap and the text column in one row, centered between
      // glue on both sides.
      TransparentPanel imagePanel = new TransparentPanel();
      imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.X_AXIS));
      imagePanel.add(Box.createHorizontalGlue());
      imagePanel.add(iconPanel);
      imagePanel.add(Box.createHorizontalStrut(10));
      imagePanel.add(messagePanel);
      imagePanel.add(Box.createHorizontalGlue());

      ComponentPanel buttonsPanel = new ComponentPanel();
      buttonsPanel.setLayout(new BorderLayout(10, 10));
      buttonsPanel.add(contentList, BorderLayout.CENTER);

      setLayout(new BorderLayout(15, 15));
      setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
      add(imagePanel, BorderLayout.NORTH);
      add(buttonsPanel, BorderLayout.CENTER);
    } catch (Throwable e) {
      // Layout failures are reported, not thrown, leaving a partly built popup.
      ErrorReporter.report(e, this.getClass(), "ENLT Order Detected Dialog - build content pane");
    }
  }

  @Override
  protected void onCommand(String action) {
    // OK only closes the popup and is not forwarded; all other commands go to the superclass.
    if (action == "Ok") {
      requestClose();
    } else {
      super.onCommand(action);
    }
  }

  /**
   * State of the Monitor switch.
   * @return True if switched to on, false otherwise.
   */
  public boolean isSwitchSelected()
  {
      // Reads the checkbox at call time, so it reflects any change the user made after the initial
      // setting.
      return monitorSwitch.isSelected();
  }
}
