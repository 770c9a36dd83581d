/*
 * Editor of the account combo: a text field flanked by entitlement icons and a not-loaded marker.
 * setItem shows an item's text. getItem turns the typed text back into an account by searching the
 * combo's index from the selected position, wrapping around, and falls back to a new account built
 * from the upper-cased text. The last text and its result are cached so that repeated calls with
 * unchanged text skip the search, and the account listener clears this cache when the list
 * changes. refreshColors updates the marker and, in grouped view, darkens the colors for accounts
 * that are not accessible.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.OperatingSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Editor for the account combo.
 */
class AccountsComboBoxEditor extends ComponentPanel implements ComboBoxEditor{

  /**
   * Constructor
   * @param combo the combo
   * @param borderColor border, if needed
   */
  public AccountsComboBoxEditor(final AccountsComboBox combo,
      final Color borderColor) {
    super();
    this.combo = combo;
    this.setOpaque(false);
    this.editorField = new EditorField("field");
    // The default colors are saved once, so refreshColors can restore them before darkening.
    // Without this, repeated refreshes would darken the field step by step.
    this.background = this.editorField.getBackground();
    this.selectionColor = this.editorField.getSelectionColor();
    // The line border in the given color is added only on Linux.
    if (OperatingSystem.detect().getKey() == OperatingSystem.LINUX.getKey()) {
      final LineBorder border = new LineBorder(borderColor, 1);
      this.editorField.setBorder(border);
    }
    this.entitlementIcons = new EntitlementIconsPanel(combo);
    this.entitlementIcons.setBackground(this.background);
    this.notLoadedIcon = new NotLoadedIconPanel(combo);
    this.notLoadedIcon.setBackground(this.background);
    this.setLayout(new BorderLayout());
    this.add(this.entitlementIcons, BorderLayout.WEST);
    this.add(this.editorField, BorderLayout.CENTER);
    this.add(this.notLoadedIcon, BorderLayout.EAST);
  }

  @Override
  public Component getEditorComponent() {
    return this.editorField;
  }

  public void refreshColors() {
    try {
      if (notLoadedIcon != null) {
        // A REGULAR account without settings counts as loaded, and other accounts ask the combo.
        // Empty text, or an item that is not an account, shows no marker.
        if (getItem() instanceof AccountDescription account) {
          if (account.getSettings() == null
              && account.getAccountType() == AccountType.REGULAR) {
            notLoadedIcon.setLoaded(true);
          } else {
            boolean loaded = this.combo.isAccessible(account);
            notLoadedIcon.setLoaded(loaded);
          }
        } else {
          notLoadedIcon.setLoaded(true);
        }
      }
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass(), "AccountsComboBox.Editor"
          + "->update notLoadedYet icon");
    }
    // Outside grouped view the colors are left as they are and only the marker is updated.
    if (!this.combo.groupedView) {
      return;
    }
    // The saved defaults are restored first, so an account that became accessible again loses its
    // darkened colors.
    this.editorField.setBackground(background);
    this.editorField.setSelectionColor(selectionColor);
    if (this.entitlementIcons != null) {
      this.entitlementIcons.setBackground(background);
    }
    if (this.notLoadedIcon != null) {
      this.notLoadedIcon.setBackground(background);
    }
    try {
      // getItem here runs the same cached lookup, so it may be an account built from free text
      // rather than a list entry.
      final AccountDescription desc =
          (AccountDescription) this.getItem();
      if (desc != null) {
        if (!combo.isAccessible(desc)) {
          Color bg = ColorUtil.darken(background);
          Color sc = ColorUtil.darken(selectionColor);
          this.editorField.setBackground(bg);
          this.editorField.setSelectionColor(sc);
          if (this.entitlementIcons != null) {
            this.entitlementIcons.setBackground(bg);
          }
          if (notLoadedIcon != null) {
            notLoadedIcon.setBackground(bg);
          }
        }
      }
    } catch (final ArrayIndexOutOfBoundsException exc) {
      //Ok if list is empty
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass(), "AccountsComboBox.Editor"
          + "->update color");
    }
  }

  @Override
  public void setItem(final Object item) {
    try {
      // A null item shows an empty field.
      this.editorField.setText((item == null ? "" : item.toString()));
      if (item instanceof AccountDescription) {
        this.entitlementIcons.setAccount((AccountDescription) item);
      } else {
        this.entitlementIcons.setAccount((AccountDescription) null);
      }
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass(), "set item");
    }
  }

  /**
   * Look up the account, among current. If not found, then just return
   * an account comprised of what the user types in. For users who wish to
   * allow the ability to be able to type an account that is not in this
   * list.
   * @return good value
   */
  @Override
  public Object getItem() {
    String text = this.combo.editor.getTextField().getText();
    if (text == null || text.length() == 0) {
      return null;
    } else {
      // A cache hit returns the previous result without searching. The cache key is the raw text,
      // so typing "abc" and then "ABC" searches twice.
      if (SwingUtils2.equalsNullSafe(text, this.lastText)) {
        return lastResult;
      } else {
        // The key is cleared before searching, so if the search throws, the next call searches
        // again instead of pairing this text with an old result.
        this.lastText = null;
      }
      final String upperText = text.toUpperCase();

      final Object originalString
          = this.combo.getSelectedItem();
      // The popup helper is told about the upper-cased text and the selected item's string before
      // the search runs.
      this.combo.popupHelper.onChange(upperText,
          (originalString == null ? null : originalString.toString()));
      lastResult = this.findMatch(upperText,
          this.combo.getSelectedIndex());
      this.lastText = text;
      return lastResult;
    }
  }
  String lastText = null;
  Object lastResult = null;

  /**
   * Searches from the selected index to the end, then from the start up to it. For example, with
   * five accounts and selected index 3, it checks 3, 4, 0, 1 and 2. Only entries the visibility
   * filter accepts can match, either by display text or by id, and an id match is not allowed for
   * ENTIRE_BOOK accounts.
   */
  private Object findMatch(String upperText, final int selectedIndex) {
    final ObjectListView accounts =
        this.combo.accountIndex.getOrders();
    for (int i = selectedIndex; i < accounts.size(); ++i) {
      final AccountDescription e =
          (AccountDescription) accounts.get(i);
      if (e != null) {
        if (combo.accountVisibilityFilter.accepts(e)) {
          if (e.toString().toUpperCase().equalsIgnoreCase(upperText)
              || (e.getId().equalsIgnoreCase(upperText)
              && e.getAccountType() != AccountType.ENTIRE_BOOK)) {
            return e;
          }
        }
      }
    }
    for (int i = 0; i < selectedIndex; ++i) {
      final AccountDescription e =
          (AccountDescription) accounts.get(i);
      if (e != null) {
        if (combo.accountVisibilityFilter.accepts(e)) {
          if (e.toString().toUpperCase().equalsIgnoreCase(upperText)
              || (e.getId().equalsIgnoreCase(upperText)
              && e.getAccountType() != AccountType.ENTIRE_BOOK)) {
            return e;
          }
        }
      }
    }
    // When nothing matches, a new account named by the upper-cased text is returned, so a user can
    // type an account that is not in the list.
    return new AccountDescription(upperText, null, null, null, null, 0);
  }

  /**
   * Select all of the text
   */
  @Override
  public void selectAll() {
    // Both this field and the combo editor's field are selected.
    this.editorField.selectAll();
    if (this.combo.editor.getTextField() != null) {
      this.combo.editor.getTextField().selectAll();
    }
  }

  @Override
  public void addActionListener(final ActionListener l) {
    // Listeners attach to the inner text field, so pressing Enter there fires them.
    if (this.editorField != null) {
      this.editorField.addActionListener(l);
    }
  }

  @Override
  public void removeActionListener(final ActionListener l) {
    if (this.editorField != null) {
      this.editorField.removeActionListener(l);
    }
  }

  /**
   * @return the field
   */
  public JTextField getTextField() {
    return this.editorField;
  }

  final AccountsComboBox combo;
  EditorField editorField;
  private Color background;
  private Color selectionColor;
  private EntitlementIconsPanel entitlementIcons;
  private NotLoadedIconPanel notLoadedIcon;

  /**
   * Set the font
   * @param font the new font
   */
  @Override
  public void setFont(final Font font) {
    // Only the children receive the font, and the null checks cover calls made before they exist.
    if (this.editorField != null) {
      this.editorField.setFont(font);
    }
    if (this.entitlementIcons != null) {
      this.entitlementIcons.setFont(font);
    }
    if (this.notLoadedIcon != null) {
      this.notLoadedIcon.setFont(font);
    }
  }

  /**
   * Request focus.
   */
  @Override
  public void requestFocus() {
    if (this.editorField != null) {
      this.editorField.requestFocus();
    }
  }
}
