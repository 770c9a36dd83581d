/*
 * Shows a pop-up that edits one message entry: its ID, English text, translation in a chosen
 * language and details. Which fields are editable depends on the language and on editIdMode;
 * fields left editable get the ColumnDef mouse handler, the others are made read-only. The "Ok"
 * and "Cancel" commands record the outcome in confirmed and close the pop-up, after which the
 * caller reads isConfirmed and the four getters. editField opens a TranslationDialog on one field
 * and copies its text back only when accepted, and FocusTask, queued at the end of the
 * constructor, focuses the first field to edit.
 */
package CVS.i18n;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.Language;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Pop-up window used for editing an entry
 */
class EditEntryDialog extends PopupContent
{
  /**
   * Package visible so FocusTask can give it the focus.
   */
  EditorField idField;
  private EditorField engField;
  /**
   * Also read by FocusTask, which focuses it for any language other than English.
   */
  EditorField lngField;
  private EditorField detailsField;
  private OkCancelPane buttons;
  /**
   * Stays false unless the "Ok" command was handled.
   */
  private boolean confirmed;
  private Font font;
  /**
   * Registered on every field left editable; its code decides what a mouse action on a field does.
   */
  private ColumnDef mouseHandler;
  /**
   * Created with this dialog as owner; it copies selected text to the system clipboard or replaces
   * a field's text with clipboard text, depending on the menu item's action command.
   */
  ClipboardActionListener clipboardHandler;


  public EditEntryDialog(String idStr, String engStr, String lngStr, String detailsStr, Language language, boolean editIdMode)
  {
    String title;

    if (editIdMode ==  true)
    {
      title = Messages.getMessage("General" ,"Edit ID");
    }
    else
    {
      title = Messages.getMessage("General" ,"Edit Entry");
    }

    setTitle(title);

    // Font for the selected language
    font = FontFactory.getFontByLanguage(language, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);

    mouseHandler = new ColumnDef(this);
    clipboardHandler = new ClipboardActionListener(this);

    // The English font goes to the ID, English and details fields; the language font built above
    // goes only to the translation field.
    Font fontEn = FontFactory.getFontByLanguage(Language.LANGUAGE_EN, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);

    idField = new EditorField("Id");
    idField.setText(idStr);
    idField.setFont(fontEn);
    // The ID is editable only when editing IDs in English; in every other case it is read-only and
    // gets no mouse handler.
    if ((language.equals(Language.LANGUAGE_EN) == true)&&(editIdMode ==  true))
    {
      idField.addMouseListener(mouseHandler);
    }
    else
    {
      idField.setEditable(false);
    }

    engField = new EditorField("Eng");
    engField.setText(engStr);
    engField.setFont(fontEn);
    // The English text and details follow the opposite rule: editable only in English outside ID
    // mode, so in ID mode only the ID can change.
    if ((language.equals(Language.LANGUAGE_EN) == true)&&(editIdMode ==  false))
    {
      engField.addMouseListener(mouseHandler);
    }
    else
    {
      engField.setEditable(false);
    }

    lngField = new EditorField("Lng");
    lngField.setText(lngStr);
    lngField.setFont(font);
    // The translation field is never made read-only; for English it still gets the handler but is
    // not added to the layout below.
    lngField.addMouseListener(mouseHandler);

    detailsField = new EditorField("Details");
    detailsField.setText(detailsStr);
    detailsField.setFont(fontEn);
    if ((language.equals(Language.LANGUAGE_EN) == true)&&(editIdMode ==  false))
    {
      detailsField.addMouseListener(mouseHandler);
    }
    else
    {
      detailsField.setEditable(false);
    }

    buttons = new OkCancelPane(SwingConstants.HORIZONTAL, 10, "Change", "Cancel");
    buttons.addListener(getActionListener());

    ComponentPanel content = new ComponentPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.add(labeledRow(Messages.getMessage("General", "Id:"), idField));
    content.add(Box.createVerticalStrut(5));
    content.add(labeledRow(Messages.getMessage("General", "Eng:"), engField));

    // For English the "Eng" row already shows the text, so no separate language row is added.
    if (language.equals(Language.LANGUAGE_EN) == false)
    {
      content.add(Box.createVerticalStrut(5));
      content.add(labeledRow(language.toString()+ ":", lngField));
    }

    content.add(Box.createVerticalStrut(5));
    content.add(labeledRow(Messages.getMessage("General", "Details:"), detailsField));
    content.add(Box.createVerticalStrut(10));

    ObjectList notesRows = new ObjectList();
    // The notes message is looked up with "lineSeparator" replaced by a newline so its line break
    // can be found.
    HashMap replacements = new HashMap(1);
    replacements.put("lineSeparator", "\n");
    boolean isOneRow;
    // indexOf returns -1 when the message has no newline, which selects a single label.
    int firstRow = Messages.getMessage("General", "id_notes_message", replacements).indexOf("\n");
    if (firstRow == -1)
    {
      isOneRow = true;
    }
    else
    {
      isOneRow = false;
    }

    if (isOneRow ==  true)
    {
      JLabel label = new JLabel(Messages.getMessage("General", "id_notes_message", replacements));
      label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      notesRows.add(label);
    }
    else
    {
      String multiLines = Messages.getMessage("General", "id_notes_message", replacements);
      Font font2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      // Example: "A\nB" splits into "A" and "B"; with two or more newlines the second label gets
      // everything after the first one, further newlines included.
      JLabel line1 = new JLabel(multiLines.substring(0, multiLines.indexOf("\n")));
      JLabel line2 = new JLabel(multiLines.substring(multiLines.indexOf("\n") + 1));
      line1.setFont(font2);
      line2.setFont(font2);

      notesRows.add(line1);
      notesRows.add(line2);
    }

    content.add(notesRow(notesRows));

    setLayout(new BorderLayout(10, 10));
    add(content, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Focus is requested later through SwingUtils.invokeLater, once the constructor has built all
    // the fields.
    SwingUtils.invokeLater(new FocusTask(this, language));
  }


  @Override
  public void destroy()
  {
    if (canClose() == true) return;

    // Listeners are removed before the components are destroyed or disposed, and the mouse handler
    // reference is dropped afterwards.
    buttons.removeListener(getActionListener());
    buttons.destroy();

    idField.removeMouseListener(mouseHandler);
    engField.removeMouseListener(mouseHandler);
    lngField.removeMouseListener(mouseHandler);
    detailsField.removeMouseListener(mouseHandler);
    mouseHandler = null;

    idField.dispose();
    engField.dispose();
    lngField.dispose();
    detailsField.dispose();

    super.destroy();
  }


  private ComponentPanel labeledRow(String label, EditorField component)
  {
    // Every field is forced to 400 pixels wide at its preferred height, so fields line up whatever
    // the label length.
    component.setFixedSize(400, component.getPreferredDimension().height);

    ComponentPanel row = new ComponentPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

    JLabel labelCompo = new JLabel(label);
    labelCompo.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    row.add(labelCompo);
    row.add(Box.createHorizontalStrut(10));
    // The glue pushes the field to the right edge, so all fields form one column.
    row.add(Box.createHorizontalGlue());

    row.add(component);
    return row;
  }


  /**
   * Puts one note label per row, with "Notes:" before the first and later rows indented by that
   * caption's width plus 5 pixels. Example: a caption 40 pixels wide gives the second row a
   * 45-pixel strut, equal to the caption plus the 5-pixel gap, so both lines start at the same x.
   */
  private ComponentPanel notesRow(ObjectList rows)
  {
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JLabel label = new JLabel(Messages.getMessage("General", "Notes:"));
    label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
    int labelWidth = fontMetrics.stringWidth(label.getText());

    Iterator data = rows.iterator();
    while (data.hasNext() ==  true)
    {
      JLabel currentLabel = (JLabel) data.next();
      ComponentPanel rowPanel = new ComponentPanel();
      rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));

      // first() is compared by identity, so only the very first label object gets the caption.
      if (currentLabel == rows.first())
      {
        rowPanel.add(label);
        rowPanel.add(Box.createHorizontalStrut(5));
      }
      else
      {
        rowPanel.add(Box.createHorizontalStrut(labelWidth + 5));
      }

      rowPanel.add(currentLabel);
      rowPanel.add(Box.createHorizontalGlue());
      panel.add(rowPanel);
      // Every row but the last gets an extra 2-pixel strut.
      if (currentLabel != rows.last())
      {
        rowPanel.add(Box.createVerticalStrut(2));
      }
    }

    return panel;
  }


  /**
   * @see CVS.ComponentsV2.PopupContent#onCommand(String)
   */
  @Override
  protected void onCommand(String command)
  {
    // Both commands set confirmed before requestClose, so the result is known once the pop-up
    // closes.
    if (command.equals("Ok") ==  true)
    {
      confirmed = true;
      requestClose();
    }
    else if (command.equals("Cancel") ==  true)
    {
      confirmed = false;
      requestClose();
    }
    else super.onCommand(command);
  }


  public boolean isConfirmed()
  {
    return confirmed;
  }


  public String getId()
  {
    return idField.getText();
  }


  public String getEng()
  {
    return engField.getText();
  }


  public String getLng()
  {
    return lngField.getText();
  }


  public String getDetails()
  {
    return detailsField.getText();
  }


  /**
   * Called when the text from the cell has to be modified
   * (i.e. edited, copied, pasted) via an external dialog box
   * @param field
   */
  void editField(EditorField field)
  {
    // The English text goes along as reference, together with the field's name and font.
    TranslationDialog dialog = new TranslationDialog(field.getText(), engField.getText(), field.getFieldName(), field.getFont());

    dialog.showPopupOnTop(this, true);

    // The field keeps its text unless the dialog was accepted; the dialog is destroyed either way.
    if (dialog.isAccepted() ==  true)
    {
      field.setText(dialog.getText());
    }

    dialog.destroy();
  }

}
