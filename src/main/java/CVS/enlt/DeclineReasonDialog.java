/*
 * Popup that asks the user to confirm declining an eNLT order and to type a reason. The
 * constructor titles it with the order's description, creates an OK/Cancel pane and a reason
 * field, then lays them out. OK or Cancel sets the declined flag and requests closing. After the
 * popup closes, a caller reads isDeclined for the choice and getReason for the typed text.
 */
package CVS.enlt;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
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

public class DeclineReasonDialog extends PopupContent {
  private EditorField reasonField;
  private OkCancelPane buttonPanel;
  private boolean declined;

  public DeclineReasonDialog(EnltOrder order) {
    super();
    // Stays empty when no order is given, so the title then ends with the translated label and one
    // trailing space.
    String symbol = "";
    if (order != null) {
      symbol = order.getDescription();
    }
    setTitle(Messages.getMessage("OrderEntry", "Decline order") + " " + symbol);
    this.buttonPanel = new OkCancelPane(10);
    this.buttonPanel.updateFont(getActionListener());
    this.reasonField = new EditorField("Reason");

    buildContentPane();
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    this.buttonPanel.setListener(getActionListener());
    this.buttonPanel.destroy();
    this.reasonField.dispose();
    super.destroy();
  }

  /**
   * False until the user presses OK; Cancel resets it to false.
   */
  public boolean isDeclined() {
    return declined;
  }

  private void buildContentPane() {
    try {
      Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      FontMetrics metrics = FallbackFont.getMetrics(plainFont);

      // Rows are at least 25 pixels high and 300 wide: a 16-pixel font height gives max(19, 25) =
      // 25, and an 11-pixel W gives max(253, 300) = 300.
      int rowHeight = Math.max(metrics.getHeight() + 3, 25);
      int rowWidth = Math.max(metrics.stringWidth("W") * 23, 300);

      // Buttons are 10 pixels taller than an input row.
      buttonPanel.setControlHeight("Ok", rowHeight + 10);
      buttonPanel.setControlHeight("Cancel", rowHeight + 10);

      ComponentPanel messagePanel = new ComponentPanel();
      messagePanel.setLayout(new BorderLayout(10, 10));
      AutoSizeLabel message = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Please write a reason for declining the order"));
      message.setFont(boldFont);

      JLabel icon = new JLabel(IconLoader.loadIcon("Confirmation large"));
      TransparentPanel iconPanel = new TransparentPanel();
      iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
      iconPanel.add(Box.createHorizontalGlue());
      iconPanel.add(icon);
      iconPanel.add(Box.createHorizontalStrut(10));
      iconPanel.add(message);
      iconPanel.add(Box.createHorizontalGlue());
      messagePanel.add(iconPanel, BorderLayout.CENTER);

      ComponentPanel textPanel = new ComponentPanel();
      textPanel.setLayout(new BorderLayout(10, 10));
      ComponentPanel reasonPanel = new ComponentPanel();
      reasonPanel.setLayout(new BoxLayout(reasonPanel, BoxLayout.X_AXIS));
      reasonPanel.setFont(plainFont);
      this.reasonField.setHeight(rowHeight);
      this.reasonField.setWidth(rowWidth);
      this.reasonField.setFont(plainFont);
      reasonPanel.add(Box.createHorizontalGlue());
      reasonPanel.add(this.reasonField);
      reasonPanel.add(Box.createHorizontalGlue());
      textPanel.add(reasonPanel, BorderLayout.CENTER);

      ComponentPanel buttonsPanel = new ComponentPanel();
      buttonsPanel.setLayout(new BorderLayout(10, 10));
      buttonsPanel.add(buttonPanel, BorderLayout.CENTER);

      setLayout(new BorderLayout(15, 15));
      setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
      add(messagePanel, BorderLayout.NORTH);
      add(textPanel, BorderLayout.CENTER);
      add(buttonsPanel, BorderLayout.SOUTH);
    } catch (Throwable e) {
      // A failure while building is reported, not thrown, and leaves the popup with whatever
      // components were added before it.
      ErrorReporter.report(e, this.getClass(), "Decline Reason Dialog - build content pane");
    }
  }

  @Override
  protected void onCommand(String action) {
    // OK and Cancel both request closing and differ only in the declined flag; every command,
    // these two included, is then passed on to the superclass.
    if (action == "Ok") {
      declined = true;
      requestClose();
    } else if (action == "Cancel") {
      declined = false;
      requestClose();
    }
    super.onCommand(action);
  }

  /**
   * Returns the field text whether or not the user confirmed, so it means something only together
   * with isDeclined.
   */
  public String getReason() {
    return reasonField.getText();
  }
}
