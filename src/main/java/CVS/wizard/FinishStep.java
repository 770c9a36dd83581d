/*
 * Builds the wizard's last screen: a white panel of centered one-line labels, one per line of a
 * localized message. The title comes from the Charts bundle, and button mode 2 is passed to
 * WizardScreen.
 */
package CVS.wizard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class FinishStep
  extends WizardScreen
{
  public FinishStep(String name, String dialogTitle,boolean forced)
  {
    super(name,dialogTitle,Messages.getMessage("Charts","Finish"),(byte) 2,forced);
  }

  @Override
  protected ComponentPanel createContentPanel()
  {
    //-----create the panel from the resource bundle
    ComponentPanel panel = new ComponentPanel();
    panel.setBackground(Color.WHITE);

    //-----set the panel parameters
    HashMap parameters = new HashMap(2);
    // The Next label fills the button placeholder. The "\n" separator is the same one the
    // tokenizer below splits on.
    parameters.put("button",Messages.getMessage("Charts","Next"));
    parameters.put("lineSeparator","\n");

    //-----load the panel from the resource bundle
    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalGlue());
    String rbMessage = Messages.getMessage("Properties","id_finish_message",parameters);
    // Rows appear only for a message with at least one line break. A single-line or missing
    // message leaves just the leading glue. For "A\nB", two rows are added, each followed by a
    // 20-pixel strut, and the closing glue centers them vertically. StringTokenizer drops empty
    // lines, so "A\n\nB" also gives two rows.
    if (rbMessage != null && rbMessage.indexOf("\n") != -1)
    {
      StringTokenizer tokenizer = new StringTokenizer(rbMessage,"\n");
      while (tokenizer.hasMoreTokens())
      {
        panel.add(this.createMessageRow(tokenizer.nextToken()));
        panel.add(Box.createVerticalStrut(20));
      }
      panel.add(Box.createVerticalGlue());
    }

    //-----return the panel
    return panel;
  }

  /**
   * Centers the label horizontally between two glues on a white row.
   */
  private ComponentPanel createMessageRow(String message)
  {
    //-----create the row component
    ComponentPanel panel = new ComponentPanel();

    //-----create the label component
    JLabel label = new JLabel(message);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    //-----layout the columns in the row
    panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
    panel.add(Box.createHorizontalGlue());
    panel.add(label);
    panel.add(Box.createHorizontalGlue());

    //-----return the row
    panel.setBackground(Color.WHITE);
    return panel;
  }

}
