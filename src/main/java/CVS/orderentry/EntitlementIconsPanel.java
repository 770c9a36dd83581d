/*
 * Draws up to three small status icons for one account, marking trading, risk and EFP, in columns
 * on the left of a combo row or the editor. Which columns appear depends on feature gates read
 * once at construction and on what the combo's account index reports through hasPending, hasOpen
 * and hasLive. updateWidth sizes the panel for those columns and paintComponent draws into the
 * same layout, so both must agree on the column order and the 3-pixel gaps. The icon size comes
 * from combo.measureWidth applied to the font size.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

class EntitlementIconsPanel extends ComponentPanel {
  /**
   * Constructor
   */
  EntitlementIconsPanel(final AccountsComboBox combo) {
    super();
    this.combo = combo;
    this.setOpaque(true);
    // The gate results are fixed for the panel's lifetime; a gate that is off hides its column
    // even when the index reports data for it.
    this.primaryFlag = FeatureGate.isDevOrEclipseFeatureSeven();
    this.secondaryFlag = FeatureGate.isDevOrEclipseFeatureTen()
            || FeatureGate.isDevOrEclipseFeatureEleven();
    // Now that combo is set, this call sizes the panel, which the superclass constructor's earlier
    // call could not do.
    this.setFont(this.combo.plainFont);
  }

  /**
   * The width is recomputed as well, because the index state that decides the columns may have
   * changed since the last account was set.
   */
  void setAccount(AccountDescription account) {
    this.account = account;
    updateWidth();
    repaint();
  }

  void updateWidth() {
    try {
      boolean grouped = combo.accountIndex.hasPending();
      boolean showPrimary = primaryFlag && combo.accountIndex.hasOpen();
      boolean showSecondary = secondaryFlag && combo.accountIndex.hasLive();
      // If only the pending column would show, or no column would, the panel shrinks to its
      // 3-pixel margin.
      boolean neither = grouped && ! showPrimary && ! showSecondary;
      boolean primaryOnly = ! grouped && ! showPrimary && ! showSecondary;
      int height = 12;
      Font font = this.getFont();
      if (font == null) {
        font = combo.plainFont;
      }
      if (font != null) {
        height = font.getSize();
      }

      final int minSize = combo.measureWidth(height);
      // Each column adds the icon size plus a 3-pixel gap, and a right margin follows. For
      // example, with icon size 10 and the pending and primary columns shown: 3 + 13 + 13 + 3 =
      // 32.
      int width = 3;
      if (! neither && ! primaryOnly) {
        if (grouped) {
          width += (minSize + 3);
        }

        // Add a border between this an primary column
        if (showPrimary) {
          width += (minSize + 3);
        }

        // Add a border between this an secondary column
        if (showSecondary) {
          width += (minSize + 3);
        }

        // add in right margin border
        if (width > 3) {
          width += 3;
        }
      }

      // The panel is invalidated so that layout picks up the new width.
      this.setWidth2(width);
      this.invalidate();
      this.repaint();
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass(), "AccountsComboBox"
          + ".EntitlementIcons.computeComponentWidth()");
    }
  }

  @Override
  public void setFont(final Font font) {
    super.setFont(font);
    if (this.combo == null) {
      return; // the JPanel constructor sets the look and feel's font; the constructor sets it again
    }
    try {
      // When the index is empty, the width is estimated from the gate flags alone. For example,
      // with measureWidth 10, minSize is 13; both flags give 39 + 3 = 42, one flag gives 26 + 3 =
      // 29, and none gives 13 + 3 = 16.
      if (this.combo.accountIndex != null && this.combo.accountIndex.size() > 0) {
        // list has data, recompute so that new font shows correctly
        updateWidth();
      } else {
        int fontSize = 12;
        Font effectiveFont = font;
        if (effectiveFont == null) {
          effectiveFont = this.combo.plainFont;
        }
        if (effectiveFont != null) {
          fontSize = effectiveFont.getSize();
        }
        final int minSize = combo.measureWidth(fontSize) + 3;
        int multiple = 3;
        int width = 3;
        if (primaryFlag && secondaryFlag) {
          width = multiple * minSize; // space, two icons
        } else if (primaryFlag || secondaryFlag) {
          width = (multiple - 1) * minSize; // space, one icon
        } else {
          width = minSize; // space
        }
        if (width > 3) {
          width += multiple;
        }
        this.setWidth2(width);
        this.repaint();
      }
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass());
    }
  }

  @Override
  public void paintComponent(final Graphics parentG) {
    super.paintComponent(parentG);
    try {
      if (account == null) {
        return;
      }
      // For an ENTIRE_BOOK account without settings, only the trading column can be drawn; the
      // risk and EFP columns are skipped.
      boolean unauthorizedAccount = (account.getAccountType() == AccountType.ENTIRE_BOOK
          && account.getSettings() == null);
      boolean grouped = combo.accountIndex.hasPending();
      boolean showPrimary = primaryFlag && combo.accountIndex.hasOpen();
      boolean showSecondary = secondaryFlag && combo.accountIndex.hasLive();
      boolean neitherColumn = grouped && ! showPrimary && ! showSecondary;
      boolean primaryOnly = ! grouped && ! showPrimary && ! showSecondary;

      final Graphics2D g = (Graphics2D) parentG;
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      int fontSize = 12;
      Font effectiveFont = this.getFont();
      if (effectiveFont == null) {
        effectiveFont = this.combo.plainFont;
      }
      if (effectiveFont != null) {
        fontSize = effectiveFont.getSize();
      }
      final int iconWidth = combo.measureWidth(fontSize);
      final int iconHeight = iconWidth;

      // The icon is centered vertically in the panel.
      final int y = (this.getHeight() - iconHeight) / 2;
      int x = 3;
      if (! neitherColumn && ! primaryOnly) {
        if (grouped) {
          // The icon is drawn only for tradable accounts, but x always moves on, so later columns
          // stay aligned across rows.
          if (account.canTrade()) {
            String iconName = "account trading small";
            final ImageIcon icon = IconLoader.loadIconSized(
                iconName, (float) iconWidth, (float) iconHeight);
            g.drawImage(icon.getImage(), x, y, this);
          }
          x += (iconWidth + 3);
        }

        // Add a border between this an primary column
        if (! unauthorizedAccount) {
          if (showPrimary) {
            if (account.isRisk()) {
              String iconName = "account risk small";
              final ImageIcon icon = IconLoader.loadIconSized(
                  iconName, (float) iconWidth, (float) iconHeight);
              g.drawImage(icon.getImage(), x, y, this);
            }

            x += (iconWidth + 3);
          }

          // Add a border between this an secondary column
          if (showSecondary) {
            if (account.isEfp()) {
              String iconName = "account rfp small";
              final ImageIcon icon = IconLoader.loadIconSized(
                  iconName, (float) iconWidth, (float) iconHeight);
              g.drawImage(icon.getImage(), x, y, this);
            }
            x += (iconWidth + 3);
          }
        }
      }
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass(), "AccountsComboBox:Exception painting entitlement icons");
    }
  }

  final AccountsComboBox combo;
  private AccountDescription account;
  private boolean primaryFlag = false;
  private boolean secondaryFlag = false;
}
