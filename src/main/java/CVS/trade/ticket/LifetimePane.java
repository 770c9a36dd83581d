/*
 * Shows a label and an order-lifetime editor side by side. The editor starts from the order-entry
 * default lifetime and is configured per account, order type and contract through initPane. Each
 * action from the editor becomes a LifetimeListener callback carrying the currently selected
 * TimeInForce. Sizes are derived from one font size: the label gets the plain style and the editor
 * the bold one, and updateFont reruns resizeComponents when the size or family changes. Layout and
 * sizing failures are reported through ErrorReporter rather than thrown.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.order.session.OrderLifetimeEditor;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

class LifetimePane extends ComponentPanel implements StringActionListener
{
    private LifetimeListener listener;
    private OrderLifetimeEditor lifetimeCombo;
    private AutoSizeLabel lifetimeLabel;


    public LifetimePane(LifetimeListener listener)
    {
        this.listener = listener;
        lifetimeCombo = new OrderLifetimeEditor("");
        OrderEntrySettings ws = OrderEntrySettings.getInstance();
        if (ws != null) {
            String value = (String)ws.getValue("Default Order Lifetime");
            // Only the text GTC changes the default; any other stored value leaves the editor at
            // the lifetime it was created with.
            if (value.equals("GTC")) {
                lifetimeCombo.setLifetime(TimeInForce.GTC);
            }
        }

        buildLayout();

        int fontSize = FontFactory.getInstance().resolveDefaultSize();
        Font baseFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
        updateFont(baseFont);
        resizeComponents(fontSize);
        // Registered last, so nothing the editor fires during the setup above reaches
        // actionPerformed.
        lifetimeCombo.addActionListener(this);
    }

    @Override
    public void dispose()
    {
        // Teardown runs only when canClose() is false; otherwise dispose returns without touching
        // the editor.
        if (canClose()) {
            return;
        }

        // The listener is detached before the editor is disposed, and the callback target is
        // cleared so a late action is dropped by actionPerformed.
        lifetimeCombo.removeActionListener(this);
        lifetimeCombo.dispose();
        listener = null;
        super.dispose();
    }

    private void buildLayout()
    {
        try
        {
            lifetimeLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Lifetime"));
            Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            lifetimeCombo.setFont(boldFont);
            lifetimeCombo.setPadding(2, 60, 60, 60, 60);

            setLayout(new BorderLayout(5, 5));
            add(lifetimeLabel, BorderLayout.WEST);
            add(lifetimeCombo, BorderLayout.CENTER);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - build lifetime pane");
        }
    }

    public void initPane(AccountDescription account, OrderType type, Contract security)
    {
        try
        {
            if (account != null) {
                lifetimeCombo.setAccount(account);
                // An account with an empty id disables the editor and forces DAY; a null account
                // only disables it and keeps whatever lifetime was selected.
                boolean enable = !account.getId().contentEquals("");
                lifetimeCombo.setEnabled(enable);
                if (!enable) {
                    lifetimeCombo.setLifetime(TimeInForce.DAY);
                }
            } else {
                lifetimeCombo.setEnabled(false);
            }

            // A null order type or contract leaves the editor's previous setting in place.
            if (type != null) {
                lifetimeCombo.setOrderType(type);
            }

            if (security != null) {
                lifetimeCombo.setSecurity(security);
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - init lifetime pane");
        }
    }

    public TimeInForce getLifetime()
    {
        return lifetimeCombo.getLifetime();
    }

    public long getLifetimeTime()
    {
        return lifetimeCombo.getDateMillis();
    }

    public int getLifetimeCode()
    {
        return lifetimeCombo.getMinQtyWidth();
    }

    @Override
    public void actionPerformed(String command)
    {
        // Reading the field once into a local keeps a dispose that clears it between the check and
        // the call from causing a null dereference.
        LifetimeListener listener = this.listener;
        if (listener != null) {
            listener.onLifetimeChanged(getLifetime());
        }
    }

    public void updateFont(Font f)
    {
        try
        {
            Font oldFont = lifetimeLabel.getFont();
            // A change is applied only when size or family differs, e.g. passing the same 12-point
            // family again does nothing.
            if (oldFont.getSize() != f.getSize() || !FontFactory.isSameFamily(oldFont, f))
            {
                Font plain = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
                Font bold = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
                lifetimeLabel.setFont(plain);
                lifetimeCombo.setFont(bold);

                resizeComponents(f.getSize());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - LifetimePane - update font size");
        }
    }

    private void resizeComponents(int fontSize)
    {
        try {
            Font baseFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
            // Label width is six W widths plus 20, so if W measures 10 pixels the label is 80
            // wide.
            int w = FallbackFont.getMetrics(baseFont).stringWidth("W") * 6 + 20;
            int h = FallbackFont.getMetrics(baseFont).getHeight();
            lifetimeLabel.setFixedSize(w, h);

            // Editor width scales at 180 pixels per 12 points with integer division: size 12 gives
            // 180, size 14 gives 210.
            w = fontSize * 180 / 12;
            // Height is taken from the editor's current font, before it is resized below.
            h = FallbackFont.getMetrics(lifetimeCombo.getFont()).getHeight() + 20;
            lifetimeCombo.setFixedSize(w, h);
            lifetimeCombo.setFont(FontFactory.deriveFontBySize(lifetimeCombo.getFont(), fontSize));

            // Pane height is 20 pixels per 12 points, truncated: size 12 gives 20, size 14 gives
            // 23.
            h = fontSize * 20 / 12;
            setHeight2(h);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - LifetimePane - update component sizes");
        }
    }
}
