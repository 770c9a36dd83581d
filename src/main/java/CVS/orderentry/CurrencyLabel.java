/*
 * Shows a named money amount in a bordered panel, with account logos at the leading edge, the name
 * (followed by any added accounts in parentheses) in the middle and the value at the trailing
 * edge, all laid out in the product language's reading direction. setValue formats the amount,
 * shows "N/A" or nothing when the amount is missing, and colors it by sign; setName and addAccount
 * rebuild the name text. Each name or value change is pushed to the OrderUpdater objects held in
 * listeners. With the preloader constructor, a loading icon fills the value slot until the first
 * setValue swaps in the value label.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.contract.Money;
import CVS.order.FeedSource;
import CVS.order.text.OeDefaults;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * A label with a name and an associated amount which may not be defined. 
 * If the amount is not defined, an "N/A" string is displayed instead. <br>
 * Name and value changes are reported to the listeners of the label.
 */
public class CurrencyLabel extends TransparentPanel implements OrderEventMarker {
    /**
     * Positive amounts default to green darkened twice; zero, missing and uncoded values use the
     * neutral color.
     */
    public static final Color DEFAULT_POSITIVE = Color.GREEN.darker().darker();
    public static final Color DEFAULT_NEGATIVE = Color.RED;
    public static final Color DEFAULT_NEUTRAL = Color.BLACK;
    private String name;
    private String accountsText;
    private ComponentPanel logoBox;
    protected JLabel nameLabel;
    private JLabel subLabel, valueLabel;
    private Money value;
    private Color negativeColor, positiveColor, neutralColor;
    /**
     * When true, a missing or NaN amount shows as "N/A"; otherwise it shows as an empty string.
     */
    private boolean naEnabled;
    // Whether a value takes the positive or negative color by its sign; off, it stays neutral.
    private boolean colorCoded = true;

    /**
     * listeners holds the OrderUpdater objects notified on each change; accounts holds FeedSource
     * entries in the order added, with equal duplicates skipped.
     */
    private ObjectList listeners, accounts = new ObjectList();
    
    public CurrencyLabel() {
        this("", false);
    }
    
    public CurrencyLabel( String name ) {
        this(name, false);
    }
    
    /**
     * The closing setValue(null) puts "N/A" in the value label and notifies listeners, which are
     * still empty at that point.
     */
    public CurrencyLabel( String name, boolean singleLine ) {
        nameLabel = createNameLabel();
        nameLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        subLabel = new JLabel();
        subLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        valueLabel = new JLabel();
        valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        positiveColor = DEFAULT_POSITIVE;
        negativeColor = DEFAULT_NEGATIVE;
        neutralColor = DEFAULT_NEUTRAL;
        naEnabled = true;
        listeners = new ObjectList(2);

        layoutComponents(singleLine);
        
        setName(name);
        setValue((Money) null);
    }

    /**
     * usePreloader puts a loading icon in the value slot; preloaderReplaced records that the first
     * value has swapped it out, so the swap happens only once.
     */
    private boolean preloaderReplaced = false;
    private boolean usePreloader = false;
    private ComponentPanel valuePanel;

    public CurrencyLabel(String name, boolean singleLine, boolean usePreloader) {
        nameLabel = createNameLabel();
        nameLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        subLabel = new JLabel();
        subLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        valueLabel = new JLabel();
        valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        positiveColor = DEFAULT_POSITIVE;
        negativeColor = DEFAULT_NEGATIVE;
        neutralColor = DEFAULT_NEUTRAL;
        naEnabled = true;

        // Must be set before layoutComponents, which reads it to choose between the loading icon
        // and the value label; until this line the field is false.
        this.usePreloader = usePreloader;

        listeners = new ObjectList(2);

        layoutComponents(singleLine);

        setName(name);
        // With a preloader no initial value is set, so the icon stays until the first setValue
        // call.
        if (!usePreloader) {
            setValue((Money) null);
        }
    }
    
    @Override
    public void destroy() {
        // Returns early when canClose() reports true; otherwise releases both lists before the
        // superclass is destroyed.
        if (canClose()) return;
        accounts.release();
        listeners.release();
        super.destroy();
    }
    
    private void layoutComponents(boolean singleLine) {
        setLayout(new BorderLayout());
        
        // With BEFORE_LINE_BEGINS and AFTER_LINE_ENDS, this orientation puts the logos at the
        // start and the value at the end of the line in either reading direction.
        ComponentOrientation orientation = ProductConfig.getLanguage().getComponentOrientation();
        nameLabel.setComponentOrientation(orientation);
        subLabel.setComponentOrientation(orientation);
        valueLabel.setComponentOrientation(orientation);
        setComponentOrientation(orientation);
        
        ComponentPanel nameBox = new TransparentPanel();
        nameBox.setLayout(new BoxLayout(nameBox, BoxLayout.Y_AXIS));
        nameBox.add(nameLabel);
        nameBox.add(subLabel);
        nameBox.setOpaque(false);
        subLabel.setVisible(false);
        
        logoBox = new TransparentPanel();
        logoBox.setLayout(new BoxLayout(logoBox, BoxLayout.X_AXIS));
        add(logoBox, BorderLayout.BEFORE_LINE_BEGINS);

        // In single-line mode nameLabel is added directly, and nameBox with its sub label is not
        // added at all.
        if (singleLine) {
            add(nameLabel, BorderLayout.CENTER);
        } else 
        add(nameBox, BorderLayout.CENTER);
        
        valuePanel = new TransparentPanel();
        valuePanel.setLayout(new BorderLayout());
        valuePanel.setOpaque(false);
        if (!usePreloader) {
            valuePanel.add(valueLabel, BorderLayout.CENTER);
        }
        else {
            // show a loading icon until the first value arrives
            ImageIcon loader = IconLoader.loadIcon("Preloader");
            // The icon is scaled to 18 by 18; if scaling returns null, the unscaled icon is used
            // instead.
            ImageIcon iloader = ImageTools.scaleIcon(loader, 18, 18);
            if (iloader == null) iloader = loader;
            valuePanel.add(new JLabel(iloader), BorderLayout.CENTER);
        }
        add(valuePanel, BorderLayout.AFTER_LINE_ENDS);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
        BorderFactory.createEmptyBorder(5,5,5,5)));

    }
    
    /**
     * Subclasses can supply their own name label; the two- and three-argument constructors call
     * this first in their bodies.
     */
    protected JLabel createNameLabel() {
        return new JLabel();
    }
    
    /**
     * On the first call with a preloader, the loading icon is swapped for valueLabel. The text is
     * value.toString() for a non-NaN amount, otherwise "N/A" or "" according to setShowNA. The
     * color starts neutral and, when coded, turns negative below zero and positive above it: -12.5
     * shows in negativeColor, while 0 stays neutral.
     */
    public void setValue( Money value ) {
        if (usePreloader && !preloaderReplaced) {
            valuePanel.removeAll();
            valuePanel.add(valueLabel, BorderLayout.CENTER);
            valuePanel.revalidate();
            valuePanel.repaint();

            preloaderReplaced = true;
        }

        this.value = value;
        valueLabel.setText(value != null && !Double.isNaN(value.getAmount()) ? value.toString() : naEnabled ? "N/A" : "");

        valueLabel.setForeground(neutralColor);
        if (colorCoded && value != null && value.getAmount() != 0 && !Double.isNaN(value.getAmount())) {
            valueLabel.setForeground(value.getAmount() < 0 ? negativeColor : positiveColor);
        }
        
        notifyValueChanged();
    }

    /**
     * Renders exactly as setValue does, but with skipPreloader true it leaves the loading icon in
     * place, so restyling does not make a label still waiting for data look loaded. Listeners are
     * still notified.
     */
    private void applyValue( Money value, boolean skipPreloader ) {

        if (!skipPreloader && usePreloader && !preloaderReplaced) {
            valuePanel.removeAll();
            valuePanel.add(valueLabel, BorderLayout.CENTER);
            valuePanel.revalidate();
            valuePanel.repaint();

            preloaderReplaced = true;
        }

        this.value = value;
        valueLabel.setText(value != null && !Double.isNaN(value.getAmount()) ? value.toString() : naEnabled ? "N/A" : "");

        valueLabel.setForeground(neutralColor);
        if (colorCoded && value != null && value.getAmount() != 0 && !Double.isNaN(value.getAmount())) {
            valueLabel.setForeground(value.getAmount() < 0 ? negativeColor : positiveColor);
        }
        
        notifyValueChanged();
    }

    @Override
    public void setName( String name ) {
        this.name = name;
        
        if (accountsText != null && accountsText.trim().length()>0) {
            nameLabel.setText(name + " " + "("+accountsText+")");
        }
        else nameLabel.setText(name);

        notifyNameChanged();
    }

    /**
     * New colors take effect on the next setValue, setColorCoded or setShowNA; the value already
     * shown is not recolored.
     */
    public void setPositiveColor( Color color ) {
        positiveColor = color;
    }
    
    public void setNegativeColor( Color color ) {
        negativeColor = color;
    }

    public void setNeutralColor( Color color ) {
        neutralColor = color;
    }
    
    /**
     * Recolors the current value at once, without removing the preloader.
     */
    public void setColorCoded( boolean coded ) {
        colorCoded = coded;
        // Re-renders the stored value and notifies listeners again, even though the amount itself
        // is unchanged.
        applyValue(value, true);
    }

    /**
     * Switches the missing-value text between "N/A" and empty and re-renders at once, keeping any
     * preloader in place.
     */
    public void setShowNA( boolean set ) {
        naEnabled = set;
        applyValue(value, true);
    }

    @Override
    public void setForeground( Color color ) {
        super.setForeground(color);
        // nameLabel is still null while the superclass constructor runs, because this class's
        // fields are assigned after it, so calls made then reach only the panel.
        if (nameLabel != null) {
            nameLabel.setForeground(color);
        }
    }
    
    @Override
    public void setBackground( Color color ) {
        super.setBackground(color);
        if (nameLabel != null) {
            nameLabel.setBackground(color);
        }
    }
    
    @Override
    public Font getFont() {
        // Reports the name label's font once it exists, matching setFont, which sets the labels
        // rather than the panel.
        return (nameLabel == null) ? super.getFont() : nameLabel.getFont();
    }
    
    @Override
    public void setFont( Font font ) {
        // Until all three labels exist, the font goes to the panel; after that it goes to the
        // three labels and the panel's own font is left unchanged.
        if (nameLabel == null || valueLabel == null || subLabel == null) {
            super.setFont(font);
            return;
        }
        nameLabel.setFont(font);
        subLabel.setFont(font);
        valueLabel.setFont(font);
    }
    
    public Font getNameFont() {
        return (nameLabel != null) ? nameLabel.getFont() : super.getFont();
    }
    
    /**
     * Also sets the sub label so both lines of the name match; does nothing before the labels
     * exist.
     */
    public void setNameFont( Font font ) {
        if (nameLabel == null || subLabel == null) {
            return;
        }
        nameLabel.setFont(font);
        subLabel.setFont(font);
    }
    
    public Font getValueFont() {
        return (valueLabel != null) ? valueLabel.getFont() : super.getFont();
    }
    
    public void setValueFont( Font font ) {
        if (valueLabel == null) {
            return;
        }
        valueLabel.setFont(font);
    } 

    private Paint backgroundPaint = null;
    private Rectangle backgroundRect = null;
    /**
     * The gradient and its rectangle use the size at the moment of this call; after a resize, the
     * painted area keeps that old size until enableGradient runs again.
     */
    public void enableGradient() {
        backgroundPaint = new GradientPaint(0, 0, ThemeColors.SELECTED_BG, 0, getHeight(), ThemeColors.ACTIVE_BG, false);
        backgroundRect = new Rectangle(0, 0, getWidth(), getHeight());
        repaint();
    }
    public void disableGradient() {
        backgroundPaint = null;
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Swing paints children after paintComponent, so this gradient, drawn over the superclass
        // background, lies under the labels.
        if (backgroundPaint != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(backgroundPaint);
            g2d.fill(backgroundRect);
        }
    }
    
    /**
     * Clears and rebuilds the whole logo row and the comma-separated accounts text from accounts
     * in insertion order, skipping an account already present by equality, then refreshes the
     * name. Adding A and then B gives "A, B", two logos and a 5-pixel gap.
     */
    public void addAccount( FeedSource account ) {
        logoBox.removeAll();
        if (accounts.indexOfEqual(account) < 0) {
            accounts.add(account);
        }

        StringBuffer acclist = new StringBuffer();
        for (int i=0; i<accounts.size(); i++) {
            if (i>0) acclist.append(", ");
            acclist.append(accounts.get(i));
            logoBox.add(createLogoLabel((FeedSource) accounts.get(i)));
        }
        logoBox.add(Box.createHorizontalStrut(5));
        accountsText = acclist.toString();

        setName(name);
    }

    /**
     * Empties the logos and accounts and redraws the name without the parenthesized list.
     */
    public void clearAccounts() {
        logoBox.removeAll();
        accounts.clear();
        accountsText = null;
        setName(name);
    }

    /**
     * Loads order_entry/logo/<code>.png at 32 by 32, taking the code from BuySellCodec for the
     * source; any failure leaves the label without an icon.
     */
    private JLabel createLogoLabel(FeedSource fs) {
        ImageIcon icon  = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("order_entry/logo");
            sb.append("/");
            sb.append(OeDefaults.BuySellCodec.getCode(fs));
            sb.append(".png");

            icon = IconLoader.loadIconPixels(sb.toString(), 32, 32);
        }
        catch (Throwable th ) {}
        JLabel logo = new JLabel(icon);
        return logo;
    }

    /**
     * Each listener call has its own catch, so a failing listener is reported and the rest still
     * receive the full name text, accounts part included.
     */
    private void notifyNameChanged() {
        for (int i=0; i<listeners.size(); i++) {
            OrderUpdater listener = (OrderUpdater) listeners.get(i);
            try {
                listener.updateText(this, nameLabel.getText());
            } catch (Exception x) {
                ErrorReporter.report(x, getClass(), "OrderEntry/CurrencyLabel - textChanged: nameLabel: "+nameLabel.getText());
            }
        }
    }
    
    /**
     * Passes the raw Money, which may be null or NaN; failures are reported per listener, as with
     * names.
     */
    private void notifyValueChanged() {
        for (int i=0; i<listeners.size(); i++) {
            OrderUpdater listener = (OrderUpdater) listeners.get(i);
            try {
                listener.updateAmount(this, value);
            } catch (Exception x) {
                ErrorReporter.report(x, getClass(), "OrderEntry/CurrencyLabel - valueChanged: value: "+value);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name).append("\t");
        sb.append(value != null && !Double.isNaN(value.getAmount()) ? value.toString() : naEnabled ? "N/A" : "");
        return sb.toString();
    }
    
}
