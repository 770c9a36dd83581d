/*
 * Renders each entry of the account combo's list as a row with entitlement icons on the left, the
 * account text in the middle and a not-loaded marker on the right. getListCellRendererComponent
 * first applies the list's normal or selection colors through the overridden setters, which push
 * them down to the child panels. It then fills in the text, tooltip, font, type color, loaded
 * state and shared-account icon. The same instance is returned for every row, so each call must
 * reset every property an earlier row may have changed. Fonts, the grouped-view flag and the
 * account index all come from the owning combo.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.orderentry2.AccountDescription;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class AccountCellRenderer extends ComponentPanel
        implements ListCellRenderer {

  /**
   * Constructor
   * @param combo owning combo
   * @param tooltip ignored
   */
  public AccountCellRenderer(final AccountsComboBox combo,
                             final String tooltip) {
    super();
    this.combo = combo;
    this.setOpaque(true);
    this.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
    this.label = new JLabel();
    this.label.setOpaque(true);
    this.entitlementIcons = new EntitlementIconsPanel(combo);
    this.notLoadedIcon = new NotLoadedIconPanel(combo);
    this.setLayout(new BorderLayout());
    this.add(this.entitlementIcons, BorderLayout.WEST);
    this.add(this.label, BorderLayout.CENTER);
    this.add(this.notLoadedIcon, BorderLayout.EAST);
  }

  /**
   * Set the font
   * @param font the new font
   */
  @Override
  public void setFont(final Font font) {
    super.setFont(font);
    // The null checks cover calls that arrive while the superclass constructor runs, before the
    // child fields are assigned.
    if (this.label != null) {
      this.label.setFont(font);
    }
    if (this.entitlementIcons != null) {
      this.entitlementIcons.setFont(font);
    }
    if (this.notLoadedIcon != null) {
      this.notLoadedIcon.setFont(font);
    }
  }

  /**
   * Set forgeround.
   */
  @Override
  public void setForeground(final Color color) {
    // Only the label and the entitlement icons take the foreground; the not-loaded marker draws an
    // image and uses no text color.
    super.setForeground(color);
    if (this.label != null) {
      this.label.setForeground(color);
    }
    if (this.entitlementIcons != null) {
      this.entitlementIcons.setForeground(color);
    }
  }

  /**
   * set bacground
   */
  @Override
  public void setBackground(final Color color) {
    super.setBackground(color);
    if (this.label != null) {
      this.label.setBackground(color);
    }
    if (this.entitlementIcons != null) {
      this.entitlementIcons.setBackground(color);
    }
    if (this.notLoadedIcon != null) {
      this.notLoadedIcon.setBackground(color);
    }
  }

  /**
   * Build the renderer
   */
  @Override
  public Component getListCellRendererComponent(final JList list,
                                                final Object value, final int index,
                                                final boolean isSelected, final boolean cellHasFocus) {
    // The list's base colors are set first so that the type color and the not-loaded background
    // below can override them for this row.
    this.setForeground(isSelected ? list.getSelectionForeground()
            : list.getForeground());
    this.setBackground(isSelected ? list.getSelectionBackground()
            : list.getBackground());
    // Values that are not accounts get blank text and no entitlement icons, so nothing is carried
    // over from the previous row.
    if (value instanceof AccountDescription) {
      this.entitlementIcons.setAccount((AccountDescription) value);
      this.label.setText(value.toString());
    } else {
      this.entitlementIcons.setAccount((AccountDescription) null);
      this.label.setText("");
    }
    // This is the default tooltip; for a real account it is replaced by the long name a few lines
    // below.
    this.setToolTipText(value != null ? value.toString() : "");
    try {
      // A value that is not an AccountDescription is treated like null.
      AccountDescription account = value instanceof AccountDescription
          ? (AccountDescription) value : null;
      if (account != null) {
        this.setToolTipText(account.getLongName());
      }
      AccountType type = (account != null
              ? account.getAccountType() : null);
      // Only REGULAR accounts get the plain font; every other type, and a missing account, is
      // shown in bold.
      this.label.setFont(type == AccountType.REGULAR
              ? this.combo.plainFont : this.combo.boldFont);
      // A type color replaces the background when the row is selected and the text color
      // otherwise. For example, an OFFICE account shows green text when unselected and a green
      // background when selected.
      Color tmpColor = this.colorFor(account);
      if (tmpColor != null) {
        if (isSelected) {
          this.setBackground(tmpColor);
        } else {
          this.setForeground(tmpColor);
        }
      }
      boolean loaded = combo.isAccessible(account);
      if (notLoadedIcon != null) {
        notLoadedIcon.setLoaded(loaded);
      }
      // In grouped view, an inaccessible account gets the configured not-loaded background,
      // darkened when the row is selected. This overrides any type-color background set above.
      if (combo.groupedView && account != null) {
        if (! loaded) {
          Color c = (Color) OrderEntrySettings.getInstance()
                  .getValue("id_color_account_not_loaded");
          if (isSelected) {
            c = ColorUtil.darken(c);
          }
          this.setBackground(c);
        }
      }
      // The setting is read on every render, so changing it takes effect the next time the list
      // repaints.
      boolean iconShowFlag = (Boolean) OrderEntrySettings.getInstance()
              .getValue("Display icon to indicate shared accounts");
      if (! iconShowFlag) {
        label.setIcon(null);
      } else {
        // The icon is cleared in every branch where it is not wanted, because the shared label
        // would otherwise keep the previous row's icon.
        if (combo.accountIndex.isFlagged(account)) {
          String iconName = "Shared Order Book Down";
          ImageIcon icon = IconLoader.loadIcon(iconName);
          label.setIcon(icon);
        } else {
          label.setIcon(null);
        }
      }
    } catch (final Throwable e) {
      // Any failure is reported and the partly updated renderer is still returned, so painting of
      // the remaining rows goes on.
      ErrorReporter.report(e, this.getClass(), "build renderer");
    }
    return this;
  }

  /**
   * Maps an account type to its highlight color. CUSTOM and ENTIRE_BOOK share blue, while REGULAR,
   * any other type and null return null, which leaves the list's own colors in place.
   */
  private Color colorFor(final AccountDescription account) {
    AccountType type = account != null ? account.getAccountType() : null;
    if (type == AccountType.OFFICE) {
      return AccountsComboBox.COLOR_GREEN;
    } else if (type == AccountType.SALES) {
      return AccountsComboBox.COLOR_PURPLE;
    } else if (type == AccountType.CUSTOM
            || type == AccountType.ENTIRE_BOOK) {
      return AccountsComboBox.COLOR_BLUE;
    } else if (type == AccountType.RISK) {
      return AccountsComboBox.COLOR_RED;
    }
    return null;
  }

  final AccountsComboBox combo;
  private EntitlementIconsPanel entitlementIcons;
  private NotLoadedIconPanel notLoadedIcon;

  private JLabel label;
}
