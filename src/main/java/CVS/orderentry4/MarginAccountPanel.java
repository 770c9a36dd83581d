/*
 * Shows an account's start-of-day ending balance and securities on deposit in two non-editable
 * price editors, with a combo box that picks one of three margin methods. loadAccount copies a
 * given status cache and pushes its two balances into the editors. getAccount writes the editor
 * values back into that copy and returns it, so loadAccount must run first. Key events from the
 * editors' inner price fields come back to processKeyEvent through a KeyForwarder, and string
 * actions go out to registered listeners via fireAction.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.contract.Money;
import CVS.contract.PriceEditor;
import CVS.contract.PriceField;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.i18n.Messages;
import CVS.dom.connection.AccountBalance;
import CVS.dom.connection.AccountStatusCache;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class MarginAccountPanel extends ComponentPanel {

    /**
     * Set by the first destroy and reported by canClose, so destroy's cleanup runs at most once.
     */
    private boolean disposed = false;
    private ObjectList listeners;
    private PriceEditor securitiesField;
    private PriceEditor startBalanceField;
    private TextComboBox marginMethodBox;

    /**
     * The private copy made by loadAccount and filled by getAccount; it stays null until
     * loadAccount runs.
     */
    private AccountStatusCache account;
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * Every label made by the two row builders, kept so refreshFonts can restyle them.
     */
    private ArrayList labels = new ArrayList();
    /**
     * Assigned in the constructor before buildLayout, which attaches it to the editors' price
     * fields.
     */
    private KeyForwarder keyForwarder;
    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * buildLayout registers them.
     */
    private FieldChangeListener fieldListener = new FieldChangeListener(this);
    private MarginMethodListener comboListener = new MarginMethodListener(this);

    public MarginAccountPanel(String fieldFamily) {
        keyForwarder = new KeyForwarder(this);

        this.listeners = new ObjectList(1);

        buildLayout(fieldFamily);
    }

    @Override
    public boolean canClose() {
        return disposed;
    }

    @Override
    public void destroy() {
        // A second call finds disposed set and returns, so the editors and the box are not
        // destroyed twice.
        if (canClose()) {
            return;
        }

        disposed = true;

        startBalanceField.destroy();
        securitiesField.destroy();

        marginMethodBox.dispose();
    }

    /**
     * With force false, an editor that currently holds focus keeps its value; see applyBalance.
     */
    public void loadAccount(AccountStatusCache cache, boolean force) {
        if (cache != null) {
            // The given cache is not kept: a new PTS cache takes its id and status, and only this
            // copy is stored.
            account = new AccountStatusCache(FeedSource.PTS);
            account.setAccountId(cache.count());
            account.copyStatus(cache);

            AccountBalance balance = cache.isReady();

            Money sod_end_balance = balance.getValue(AccountField.SOD_ENDING_BALANCE);
            applyBalance(startBalanceField, sod_end_balance, force);
            Money seccurities = balance.getValue(AccountField.SECURITIES_ON_DEPOSIT);
            applyBalance(securitiesField, seccurities, force);
        } else {
            // Without a cache, the stored copy is a fresh PTS cache and both editors are cleared
            // to NaN.
            account = new AccountStatusCache(FeedSource.PTS);

            applyBalance(startBalanceField, null, force);
            applyBalance(securitiesField, null, force);
        }
    }

    /**
     * Unless forced, leaves the editor alone when findFocusedComponent returns a component for it.
     * Otherwise a null amount becomes NaN, the same empty value the editors start with.
     */
    private void applyBalance(PriceEditor priceedit, Money money, boolean force) {
        if (!force) {
            Component focused = SwingUtils2.findFocusedComponent(priceedit);
            if (focused != null) {
                return;
            }
        }
        double price = (money != null) ? money.getAmount() : Double.NaN;
        priceedit.setValue(price);
    }

    /**
     * Writes the current editor values into the stored copy's balance and returns that copy, the
     * same object each time until loadAccount replaces it. An empty editor reads as NaN and is
     * stored as 0.
     */
    public AccountStatusCache getAccount() {
        AccountBalance balance = account.isReady();

        double balanceDouble = startBalanceField.getValue();
        if (Double.isNaN(balanceDouble)) {
            balanceDouble = 0;
        }

        Money money = new Money(balance.getListener(), balanceDouble);

        balance.setValue(AccountField.SOD_ENDING_BALANCE, money);

        double securitiesDouble = securitiesField.getValue();
        if (Double.isNaN(securitiesDouble)) {
            securitiesDouble = 0;
        }

        money = new Money(balance.getListener(), securitiesDouble);

        balance.setValue(AccountField.SECURITIES_ON_DEPOSIT, money);

        return account;
    }

    /**
     * The selected index matches the number prefixed to each item in buildLayout; without a box
     * the result is 0.
     */
    public int getMarginMethod() {
        if (marginMethodBox != null) {
            return marginMethodBox.getSelectedIndex();
        }

        return 0;
    }

    /**
     * The index goes straight to the combo box, so 0, 1 and 2 choose the items with those
     * prefixes.
     */
    public void setMarginMethod(int margintype) {
        if (marginMethodBox != null) {
            marginMethodBox.setSelectedIndex(margintype);
        }
    }

    private void buildLayout(String fieldFamily) {
        // The editors and the box share one size: the width of the id_max_maxloss_margins text
        // plus 60, by a line height plus 5. For example, a text width of 140 and a height of 15
        // give 200 by 20.
        FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int w = fm.stringWidth(Messages.getMessage("General", "id_max_maxloss_margins")) + 60;
        int h = fm.getHeight() + 5;

        startBalanceField = new PriceEditor(fieldFamily, '2', Double.NaN);
        startBalanceField.setEditable(false);
        startBalanceField.setFixedSize(new Dimension(w, h));
        startBalanceField.addListener(fieldListener);
        try {
            // Only PriceField children get the key forwarder. A failure while walking the children
            // is reported, and the layout carries on.
            for (int i = 0; i < startBalanceField.getComponentCount(); i++) {
                Component comp = startBalanceField.getComponent(i);
                if (comp instanceof PriceField) {
                    comp.addKeyListener(keyForwarder);
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "add key listener");
        }

        securitiesField = new PriceEditor(fieldFamily, '2', Double.NaN);
        securitiesField.setEditable(false);
        securitiesField.setFixedSize(new Dimension(w, h));
        securitiesField.addListener(fieldListener);

        try {
            for (int i = 0; i < securitiesField.getComponentCount(); i++) {
                Component comp = securitiesField.getComponent(i);
                if (comp instanceof PriceField) {
                    comp.addKeyListener(keyForwarder);
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "add key listener for securities field");
        }

        // Each item starts with its index, so the text shown matches what getMarginMethod returns.
        marginMethodBox = new TextComboBox("Margin Method Combo Box");
        marginMethodBox.addItem("0 " + Messages.getMessage("General", "id_margins"));
        marginMethodBox.addItem("1 " + Messages.getMessage("General", "id_max_maxloss_margins"));
        marginMethodBox.addItem("2 " + Messages.getMessage("General", "id_maxloss_margins"));
        marginMethodBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        marginMethodBox.setPreferredSize(new Dimension(w, h));
        marginMethodBox.addComboListener(comboListener);

        ComponentPanel p = new ComponentPanel();
        // Rows stack top to bottom, with 5-pixel struts between them. The stack sits at NORTH, so
        // the rows keep their preferred height instead of stretching.
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));

        p.add(buildFieldRow(
                Messages.getMessage("OrderEntry", "Start-of-Day Ending Balance"),
                startBalanceField
                ));
        p.add(Box.createHorizontalGlue());

        p.add(Box.createVerticalStrut(5));
        p.add(buildFieldRow(
                Messages.getMessage("OrderEntry", "Securities On Deposit"),
                securitiesField
                ));
        p.add(Box.createHorizontalGlue());

        p.add(Box.createVerticalStrut(5));
        p.add(buildMarginRow(fieldFamily));
        p.add(Box.createHorizontalGlue());

        setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Runs last because it sets fonts and sizes on the editors and the box created above.
        refreshFonts();
    }

    /**
     * Builds a label-then-combo row. The strut keeps at least 10 pixels between the two, and the
     * glue pushes the combo to the right.
     */
    private ComponentPanel buildMarginRow(String fieldFamily) {
        ComponentPanel p = new ComponentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        // label

        JLabel label = new JLabel(Messages.getMessage("OrderEntry", "Margin Method"));
        labels.add(label);
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p.add(label);

        // glue
        p.add(Box.createHorizontalStrut(10));
        p.add(Box.createHorizontalGlue());

        // box

        p.add(marginMethodBox);

        return p;
    }

    /**
     * Same row shape as buildMarginRow, for a price editor; the label goes into labels for
     * refreshFonts.
     */
    private ComponentPanel buildFieldRow(String labelLiteral, PriceEditor field) {
        ComponentPanel p = new ComponentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        // label

        JLabel label = new JLabel(labelLiteral);
        labels.add(label);
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p.add(label);

        // glue
        p.add(Box.createHorizontalStrut(10));
        p.add(Box.createHorizontalGlue());

        // field

        p.add(field);

        return p;
    }

    public void addListener(StringActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StringActionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Calls each listener with the action name. An exception from one listener is reported, and
     * the remaining listeners are still called.
     */
    void fireAction(String actionName) {
        Iterator itr = listeners.iterator();
        while (itr.hasNext()) {
            StringActionListener l = (StringActionListener) itr.next();

            try {
                l.actionPerformed(actionName);
            } catch (Exception e) {
                ErrorReporter.report(
                        e,
                        this.getClass(),
                        "OrderEntry/Share/PaperTrading/AccountStatusEditor - actionPerformed: " + actionName
                        );
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // a focused field is only ever switched on, never off
        if (SwingUtils2.findFocusedComponent(startBalanceField) == null || enabled) {
            startBalanceField.setEnabled(enabled);
        }

        if (SwingUtils2.findFocusedComponent(securitiesField) == null || enabled) {
            securitiesField.setEnabled(enabled);
        }

        if (SwingUtils2.findFocusedComponent(marginMethodBox) == null || enabled) {
            marginMethodBox.setEnabled(enabled);
        }
    }

    public void disableEditor() {
        setEnabled(false);
    }

    public void enableEditor() {
        setEnabled(true);
    }

    /**
     * Takes metrics from FallbackFont, whereas buildLayout asks the component; the width and
     * height rule is otherwise the same as there.
     */
    public void refreshFonts() {
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);

        int w = fontMetrics.stringWidth(Messages.getMessage("General", "id_max_maxloss_margins")) + 60;
        int h = fontMetrics.getHeight() + 5;

        Dimension dim = new Dimension(w, h);

        securitiesField.setFont(font);
        marginMethodBox.setFont(font);
        startBalanceField.setFont(font);

        securitiesField.setFixedSize(dim);
        marginMethodBox.applySize(dim);
        startBalanceField.setFixedSize(dim);

        // The raw list can be cast this way because the row builders only ever add JLabels to it.
        for (JLabel label : (ArrayList<JLabel>) labels) {
            label.setFont(font);
        }
    }

    /**
     * Public so that the key listeners of the fields can hand their events to the panel.
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }
}
