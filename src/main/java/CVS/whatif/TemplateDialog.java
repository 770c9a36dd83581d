/*
 * Popup for naming, picking and deleting the saved what-if templates of a TemplatePanel. The
 * constructor starts a TemplateListLoader thread that fills the list, which shows a placeholder
 * item until then. A TemplateSelectionListener copies the chosen name into the text field.
 * handleButton takes a button id: Yes or Ok marks the dialog confirmed and closes it, No (labelled
 * Delete) asks for confirmation and schedules a TemplateRemovalTask while the dialog stays open,
 * and any other id closes it. After the dialog closes, the owner reads isConfirmed and
 * getTemplateName and then calls destroy.
 */
package CVS.whatif;

import CVS.IconLoader;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

class TemplateDialog extends PopupContent
{
  JTextField nameField;
  JList templateList;
  private boolean confirmed;
  private ControlPane buttonPanel;
  private TemplatePanel owner;
  private TemplateDialogButtons buttonListener;
  private TemplateSelectionListener selectionListener;
  private TemplateRemovalTask deleteTask;
  private TemplateListLoader templateLoader;

  public TemplateDialog(TemplatePanel owner, String mode)
  {
    super();
    setTitle(mode + " \"What If\" Template");

    this.owner = owner;
    this.confirmed = false;

    // Both modes label the Yes button with the mode and the No button Delete; only Save mode also
    // gives Yes a save icon.
    if(mode.equals("Save")) {
      buttonPanel = new YesNoCancelPane(0, mode, "Delete", "Cancel");
      buttonPanel.setControlIcon("Yes",
        IconLoader.loadIcon("Save Settings large"));
      buttonPanel.setControlIcon("No",
        IconLoader.loadIcon("Delete trash"));
      buttonPanel.onAction();
    }
    else {
      buttonPanel = new YesNoCancelPane(0, mode, "Delete", "Cancel");
      buttonPanel.setControlIcon("No",
        IconLoader.loadIcon("Delete trash"));
      buttonPanel.onAction();
    }
    buttonListener = new TemplateDialogButtons(this);
    buttonPanel.addListener(buttonListener);

    Vector vp = new Vector();
    vp.addElement("Loading templates ... ");
    templateList = new JList(vp);
    templateLoader = new TemplateListLoader(this);
    templateLoader.start();

    selectionListener = new TemplateSelectionListener(this);
    templateList.addListSelectionListener(selectionListener);

    buildLayout();
  }

  /**
   * Detaches the list and button listeners added in the constructor, then destroys the button pane
   * and the popup.
   */
  @Override
  public void destroy()
  {
    templateList.removeListSelectionListener(selectionListener);
    buttonPanel.removeListener(buttonListener);
    buttonPanel.destroy();
    super.destroy();
  } /* destroy */

  /**
   * Stacks the name field above the titled, scrollable template list with glue between them, and
   * places the button pane along the bottom.
   */
  private void buildLayout()
  {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    JPanel topPanel = new JPanel();
    JPanel namePanel = new JPanel();
    nameField = new JTextField();
    nameField.setFont(font);
    namePanel.setLayout(new BorderLayout());
    namePanel.add(nameField, BorderLayout.CENTER);

    JPanel pp = new JPanel();
    JLabel l = new JLabel("Templates");
    l.setFont(font);
    templateList.setFont(font);
    StyledScrollPane sp = new StyledScrollPane(templateList);
    pp.setLayout(new BorderLayout());
    pp.add(l, BorderLayout.NORTH);
    pp.add(sp, BorderLayout.CENTER);

    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
    topPanel.add(Box.createVerticalGlue());
    topPanel.add(namePanel);
    topPanel.add(Box.createVerticalGlue());
    topPanel.add(pp);
    topPanel.add(Box.createVerticalGlue());

    topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

    setLayout(new BorderLayout());
    add(topPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  } /* buildLayout */

  final void handleButton(String modeTxt)
  {
    // Ok is accepted alongside Yes; confirmed is never reset once set.
    if(modeTxt.equals("Yes") || modeTxt.equals("Ok")) {
      confirmed = true;
    }
    // No is the Delete button and leaves the dialog open. With no selection, getSelectedValue is
    // null, so the toString call throws inside the try and nothing is deleted.
    if(modeTxt.equals("No")) {
      ConfirmationDialog cd = new ConfirmationDialog(
        Messages.getMessage("General", "id_delete_template_confirmation"));
      cd.showPopupOnTop(this, true);
      if(cd.wasConfirmed()) {
        try {
          Object val = templateList.getSelectedValue();
          deleteTask = new TemplateRemovalTask(this, val.toString());
          SwingUtils.invokeLater(deleteTask);
        }
        catch(Throwable e) {}
      }
    }
    else {
      handleClose();
    }
  } /* handleButton */

  public boolean isConfirmed()
  {
    return confirmed;
  } /* isConfirmed */

  public String getTemplateName()
  {
    // A blank or whitespace-only name returns null, which the owner treats as nothing to save or
    // load.
    String s = nameField.getText().trim();
    if(s.length() == 0) {
      return null;
    }
    return s;
  } /* getTemplateName */

  /**
   * Copies the owner's template names into a sorted Vector. If reading or sorting fails, the error
   * is reported and the names gathered so far are returned.
   */
  final Vector loadTemplateNames()
  {
    Iterator itr;
    String name;
    Vector names = new Vector();

    try {
      itr = owner.getTemplates().keySet().iterator();
      while(itr.hasNext()) {
        name = (String)itr.next();
        names.addElement(name);
      }
      Sorter.sort(names);
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), " load the template");
    }
    return names;
  } /* loadTemplateNames */

  /**
   * Returns the remaining names sorted, after removing the entry from the owner's map and having
   * the owner persist the whole map again. A failure is reported and the partial list is returned.
   */
  final Vector deleteTemplate(String name)
  {
    Iterator itr;
    String s;
    Vector names = new Vector();

    try {
      itr = owner.getTemplates().keySet().iterator();
      while(itr.hasNext()) {
        s = (String)itr.next();
        if(!s.equals(name)) {
          names.addElement(s);
        }
      }
      owner.getTemplates().remove(name);
      owner.saveTemplates();
      Sorter.sort(names);
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), " delete a template");
    }
    return names;
  } /* deleteTemplate */
}
