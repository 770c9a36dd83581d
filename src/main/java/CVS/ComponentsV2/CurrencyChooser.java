package CVS.ComponentsV2;

import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

/**
 * Combo-box field to choose a currency.
 * @see TransparentPanel
 */
public  class CurrencyChooser
extends TransparentPanel {

    /**
     * Combo-box holding the currencies
     */
    private TextComboBox currencyCombo;

    /**
     * Items in the combo-box
     */
    private ObjectList items;

    /**
     * Listener for the change in the combo-box
     */
    private CurrencyComboListener comboListener;

    /**
     * Listeners attached to this combo
     */
    private ObjectList listeners;

    /**
     * Public constructor
     * Select USD by default
     */
    public CurrencyChooser() {
        super();

        // Failures while building the combo are reported, and construction still continues.
        try {
            loadItems();

            currencyCombo = new TextComboBox("");
            DefaultComboBoxModel model = createModel();
            currencyCombo.setModel(model);

            comboListener = new CurrencyComboListener(this);
            currencyCombo.addComboListener(comboListener);

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(currencyCombo);
            updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies - create field");
        }

        // Listeners are created outside the try block, so add, remove and notify have a list even
        // when building failed.
        listeners = new ObjectList(1);
        // USD is selected only if it is among the loaded currencies. Otherwise the model's first
        // element stays selected.
        setCurrency(CurrencyCode.USD);
    }

    /**
     * Load up the combo items from the available currencies
     */
    private void loadItems() {
        // Combo order follows the iteration order of the returned set.
        Set<CurrencyCode> codes = ServiceLocator.getInstance().getPerpetualsAPI().getAvailableCurrencies();

        items = new ObjectList(codes.size());
        codes.forEach((code) -> items.add(new CurrencyItem(this, code)));
    }

    /**
     * Create the model based on the items
     * @return new model for this combo-box
     */
    private DefaultComboBoxModel createModel() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        items.forEach((item) -> model.addElement(item));

        return model;
    }

    /**
     * Release the component resources
     */
    @Override
    public void dispose() {
        if (canClose())
            return;

        // release the listeners
        listeners.release();

        try {
            currencyCombo.removeComboListener(comboListener);
            currencyCombo.dispose();
            items.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies - release field");
        }

        super.dispose();
    }

    /**
     * Retrieve the currency code selected
     * @return selected code
     */
    public CurrencyCode getCurrency() {
        CurrencyCode res = null;

        // A missing combo or a wrong item type is caught here and reported.
        try {
            CurrencyItem item = (CurrencyItem)currencyCombo.getSelectedItem();

            if (item!=null)
                res = item.getCurrency();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies - get currency");
        }

        // Never returns null; USD is the fallback whenever nothing is selected or reading fails.
        if (res==null)
            res = CurrencyCode.USD;

        return res;
    }

    /**
     * Set the currency code that must be selected
     * @param code code to select
     */
    public void setCurrency(CurrencyCode code) {
        try {
            CurrencyItem ci = null;

            // A null or unlisted code leaves the current selection unchanged.
            if (code!=null)
                for (int i=0; i<items.size(); i++) {
                    CurrencyItem ci2 = (CurrencyItem)items.get(i);

                    if (ci2.getCurrency().equals(code)) {
                        ci = ci2;
                        break;
                    }
                }

            if (ci!=null)
                currencyCombo.setSelectedItem(ci);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies - set currency");
        }
    }

    /**
     * Add a currency listener
     * @param listener new listener to add
     */
    public void addCurrencyListener(CurrencyListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove an existing listener
     * @param listener listener to remove
     */
    public void removeCurrencyListener(CurrencyListener listener) {
        // Removal is by identity, so an equal but distinct listener stays registered.
        listeners.removeIdentity(listener);
    }

    /**
     * Signal to all listeners that the currency has been changed
     */
    final void notifyListeners() {
        try {
            CurrencyCode value = getCurrency();
    
            // The loop is inside the try, so one throwing listener stops notification of those
            // after it.
            for (int i=0; i<listeners.size(); i++)
                ((CurrencyListener)listeners.get(i)).onCurrencyChanged2(value);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies - notify listeners");
        }
    }

    /**
     * Apply the new font to all display fields
     * @param font new font
     */
    public void updateFont(Font font) {
        try {
            // Width fits three wide glyphs plus 30 px padding. If "WWW" measures 33 px, the width
            // is 63.
            int w = FallbackFont.getMetrics(font).stringWidth("WWW")+30;
            int h = FallbackFont.getMetrics(font).getHeight()+6;

            Dimension d = new Dimension(w, h);
            currencyCombo.setSize(d);
            currencyCombo.applySize(d);
            currencyCombo.setFont(font);
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Currencies - update");
        }
    }

}
