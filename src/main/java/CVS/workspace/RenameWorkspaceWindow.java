/*
 * Dialog that asks for a new workspace name. The constructor sets the title and builds three
 * areas: an info panel on top (template name, icon, scope, frame count), a name panel in the
 * centre (a read-only current title above the editable input), and the buttons at the bottom. The
 * input field and button row are inherited fields that this class fills. A RenameFocusAction is
 * queued through SwingUtils.invokeLater so that focus and select-all run after construction, once
 * the input exists.
 */
package CVS.workspace;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.TextInputDialog;
import CVS.ComponentsV2.editors.IconTextField;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The <code>RenameWorkspaceWindow</code> window.
 *
 */
class RenameWorkspaceWindow extends TextInputDialog
{
   /** The info panel. */
   private ComponentPanel infoPanel;

   /** The name panel. */
   private ComponentPanel namePanel;

   /**
    * Constructs a new <code>RenameWorkspaceWindow</code> instance with the
    * <code>name</code> as initial value.
    *
    * @param name the window name.
    */
   public RenameWorkspaceWindow(String name, WorkspaceTemplate wsTemplate, int nrFrames, boolean isInternal)
   {
      setTitle(Messages.getMessage("General", "Change workspace name"));

      try
      {
         initLayout(name, wsTemplate, nrFrames, isInternal);
      }
      catch (Throwable t)
      {
         // Any failure while building is reported here instead of thrown, so the constructor still
         // returns a window, possibly only partly laid out.
         ErrorReporter.report(t, getClass(), "RenameWorkspaceWindow.RenameWorkspaceWindow() - ");
      }
   }

   /**
    * Initializes this window.
    *
    * @param name the window name.
    */
   private void initLayout(String name, final WorkspaceTemplate wsTemplate, final int nrFrames, final boolean isInternal)
   {
      // createNamePanel assigns the inherited input field before it queues the focus action that
      // reads it.
      infoPanel = createInfoPanel(wsTemplate, nrFrames, isInternal);
      namePanel = createNamePanel(name);

      buttons = createButtons();

      setBackground(Color.WHITE);

      // set the layout
      setLayout(new BorderLayout(10, 0));

      // add the content
      add(infoPanel, BorderLayout.NORTH);
      add(namePanel, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);

      setBorder(BorderFactory.createEmptyBorder(15, 10, 15, 10));
   }

   private ComponentPanel createInfoPanel(final WorkspaceTemplate wsTemplate, final int nrFrames, final boolean isInternal)
   {
      // All info labels share a mid-grey text colour of 90,90,90.
      final int c = 90;
      final Color txtColor = new Color(c, c, c);

      // With no template this stays null, and the template row is left out of the panel.
      JLabel wsTypeLabel = null;
      if(wsTemplate != null)
      {
         wsTypeLabel = new JLabel(wsTemplate.getName());
         wsTypeLabel.setFont(getFont());
         wsTypeLabel.setForeground(txtColor);
      }

      final JLabel nrFramesLabel = new JLabel(" - nr. frames: " + nrFrames);
      nrFramesLabel.setFont(getFont());
      nrFramesLabel.setForeground(txtColor);

      final String scopeString = isInternal ? Messages.getMessage("General", "Internal") : Messages.getMessage("General", "External");
      final JLabel internalLabel = new JLabel(" - " + scopeString);
      internalLabel.setFont(getFont());
      internalLabel.setForeground(txtColor);

      ImageIcon icon = IconLoader.loadIcon("Rename Workspace large");

      ComponentPanel panel = new TransparentPanel();
      panel.setLayout(new GridBagLayout());

      GridBagConstraints gbc = new GridBagConstraints();
      if(wsTypeLabel != null)
      {
         // The template name spans both columns, with a 20 pixel gap below it.
         gbc.gridwidth = 2;
         gbc.gridx = 0;
         gbc.insets = new Insets(0, 0, 20, 0);
         panel.add(wsTypeLabel, gbc);
      }

      // The icon spans two rows in the first column; weightx gives it the spare width, and EAST
      // keeps it next to the labels.
      gbc.gridwidth = 1;
      gbc.gridheight = 2;
      gbc.insets = new Insets(0, 6, 0, 0);
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.EAST;
      panel.add(new JLabel(icon), gbc);

      // Both labels go in column 1, one per row. weighty spreads the rows, so the scope label sits
      // at the top and the frame count at the bottom, beside the icon.
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridx = 1;
      gbc.gridheight = 1;
      gbc.weighty = 1.0;
      panel.add(internalLabel, gbc);

      gbc.anchor = GridBagConstraints.SOUTHWEST;
      panel.add(nrFramesLabel, gbc);

      return panel;
   }

   private ComponentPanel createNamePanel(String name)
   {
      final String promptStr = Messages.getMessage("General", "id_rename_to") + ":";
      final Font f = getFont();

      // Fills the inherited input field with the current name, so select-all lets typing replace
      // it.
      input = new IconTextField(name, IconLoader.loadIcon("Rename"));
      input.setFont(f);

      // schedule the action that focuses the name input
      SwingUtils.invokeLater(new RenameFocusAction(this));

      JLabel prompt = new JLabel(promptStr);
      prompt.setFont(f);

      final String titlePrompt = Messages.getMessage("Properties", "id_title");
      final JLabel label = new JLabel(titlePrompt + ": ");
      label.setFont(f);

      // Read-only copy of the current name, kept visible while the input is edited.
      final JTextField titleInput = new JTextField(name);

      titleInput.setEditable(false);
      titleInput.setFont(f);

      // grey background for the read-only field
      titleInput.setBackground(new Color(245, 245, 245));

      final int hgap = 0;

      ComponentPanel panel = new TransparentPanel();
      panel.setLayout(new GridBagLayout());

      // One column where each add starts a new row. Fill and weightx stretch every row to the
      // panel width, and the insets give 15 above the title, 8 before the prompt and 15 under the
      // input.
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(15, hgap, 2, 0);
      gbc.gridx = 0;

      panel.add(label, gbc);

      gbc.insets = new Insets(0, hgap, 8, 0);
      panel.add(titleInput, gbc);

      gbc.insets = new Insets(0, hgap, 2, 0);
      panel.add(prompt, gbc);

      gbc.insets = new Insets(0, hgap, 15, 0);
      panel.add(input, gbc);

      return panel;
   }

   /**
    * Releases the window resources.
    */
   @Override
   public void release()
   {
      // When canClose() reports true, nothing is disposed here; otherwise both panels are disposed
      // before the superclass release.
      if(canClose())
         return;

      infoPanel.dispose();
      namePanel.dispose();

      super.release();
   }
}
