/*
 * Builds the wizard's opening screen on a white panel. Two localized messages are each split on
 * line breaks into centered label rows, with a 20-pixel gap between the two blocks and glue above
 * and below to center everything vertically. The title comes from id_welcome, and button mode 0 is
 * passed to WizardScreen.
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

class WelcomeStep
  extends WizardScreen
{
  public WelcomeStep(String name, String dialogTitle,boolean forced)
  {
    super(name,dialogTitle,Messages.getMessage("Properties","id_welcome"),(byte) 0,forced);
  }

  @Override
  protected ComponentPanel createContentPanel()
  {
    //-----create the panel from the resource bundle
    ComponentPanel panel = new ComponentPanel();

    //-----set the panel parameters
    HashMap parameters = new HashMap(1);
    parameters.put("lineSeparator","\n");

    //-----load the panel from the resource bundle
    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalGlue());
    String rbMessage = Messages.getMessage("Properties","id_server_conf_wiza",parameters);
    // Rows are added only when the message contains a line break. No strut goes between rows here,
    // so its lines stack directly, and StringTokenizer drops empty lines.
    if (rbMessage != null && rbMessage.indexOf("\n") != -1)
    {
      StringTokenizer tokenizer = new StringTokenizer(rbMessage,"\n");
      while (tokenizer.hasMoreTokens())
      {
        panel.add(this.createMessageRow(tokenizer.nextToken()));
      }
    }

    //-----put a separator
    panel.add(Box.createVerticalStrut(20));

    //-----load the button help
    parameters = new HashMap(1);
    // The second message receives the localized Next label and skip text, plus the same "\n"
    // separator.
    parameters.put("button",Messages.getMessage("Charts","Next"));
    parameters.put("skip", Messages.getMessage("Properties", "id_skip_server_conf"));
    parameters.put("lineSeparator","\n");
    rbMessage = Messages.getMessage("Properties", "id_press_button", parameters);
    if (rbMessage != null && rbMessage.indexOf("\n") != -1)
    {
      StringTokenizer tokenizer = new StringTokenizer(rbMessage,"\n");
      while (tokenizer.hasMoreTokens())
      {
        panel.add(this.createMessageRow(tokenizer.nextToken()));
      }
    }

    //-----return
    panel.add(Box.createVerticalGlue());
    panel.setBackground(Color.WHITE);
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
