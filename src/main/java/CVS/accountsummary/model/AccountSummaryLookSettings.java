/*
 * Holds the look-and-feel choices for the account summary (background and foreground colors, font
 * size, column count, display currency and whether the currency follows the selected account) in
 * one property container built with defaults at construction. Each typed getter and setter reads
 * or writes a named property in that container, reports any failure to ErrorReporter and falls
 * back to a default instead of throwing. toXml and loadFromXml round-trip the container under an
 * account_summary_look_settings element. equals and hashCode both work through the same getters,
 * so two instances match when their read-back values match.
 */
package CVS.accountsummary.model;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.contract.CurrencyCode;

import java.awt.Color;
import java.util.Objects;
import java.util.Vector;

/** Model representing Account Summary Look Settings : colors, fonts, number of columns, currency */
public class AccountSummaryLookSettings extends LifecycleObject {

    /**
     * Built once in the constructor and never reassigned; it stays null if createDefaults fails,
     * which is why the setters test it before use.
     */
    private final PropertyContainer settings;

    public AccountSummaryLookSettings() {
        this.settings = createDefaults();
    }

    /**
     * Adds only an early exit when already released, so a second call never reaches
     * LifecycleObject.release again.
     */
    @Override
    protected void release()
    {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    @SuppressWarnings("unchecked")
    private PropertyContainer createDefaults()
    {
        // Each property is registered through the group's change listener, and getModel then
        // returns the container holding them all; on any failure the error is reported and null is
        // returned.
        try {
            PropertyGroup props = new PropertyGroup();
            PropertyVisitor setProps = props.getChangeListener();
            PropertyFactory fctr = PropertyFactory.getInstance();

            setProps.visit(fctr.colorProperty("background_color", Color.WHITE));
            setProps.visit(fctr.colorProperty("foreground_color", Color.BLACK));

            // The font size default comes from FontFactory, but it is still bounded to 9 through
            // 36 like every later font size set through setFontSize.
            int defaultFontSize = FontFactory.getInstance().resolveDefaultSize();
            setProps.visit(fctr.intProperty("font_size",  defaultFontSize, 9, 36));

            setProps.visit(fctr.intProperty("columns", 2, 1, 10));

            String currencyCode = CurrencyCode.USD.getCode();

            // The 33 is only an initial capacity; the vector grows to hold every CurrencyCode
            // value, and its elements become the allowed choices of the currency property.
            Vector currencies = new Vector(33);
            for (CurrencyCode code : CurrencyCode.values())
            {
                currencies.addElement(code.getCode());
            }

            // The default is USD, and the allowed values are the codes gathered above, not the
            // enum constants.
            setProps.visit(fctr.stringProperty("currency", currencyCode, currencies.elements()));

            setProps.visit(fctr.boolProperty("reset_currency_with_account", false));

            return props.getModel();
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summary - Create initial look properties");
        }
        return null;
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    /**
     * The container's node is wrapped in a named element so that loadFromXml can find it as a
     * child of whatever parent node holds it.
     */
    public XmlNode toXml() {
        XmlNode root = new XmlNode("account_summary_look_settings");
        root.addChild(settings.getPropertyKind());
        return root;
    }

    /**
     * Copies property values into this instance's existing container, so settings must be non-null
     * on both sides.
     */
    protected void copyFrom(AccountSummaryLookSettings alsp) {
    	settings.copyFrom(alsp.getSettings());
    }

    /**
     * Starts from a fresh instance with defaults and then overwrites its values with this one's,
     * rather than sharing the container.
     */
    @Override
    protected Object clone() {
    	AccountSummaryLookSettings copy = new AccountSummaryLookSettings();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Expects the parent node, not the account_summary_look_settings element itself; a missing
     * element leaves the current values untouched.
     */
    public void loadFromXml(XmlNode xml) {
        XmlNode root = xml.getChild("account_summary_look_settings");
        if (root == null) return;

        try {
        	// Only the first child is read, matching the single child added by toXml; an empty
        	// child list throws from firstElement, and that error is caught and reported below.
        	XmlNode pnods = (XmlNode) root.getChildren().firstElement();
        	if (pnods != null) {
                settings.setPropertyKind(pnods);
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Load from XML");
        }
    }

    /**
     * Getters
     */
    public int getFontSize() {
    	// Returns 0 when the property is missing or its value cannot be read as an Integer, which
    	// is outside the 9 to 36 range a valid size has.
    	int fontSize = 0;
    	try {
            Property fontProp = settings.getProperty("font_size");
            if(fontProp != null) {
            	fontSize = ((Integer)fontProp.getValue()).intValue();
            }
    	}
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Get font size") ;
        }
    	return fontSize;
    }

    /**
     * Setters
     */
    public void setFontSize(int fontSize) {
    	try {
            if (settings != null) {
                // Unlike setColor, this replaces the stored property with a newly built one
                // carrying the same 9 to 36 bounds as the default.
                Property fontSizeProp = PropertyFactory.getInstance().intProperty("font_size", fontSize, 9, 36);
                if(fontSizeProp != null) {
                    settings.setProperty("font_size", fontSizeProp);
                }
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Set font size") ;
        }
    }

    public Color getColor(String name) {
    	Color color = null;
    	try {

            // Any property name is accepted; a name that is absent yields null, and a non-Color
            // value fails the cast and is reported, also giving null.
            Property colorProp = settings.getProperty(name);
            if(colorProp != null) {
                color = (Color)colorProp.getValue();
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summery - Look Settings - Get color") ;
        }
        return color;
    }

    public void setColor(String name, Color color) {
    	try {
            if (settings != null) {
                // Updates the existing property in place, so a name that is not already defined is
                // silently ignored.
                Property colorProp = settings.getProperty(name);
                if(colorProp != null) {
                    colorProp.setValue(color);
                }
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summery - Look Settings - Set color") ;
        }
    }

    /**
     * Getters
     */
    public int getColumns() {
    	int columns = 0;
    	try {
            // Returns 0 on a missing property or failed read, below the lower bound of 1 used for
            // this property.
            Property colName = settings.getProperty("columns");
            if(colName != null) {
            	columns = ((Integer)colName.getValue()).intValue();
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Get columns number") ;
        }
    	return columns;
    }

    /**
     * Setters
     */
    public void setColumns(int columns) {
    	try {
            if (settings != null) {
                // The column count is rebuilt as a property bounded to 1 through 10, the same
                // limits used by the default.
                Property colProp = PropertyFactory.getInstance().intProperty("columns", columns, 1, 10);
                if(colProp != null) {
                    settings.setProperty("columns", colProp);
                }
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Set the columns number") ;
        }
    }

    // Returns true if, when the account changes, the contained currency should be reset to that of
    // the newly selected account.  false otherwise.
    public boolean isResetCurrencyWithAccount() {
        try {
            // A null stored value fails when unboxed, and the catch then reports it and returns
            // false.
            Property currencyProp = settings.getProperty("reset_currency_with_account");
            if (currencyProp == null) return false;
            return (Boolean) currencyProp.getValue();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - should reset currency");
            return false;
        }
    }

    // Sets the preference for resetting the currency when the selected account changes.
    public void setResetCurrencyWithAccount(boolean reset) {
        try {
            if (settings != null) {
                Property currencyProp = settings.getProperty("reset_currency_with_account");
                if(currencyProp != null) {
                    currencyProp.setValue(reset);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Set reset currency flag");
        }
    }

    public CurrencyCode getCurrency() {
        try {
            // USD is returned in three cases: no currency property, a stored code that findByCode
            // does not match, or an exception while reading.
            Property currencyProp = settings.getProperty("currency");
            if (currencyProp != null) {
                CurrencyCode code = CurrencyCode.findByCode((String) currencyProp.getValue());
                if (code == null) code = CurrencyCode.USD;
                return code;
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Get currency");
        }
        return CurrencyCode.USD;
    }

    public void setCurrency(String code) {
        try {
            if (settings != null) {
                Property currencyProp = settings.getProperty("currency");
                if(currencyProp != null) {
                    // The raw string is stored as given; getCurrency later maps an unmatched code
                    // back to USD when reading.
                    currencyProp.setValue(code);
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Account Summary - Look Settings - Set the currency");
        }
    }

    @Override
    public boolean equals(Object obj) {
    	// self check
        if (this == obj) {
            return true;
        }

        // null check
        if (obj == null) {
            return false;
        }

        // type check and cast
        if (!(obj instanceof AccountSummaryLookSettings)) {
            return false;
        }

        // Every field is compared through the getters, so read failures compare as their fallbacks
        // (null color, 0, USD, false) rather than as errors.
        AccountSummaryLookSettings alsp = (AccountSummaryLookSettings) obj;

        if (!sameColor("background_color", alsp)) {
        	return false;
        }

        if (!sameColor("foreground_color", alsp)) {
        	return false;
        }

        if (!sameColumns("columns", alsp)) {
            return false;
        }

        if (!sameFontSize("font_size", alsp)) {
        	return false;
        }

        if (!sameCurrency(alsp)) {
        	return false;
        }

        if (!sameResetFlag(alsp)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Uses the same getters and fallbacks as equals, so instances that compare equal also hash
        // equal.
        result = prime * result + Objects.hashCode(getColor("background_color"));
        result = prime * result + Objects.hashCode(getColor("foreground_color"));
        result = prime * result + Integer.hashCode(getColumns());
        result = prime * result + Integer.hashCode(getFontSize());
        // Hashes the code string rather than the enum constant; getCurrency never returns null, so
        // getCode is always reachable here.
        result = prime * result + Objects.hashCode(getCurrency().getCode());
        result = prime * result + Boolean.hashCode(isResetCurrencyWithAccount());

        return result;
    }

    private boolean sameColor(String propName, AccountSummaryLookSettings alsp) {
    	Color thisColor = getColor(propName);
    	Color otherColor = alsp.getColor(propName);

    	if(Objects.equals(thisColor, otherColor)) return true;
    	else return false;
    }

    /**
     * The propName argument is not used; the comparison always reads the columns property through
     * getColumns.
     */
    private boolean sameColumns(String propName, AccountSummaryLookSettings alsp) {
    	int thisColumns = getColumns();
    	int otherColumns = alsp.getColumns();

    	if(thisColumns == otherColumns) return true;
    	else return false;
    }

    /**
     * As with columns, propName is ignored and getFontSize decides the value.
     */
    private boolean sameFontSize(String propName, AccountSummaryLookSettings alsp) {
    	int thisFontSize = getFontSize();
    	int otherFontSize= alsp.getFontSize();

    	if(thisFontSize == otherFontSize) return true;
    	else return false;
    }

    /**
     * Identity comparison works because getCurrency returns enum constants.
     */
    private boolean sameCurrency(AccountSummaryLookSettings alsp) {
    	CurrencyCode thisCurrency = getCurrency();
    	CurrencyCode otherCurrency = alsp.getCurrency();

    	if(thisCurrency == otherCurrency) return true;
    	else return false;
    }

    private boolean sameResetFlag(AccountSummaryLookSettings alsp) {
        boolean thisFlag = isResetCurrencyWithAccount();
        boolean otherFlag = alsp.isResetCurrencyWithAccount();

        return (thisFlag == otherFlag) ? true : false;
    }

}
