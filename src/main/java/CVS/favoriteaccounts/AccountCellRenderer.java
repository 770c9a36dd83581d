/*
 * Renders entries of the favorite-account lists. It first lets the default label renderer set the
 * text and colors, then overrides them. Selected cells get the theme's selection colors.
 * AccountItem values also get a font from the owning controller and a text color that depends on
 * favorite status and scope. Any other value keeps what the base renderer set.
 */
package CVS.favoriteaccounts;

import CVS.ComponentsV2.ThemeColors;
import CVS.order.AccountScope;
import CVS.orderentry.AccountsComboBox;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class AccountCellRenderer extends DefaultListCellRenderer
{
    /**
     * Supplies plainFont and boldFont for each cell; the constructor rejects null.
     */
    final AccountController owner;

    AccountCellRenderer(AccountController cntrl)
    {
        super();
        Objects.requireNonNull(cntrl);
        owner = cntrl;
    }

    // default color for neutral accounts.
    private Color defaultColor = Color.black;
    private Color disabledColor = Color.gray;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Must run first: it sets the text from the value's toString and the default colors, and
        // every line below overwrites part of that result.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (isSelected)
        {
            setForeground(ThemeColors.TEXT_COLOR);
            setBackground(ThemeColors.SELECTION_BG);
        }


        if (value instanceof AccountItem)
        {
            AccountItem i = (AccountItem)value;

            // Items without a scope, such as Security-backed accounts whose getAccountType returns
            // null, use the plain font; scoped groups use the bold font.
            if(i.getAccountType()==null){
                setFont(owner.plainFont);
            }else{
                setFont(owner.boldFont);
            }
            // This runs after the selection colors, so a non-favorite is gray even when selected;
            // only its background shows the selection.
            if (i.isFavorite())
            {
                Color c = this.colorForType(i.getAccountType());
                // Falls back to black if the scope lookup yields null.
                if(c==null){
                    c = defaultColor;
                }
                setForeground(c);
            } else{
                setForeground(disabledColor);
            }
        }

        // The same label instance is returned for every cell, reconfigured on each call.
        return this;

    } // end : cell renderer

    /**
     * Picks the text color for an account scope.
     *
     * @param type
     * @return java.awt.Color
     */
    private Color colorForType(AccountScope type)
    {
        if(type==AccountScope.OFFICE){
            return AccountsComboBox.COLOR_GREEN;
        }else if(type==AccountScope.SALES){
            return AccountsComboBox.COLOR_PURPLE;
        }else if(type==AccountScope.CUSTOM||type==AccountScope.ENTIRE){
            return AccountsComboBox.COLOR_BLUE;
        }else if(type==AccountScope.RISK){
            return AccountsComboBox.COLOR_RED;
        }else{
            // FIRM, a null scope and any scope not listed above all render in the default black.
            return defaultColor;
        }
    }

} // end : AccountCellRenderer
