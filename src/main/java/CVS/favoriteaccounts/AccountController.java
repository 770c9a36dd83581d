package CVS.favoriteaccounts;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for managing the favorite accounts: the favorites on one side, the other live accounts on
 * the other, a name filter, and a loading overlay while a large move runs. OK hands the favorites
 * to the FavoriteAccountsManager.
 */
class AccountController extends PopupContent implements DocumentListener
{
    /** Font of the single accounts. */
    final Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    /** Font of the account groups. */
    final Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

    /** Set when the dialog closes, so a running move stops early. */
    volatile boolean cancelled = false;

    private FavoritesDialog lists;
    private LoadingOverlay overlay;
    private OkCancelPane buttonBar;
    private JTextField filterField;

    AccountController()
    {
        super();
        try
        {
            // Key: the favorites in their saved order, value: the other accounts.
            Pair2 content = FavoriteAccountsManager.getInstance().buildContent(false, false);
            Vector favorites = content.getKey() != null ? (Vector)content.getKey() : new Vector(0);
            Vector others = content.getValue() != null ? (Vector)content.getValue() : new Vector(0);

            lists = new FavoritesDialog(this, others, favorites, 220, 300, true);
            overlay = new LoadingOverlay(this);
            overlay.setVisible(false);

            filterField = new JTextField();
            filterField.setFont(plainFont);
            filterField.getDocument().addDocumentListener(this);

            buttonBar = new OkCancelPane();
            buttonBar.addListener(getActionListener());

            buildLayout();
        } catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Favorite accounts - create the dialog");
        }
    }

    private void buildLayout()
    {
        ComponentPanel filterPanel = new ComponentPanel();
        filterPanel.setLayout(new BorderLayout(5, 5));
        JLabel filterLabel = new JLabel(Messages.getMessage("General", "Filter") + ":");
        filterLabel.setFont(plainFont);
        filterPanel.add(filterLabel, BorderLayout.WEST);
        filterPanel.add(filterField, BorderLayout.CENTER);

        ComponentPanel contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BorderLayout(5, 5));
        contentPanel.add(filterPanel, BorderLayout.NORTH);
        contentPanel.add(lists, BorderLayout.CENTER);
        contentPanel.add(buttonBar, BorderLayout.SOUTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The overlay is added first, so it is painted over the content while it is shown.
        ComponentPanel holder = new ComponentPanel();
        holder.setLayout(new OverlayLayout(holder));
        holder.add(overlay);
        holder.add(contentPanel);

        setTitle(Messages.getMessage("OrderEntry", "Favorite Accounts"));
        setLayout(new BorderLayout());
        add(holder, BorderLayout.CENTER);
    }

    /**
     * Covers the dialog with the loading overlay while a large move runs.
     */
    final void beginOperation()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new ClosePanelTask(this));
            return;
        }
        if (overlay != null)
        {
            overlay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            overlay.showMessage(Messages.getMessage("General", "Loading..."));
        }
    }

    /**
     * Removes the loading overlay once the move is done.
     */
    final void endOperation()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new RefreshTask(this));
            return;
        }
        if (overlay != null)
            overlay.hideOverlay();
    }

    @Override
    protected void onCommand(String command)
    {
        if ("Ok".equals(command))
        {
            saveFavorites();
            cancelled = true;
            requestClose();
        } else if ("Cancel".equals(command))
        {
            cancelled = true;
            requestClose();
        } else
        {
            super.onCommand(command);
        }
    }

    /**
     * Hands copies of the favorites to the manager, which keeps them after the dialog releases its
     * own items.
     */
    private void saveFavorites()
    {
        try
        {
            ObjectList items = new ObjectList(lists.favoriteAccounts.size());
            for (Iterator it = lists.favoriteAccounts.iterator(); it.hasNext();)
                items.add(new AccountItem((AccountItem)it.next()));
            FavoriteAccountsManager.getInstance().rebuildIndex(items.getView());
        } catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Favorite accounts - save the favorites");
        }
    }

    /**
     * Releases the lists, the overlay and the dialog.
     */
    public void releaseDialog()
    {
        cancelled = true;
        if (filterField != null)
            filterField.getDocument().removeDocumentListener(this);
        if (buttonBar != null)
        {
            buttonBar.removeListener(getActionListener());
            buttonBar.dispose();
        }
        if (lists != null)
            lists.cleanup();
        release();
    }

    // DocumentListener: the lists follow the filter text

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        lists.handleAction(filterField.getText());
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        lists.handleAction(filterField.getText());
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        lists.handleAction(filterField.getText());
    }

} // end : AccountController
