/*
 * Holds the saved configuration of a table of per-account margin, equity and option figures: its
 * columns, row and value colours, colour thresholds, fonts, currency, email report schedule and
 * several nested settings objects. The constructor builds defaults. loadFromXml overlays whatever
 * a saved node holds, section by section, and toXml writes the same sections back, stamped with
 * version V2 so older files can be patched on load. Six colours live twice, as fields here and
 * inside the columns model: setColor writes both, and refreshColors pulls the model's values back
 * after any bulk change. copyFrom and clone duplicate a whole instance, and loadDefault and
 * saveDefault exchange a shared default through the server's cached settings.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.contract.CurrencyCode;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;

import java.awt.Color;

/**
 * Serves the font settings interface in two places: bold and size are stored in the columns model,
 * while the two override switches and the family name are fields here. release nulls the
 * properties that copyFrom dereferences, so an instance should not be copied to or from after
 * release.
 */
class TableSettings extends LifecycleObject implements FontSettings {

    /**
     * Integer property that getRowInsetsValue doubles. loadFromXml can replace this object with
     * one rebuilt from XML rather than setting its value, so a reference taken earlier from
     * getRowInsets keeps the old object.
     */
    private Property rowInsets;
    /**
     * Like rowInsets, these two email properties are swapped for new objects when loadFromXml
     * finds a smtp_email_reports node.
     */
    private Property sendEmailEnabled;
    private Property smtpInterval;
    /**
     * Read once in the constructor to decide whether the Account Name column is added. Later
     * changes, including a replacement from XML, do not add or remove that column.
     */
    private Property showAccount;
    /**
     * Column list, widths, row and value colours and font of the table. refreshColors copies the
     * six mirrored colour fields from this model.
     */
    private CVS.ComponentsV2.model.TableSettings columns = new CVS.ComponentsV2.model.TableSettings();
    /**
     * The constructor's values for these two are overwritten by refreshColors with the columns
     * model's own colours, so they hold only until that call.
     */
    private Color negativeColor;
    private Color positiveColor;
    /**
     * The three threshold colours exist only here and are saved under the custom node. loadColors
     * and saveColors do not touch them.
     */
    private Color lessThanColor;
    private Color betweenColor;
    private Color greaterThanColor;
    /**
     * These four row colours change only through setColor, which also updates the model, or
     * through refreshColors, which reads them back from the model.
     */
    private Color oddBackground;
    private Color oddForeground;
    private Color evenBackground;
    private Color evenForeground;
    /**
     * Group colours are kept only here, never in the columns model, and are saved as RGB integers
     * under the custom node.
     */
    private Color groupBackground;
    private Color groupForeground;
    private Color accGroupBackground;
    private Color accGroupForeground;
    /**
     * Starts null. refreshColors computes it once from the odd and even backgrounds and leaves it
     * alone afterwards. patchSettings recomputes it for settings saved before V2.
     */
    private Color gridColor;
    /**
     * Bit mask whose bits are saved as useDefaultColor (1), useCustomColor (2) and enableGroups
     * (4). The constructor sets 1 and 4, giving 5.
     */
    private long flags;
    /**
     * Addressed by the names Min Column Limit and Second Column Limit in setColumnLimit and
     * getColumnLimit. Nothing here forces the first to stay below the second.
     */
    private double minColumnLimit;
    private double maxColumnLimit;
    /**
     * Saved as selectedColorBasedColumnId. toXml writes it with String.valueOf, so a null value is
     * stored as the text null and read back as that text.
     */
    private String selectedColumnId;
    /**
     * Each of these four reads and writes its own children of the top-level settings node, and
     * release releases each one.
     */
    private FormulaColumns sortSettings = new FormulaColumns();
    private SummarySettings filterSettings = new SummarySettings();
    private AccountFilterSettings groupSettings = new AccountFilterSettings();
    private DeviationSettings formatSettings = new DeviationSettings();

    /**
     * Saved as the folded attribute of expandable_pane. A node without that element resets it to
     * false on load.
     */
    private boolean expandableFolded;

    /**
     * Unlike the four objects above, this one is saved as a separate child element returned by
     * saveToXML and loaded only from arm_alerts_settings.
     */
    private AlertsSettings alertSettings = new AlertsSettings();

    /**
     * Defaults to USD. Neither setCurrency nor loadFromXml ever stores null here.
     */
    private CurrencyCode currency;

    /**
     * The constructor starts with size override on and family override off, with the family taken
     * from FontFactory.defaultFamily.
     */
    private boolean overrideFontSize;
    private boolean overrideFontFamily;
    private String fontFamily;

    /**
     * Builds a default configuration. The order matters: showAccount must exist before its value
     * decides the column list, and the colour fields are filled before refreshColors runs.
     */
    public TableSettings() {

        // default values for the coloring settings
        negativeColor = new Color(255, 0, 0);
        positiveColor = new Color(0, 153, 0);
        lessThanColor = new Color(255, 160, 160);
        betweenColor = new Color(255, 255, 220);
        greaterThanColor = new Color(150, 255, 200);

        groupBackground = new Color(237, 254, 222);
        groupForeground = Color.BLACK;
        accGroupBackground = new Color(255, 254, 231);
        accGroupForeground = Color.BLACK;

        // default font settings
        overrideFontSize = true;
        overrideFontFamily = false;
        fontFamily = FontFactory.defaultFamily.toString();

        // Created before the column list because isShowAccount below reads it. Before this line it
        // would be null and read as false.
        showAccount = PropertyFactory.getInstance().boolProperty("Show Account", true);

        // Replaces negativeColor and positiveColor with the columns model's colours. Because
        // gridColor is still null here, it also computes the grid colour from the model's odd and
        // even backgrounds.
        refreshColors();

        // Sets bit 1, clears bit 2 and sets bit 4, so flags ends as 5.
        setFlag(1L, true);
        setFlag(2L, false);
        setFlag(4L, true);

        // Default thresholds for colouring the selected column, saved as minColumnLimit and
        // maxColumnLimit.
        minColumnLimit = 1.00;
        maxColumnLimit = 2.0;

        // Columns are added in display order, with the second argument as width. When showAccount
        // holds its default of true, the list goes straight from Account to FirmCode.
        columns.addColumnEntry("Account", 300);
        // the account name column is added only when the show account setting is off
        if (!isShowAccount()) {
            columns.addColumnEntry("Account Name", 200);
        }
        columns.addColumnEntry("FirmCode", 80);
        columns.addColumnEntry("OfficeCode", 80);
        columns.addColumnEntry("SalesCode", 80);
        columns.addColumnEntry("InitialMargin", 150);
        columns.addColumnEntry("InitialMarginInclOrders", 150);
        columns.addColumnEntry("MaintenanceMargin", 150);
        columns.addColumnEntry("MaintenanceMarginInclOrders", 150);
        columns.addColumnEntry("LongOptionValue", 150);
        columns.addColumnEntry("ShortOptionValue", 150);
        columns.addColumnEntry("NetOptionValue", 150);
        columns.addColumnEntry("LongOptionPremium", 150);
        columns.addColumnEntry("ShortOptionPremium", 150);
        columns.addColumnEntry("NetOptionPremium", 150);
        columns.addColumnEntry("StartOfDayAccountBalance", 150);
        columns.addColumnEntry("StartOfDayTotalOpenTradeEquity", 150);
        columns.addColumnEntry("IntradayCommissionsApplied", 150);
        columns.addColumnEntry("IntradayFeesApplied", 150);
        columns.addColumnEntry("IntradayCashInOut", 150);
        columns.addColumnEntry("GrossFuturesProfitLoss", 150);
        columns.addColumnEntry("CurrentAccountBalance", 150);
        columns.addColumnEntry("OpenTradeEquity", 150);
        columns.addColumnEntry("TotalAccountEquity", 150);
        columns.addColumnEntry("MTMEndingAccountBalance", 150);
        columns.addColumnEntry("MTMTotalAccountEquity", 150);
        columns.addColumnEntry("MTMTotalOpenTradeEquity", 150);
        columns.addColumnEntry("SecuritiesOnDeposit", 150);
        columns.addColumnEntry("NetLiquidationValue", 150);
        columns.addColumnEntry("PurchasingPower", 150);
        columns.addColumnEntry("MarginCredit", 150);
        columns.addColumnEntry("StartOfDayNetLiquidation", 150);
        columns.addColumnEntry("NoOfFills", 80);
        columns.addColumnEntry("Eligibility Level", 120);
        columns.addColumnEntry("Eligibility Level Incl Orders", 120);
        columns.addColumnEntry("Eligibility Level Nominal", 120);
        columns.addColumnEntry("InitialMarginNominal", 150);
        columns.addColumnEntry("MaintenanceMarginNominal", 150);
        columns.addColumnEntry("MarginCallValue", 150);
        columns.addColumnEntry("MarginCallAging", 120);
        columns.addColumnEntry("EquitiesMarketValue", 150);
        columns.addColumnEntry("EquitiesPurchase", 150);
        columns.addColumnEntry("EquitiesSale", 150);
        columns.addColumnEntry("EquitiesPurchaseSale", 150);
        columns.addColumnEntry("StartOfDayInitialMargin", 150);
        columns.addColumnEntry("StartOfDayMaintenanceMargin", 150);
        columns.addColumnEntry("PotentialOptionPremiumPurchase", 150);
        columns.addColumnEntry("PotentialEquityPurchase", 150);
        columns.addColumnEntry("EquitiesPurchasingPower", 150);
        columns.addColumnEntry("PendingCash", 150);

        // Applied to the model only. The oddBackground field picks it up at the next
        // refreshColors, which copyFrom, setColumns and loadFromXml each call.
        columns.setOddBackground(new Color(242, 242, 242));

        // Defaults to a column that the list above always contains.
        selectedColumnId = "InitialMargin";

        // Created with the arguments 0, 0 and 15. getRowInsetsValue doubles whatever value it
        // holds.
        rowInsets = PropertyFactory.getInstance().intProperty("Row Insets", 0, 0, 15);

        expandableFolded = false;
        currency = CurrencyCode.USD;

        // Email reports start disabled. The interval property is created with the arguments 60, 30
        // and 100.
        sendEmailEnabled = PropertyFactory.getInstance().boolProperty("Send email every", false);
        smtpInterval = PropertyFactory.getInstance().intProperty("Smtp email reports interval", 60, 30, 100);

    }

    @Override
    public void release() {
        // The isReleased2 check makes a second call return at once, so nested objects are released
        // only once.
        if (isReleased2()) return;
        super.release();

        // With these properties nulled, the value getters fall back: isShowAccount and
        // isSendEmailEnabled return false, getSmtpIntervalValue returns -1 and getRowInsetsValue
        // returns 0.
        rowInsets = null;
        sendEmailEnabled = null;
        smtpInterval = null;
        columns.release();
        sortSettings.release();
        filterSettings.release();
        groupSettings.release();
        formatSettings.release();
        showAccount = null;
    }

    /**
     * Makes this instance match f. A null f or f equal to this is ignored. Properties are copied
     * by value into this object's own property objects, so the two instances never share a
     * property.
     */
    public void copyFrom(TableSettings f) {
        if (f == this || f == null) return;

        columns.copyFrom(f.columns);
        refreshColors();
        rowInsets.setValue(f.rowInsets.getValue());
        sendEmailEnabled.setValue(f.sendEmailEnabled.getValue());
        smtpInterval.setValue(f.smtpInterval.getValue());
        sortSettings.copyFrom(f.sortSettings);
        filterSettings.copyFrom(f.filterSettings);       
        groupSettings.copyFrom(f.groupSettings);
        formatSettings.copyFrom(f.formatSettings);
        alertSettings.copyFrom(f.alertSettings);
        this.flags = f.flags;

        // Reads through getColor and getColumnLimit with literal names. The literals are interned,
        // so getColor answers from its identity branch.
        this.negativeColor = f.getColor("Negative Values Color");
        this.positiveColor = f.getColor("Positive Values Color");
        this.lessThanColor = f.getColor("Less Then Color");
        this.betweenColor = f.getColor("Between Color");
        this.greaterThanColor = f.getColor("Greater Then Color");
        this.minColumnLimit = f.getColumnLimit("Min Column Limit");
        this.maxColumnLimit = f.getColumnLimit("Second Column Limit");
        this.selectedColumnId = f.getSelectedColumnId();

        this.groupBackground = f.groupBackground;
        this.groupForeground = f.groupForeground;
        this.accGroupBackground = f.accGroupBackground;
        this.accGroupForeground = f.accGroupForeground;
        this.gridColor = f.gridColor;

        expandableFolded = f.expandableFolded;
        currency = f.currency;
        
        this.overrideFontFamily = f.overrideFontFamily;
        this.overrideFontSize = f.overrideFontSize;
        this.fontFamily = f.fontFamily;
        
        // Copies only the value. This object's column list already came from f's columns above, so
        // the Account Name column follows f rather than being re-evaluated.
        this.showAccount.setValue(f.showAccount.getValue());
    }

    @Override
    public Object clone() {
        // Builds a fresh default instance and copies into it, so the clone has its own nested
        // settings objects and properties instead of sharing this one's.
        TableSettings f = new TableSettings();
        f.copyFrom(this);
        return f;
    }

    public void setColumnState(ObjectListView p) {
        // Takes the current column order from the given list view into the columns model.
        columns.setColumnOrder(p);
    }


    public CVS.ComponentsV2.model.TableSettings getColumns() {
        return columns;
    }

    public void setColumns(CVS.ComponentsV2.model.TableSettings l1) {
        // Copies into the existing model, so a reference from getColumns stays valid. It then
        // re-reads the mirrored colours so the fields match the new model.
        columns.copyFrom(l1);
        refreshColors();
    }


    /**
     * These getters return the live nested objects, so changes made through them apply directly to
     * this instance and to what toXml writes.
     */
    public FormulaColumns getSortSettings() {
        return sortSettings;
    }

    public SummarySettings getFilterSettings() {
        return filterSettings;
    }

    public AccountFilterSettings getGroupSettings() {
        return groupSettings;
    }

    public DeviationSettings getFormatSettings() {
        return formatSettings;
    }

    public AlertsSettings getAlertSettings() {
        return alertSettings;
    }

    /**
     * Reads the node in independent sections, each in its own try block. A failure is reported and
     * the later sections still run. Elements missing from the node leave the current values in
     * place, except expandable_pane, which resets expandableFolded to false.
     */
    public void loadFromXml(XmlNode node) {
        try {
            final XmlNode tNode = node.getChild("table_settings");
            if (tNode != null) {
                columns.loadFromXml(tNode);
                // Runs right after the model has loaded, so the mirrored colour fields follow the
                // loaded row and value colours before the custom colours below are applied.
                refreshColors();
                final XmlNode insetsNode = tNode.getChild("row_insets");
                if (insetsNode != null) {
                    // Takes the first child of row_insets as the whole property, replacing the
                    // object built in the constructor.
                    this.rowInsets = PropertyFactory.getInstance().propertyFromElement((XmlNode) insetsNode.getChildren().firstElement());
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "load table settings from xml");
        }

        try {
            // The nested settings objects read from the top-level node itself, not from
            // table_settings.
            sortSettings.loadFromXml(node);
            filterSettings.loadFromXml(node);            
            groupSettings.loadFromXML(node);
            formatSettings.loadFromXml(node);
            // Read only when the feature gate allows, as in toXml. Child 0 becomes the enable flag
            // and child 1 the interval, matching the order toXml adds them.
            if (FeatureGate.isBuildCode31()) {
            	XmlNode smtpNode = node.getChild("smtp_email_reports");
            	if (smtpNode != null) {
            		this.sendEmailEnabled = PropertyFactory.getInstance().propertyFromElement((XmlNode) smtpNode.getChildren().elementAt(0));
            		this.smtpInterval = PropertyFactory.getInstance().propertyFromElement((XmlNode) smtpNode.getChildren().elementAt(1));
            	}
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "load table settings from xml");
        }

        try {
            XmlNode custNode = node.getChild("custom");
            // This return leaves the whole method, not just this section. A node without custom
            // skips the show_account, expandable_pane, currency and alert sections below.
            if (custNode == null) return;

            XmlNode ncNode = custNode.getChild("negative");
            if (ncNode != null) {
                String colorString = ncNode.getAttribute("color");
                // The attribute is the signed integer from getRGB. For example, -65536
                // (0xFFFF0000) gives pure red, because the Color(int) constructor uses only the
                // low 24 bits and makes the colour opaque. A non-numeric value throws, which ends
                // this whole custom section.
                this.negativeColor = new Color(Integer.parseInt(colorString));
            }

            XmlNode pcNode = custNode.getChild("positive");
            if (pcNode != null) {
                String colorString = pcNode.getAttribute("color");
                this.positiveColor = new Color(Integer.parseInt(colorString));
            }

            XmlNode lNode = custNode.getChild("lessThen");
            if (lNode != null) {
                String colorString = lNode.getAttribute("color");
                this.lessThanColor = new Color(Integer.parseInt(colorString));
            }

            XmlNode bNode = custNode.getChild("between");
            if (bNode != null) {
                String colorString = bNode.getAttribute("color");
                this.betweenColor = new Color(Integer.parseInt(colorString));
            }

            XmlNode gNode = custNode.getChild("greaterThen");
            if (gNode != null) {
                String colorString = gNode.getAttribute("color");
                this.greaterThanColor = new Color(Integer.parseInt(colorString));
            }

            XmlNode groupBackgroundNode = custNode.getChild("groupBg");
            if (groupBackgroundNode != null) {
                String colorString = groupBackgroundNode.getAttribute("color");
                this.groupBackground = new Color(Integer.parseInt(colorString));
            }

            XmlNode groupForegroundNode = custNode.getChild("groupFg");
            if (groupForegroundNode != null) {
                String colorString = groupForegroundNode.getAttribute("color");
                this.groupForeground = new Color(Integer.parseInt(colorString));
            }

            XmlNode accInGroupBackgroundNode = custNode.getChild("accInGroupBg");
            if (accInGroupBackgroundNode != null) {
                String colorString = accInGroupBackgroundNode.getAttribute("color");
                this.accGroupBackground = new Color(Integer.parseInt(colorString));
            }

            XmlNode accInGroupForegroundNode = custNode.getChild("accInGroupFg");
            if (accInGroupForegroundNode != null) {
                String colorString = accInGroupForegroundNode.getAttribute("color");
                this.accGroupForeground = new Color(Integer.parseInt(colorString));
            }

            XmlNode gridNode = custNode.getChild("gridColor");
            if (gridNode != null) {
                String colorString = gridNode.getAttribute("color");
                this.gridColor = new Color(Integer.parseInt(colorString));
            }

            // Each boolean element sets or clears one bit of flags, using the same bit values
            // toXml reads with hasFlag.
            XmlNode defNode = custNode.getChild("useDefaultColor");
            if (defNode != null) {
                String boolString = defNode.getAttribute("value");
                this.setFlag(1L, Boolean.parseBoolean(boolString));
            }

            XmlNode useCustomNode = custNode.getChild("useCustomColor");
            if (useCustomNode != null) {
                String boolString = useCustomNode.getAttribute("value");
                this.setFlag(2L, Boolean.parseBoolean(boolString));
            }

            XmlNode enableNode = custNode.getChild("enableGroups");
            if (enableNode != null) {
                String boolString = enableNode.getAttribute("value");
                this.setFlag(4L, Boolean.parseBoolean(boolString));
            }

            XmlNode minColumnLimitNode = custNode.getChild("minColumnLimit");
            if (minColumnLimitNode != null) {
                String value = minColumnLimitNode.getAttribute("value");
                this.minColumnLimit = Double.parseDouble(value);
            }

            XmlNode maxColumnLimitNode = custNode.getChild("maxColumnLimit");
            if (maxColumnLimitNode != null) {
                String value = maxColumnLimitNode.getAttribute("value");
                this.maxColumnLimit = Double.parseDouble(value);
            }

            XmlNode selectedColumnNode = custNode.getChild("selectedColorBasedColumnId");
            if (selectedColumnNode != null) {
                String attribute = selectedColumnNode.getAttribute("value");
                // An empty value keeps the current column id instead of clearing it.
                if (!attribute.equals("")) {
                    this.selectedColumnId = attribute;
                }
            }

            XmlNode fontSettingNode = custNode.getChild("font");
            if (fontSettingNode != null) {
            	// Boolean.parseBoolean returns true only for the text true, ignoring case. Any
            	// other text, or null, turns the override off.
            	overrideFontSize = Boolean.parseBoolean(fontSettingNode.getAttribute("overrideFontSize"));
            	overrideFontFamily = Boolean.parseBoolean(fontSettingNode.getAttribute("overrideFontFamily"));
            	fontFamily = fontSettingNode.getAttribute("fontFamily");
            }
            // Runs after the saved grid colour was read, so for settings older than V2 the
            // computed grid colour replaces the stored one. For example, version V1 or no version
            // attribute triggers the patch.
            if (needsPatch(node.getAttribute("version"))) {
            	patchSettings();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "load customizations from xml");
        }

        try {
            final XmlNode showAccountNode = node.getChild("show_account");
            if (showAccountNode != null) {
                // Replaces the property object with one rebuilt from the first child. The column
                // list built in the constructor is not changed by the loaded value.
                this.showAccount = PropertyFactory.getInstance().propertyFromElement((XmlNode) showAccountNode.getChildren().elementAt(0));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "load showAccount from xml");
        }

        try {
            final XmlNode expandableNode = node.getChild("expandable_pane");
            if (expandableNode != null) {
                this.expandableFolded = Boolean.valueOf(expandableNode.getAttribute("folded"));
            } else {
                // A node without expandable_pane, such as one saved elsewhere, unfolds the panel
                // rather than keeping the earlier state.
                this.expandableFolded = false;
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Load ARM expandable panel folding settings from XML");
        }

        try {
            final XmlNode currencyNode = node.getChild("currency");
            if (currencyNode != null) {
                String attribute = currencyNode.getAttribute("type");
                if (attribute != null) {
                    // An unknown code makes findByCode yield null here, and the current currency
                    // is kept.
                    CurrencyCode currencyCode = CurrencyCode.findByCode(attribute);
                    if (currencyCode != null) {
                        this.currency = currencyCode;
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ARM - load the currency settings from XML");
        }

        // load Alerts Settings
        try {
            XmlNode alertsNode = node.getChild("arm_alerts_settings");
            if (alertsNode != null) {
                // Alerts load from their own child element, which toXml adds only when saveToXML
                // returns a node.
                alertSettings.loadFromXML(alertsNode);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ARM - load Alerts settings from XML");
        }
    }

    /**
     * Writes the sections that loadFromXml reads. If anything throws, the error is reported and
     * the node built so far is returned, so a partly written node is possible.
     */
    public XmlNode toXml() {
        XmlNode node = new XmlNode("settings");

        try {
            // Marks the output as V2 so that needsPatch returns false when this node is loaded
            // again.
            node.setAttribute("version", "V2");
            
            XmlNode insetsNode = new XmlNode("row_insets");
            // row_insets is nested inside the node the columns model produces rather than at the
            // top level, matching loadFromXml, which looks for it under table_settings.
            insetsNode.addChild(PropertyFactory.getInstance().propertyToElement(rowInsets));
            XmlNode savedNode = columns.toXml();
            savedNode.addChild(insetsNode);
            node.addChild(savedNode);

            sortSettings.saveToXml(node);
            filterSettings.saveToXml(node);            
            groupSettings.saveToXML(node);
            formatSettings.saveToXml(node);
            // Uses the same feature gate as loading, so the email section is written and read
            // under the same gate condition.
            if (FeatureGate.isBuildCode31()) {
            	XmlNode smtpNode = new XmlNode("smtp_email_reports");
            	smtpNode.addChild(PropertyFactory.getInstance().propertyToElement(sendEmailEnabled));
            	smtpNode.addChild(PropertyFactory.getInstance().propertyToElement(smtpInterval));
            	node.addChild(smtpNode);
            }

            final XmlNode expandableNode = new XmlNode("expandable_pane");
            expandableNode.setAttribute("folded", Boolean.toString(expandableFolded));
            node.addChild(expandableNode);

            final XmlNode currencyNode = new XmlNode("currency");
            // Saved as the currency's code, which loadFromXml turns back into a CurrencyCode with
            // findByCode.
            currencyNode.setAttribute("type", currency.getCode());
            node.addChild(currencyNode);

            XmlNode custNode = new XmlNode("custom");

            XmlNode ncNode = new XmlNode("negative");
            // getRGB includes the alpha byte, so opaque colours are saved as negative numbers. For
            // example, red is saved as -65536.
            ncNode.setAttribute("color", String.valueOf(negativeColor.getRGB()));
            custNode.addChild(ncNode);

            XmlNode pcNode = new XmlNode("positive");
            pcNode.setAttribute("color", String.valueOf(positiveColor.getRGB()));
            custNode.addChild(pcNode);

            XmlNode lNode = new XmlNode("lessThen");
            lNode.setAttribute("color", String.valueOf(lessThanColor.getRGB()));
            custNode.addChild(lNode);

            XmlNode bNode = new XmlNode("between");
            bNode.setAttribute("color", String.valueOf(betweenColor.getRGB()));
            custNode.addChild(bNode);

            XmlNode gNode = new XmlNode("greaterThen");
            gNode.setAttribute("color", String.valueOf(greaterThanColor.getRGB()));
            custNode.addChild(gNode);

            XmlNode gbNode = new XmlNode("groupBg");
            gbNode.setAttribute("color", String.valueOf(groupBackground.getRGB()));
            custNode.addChild(gbNode);

            XmlNode gfNode = new XmlNode("groupFg");
            gfNode.setAttribute("color", String.valueOf(groupForeground.getRGB()));
            custNode.addChild(gfNode);

            XmlNode agbNode = new XmlNode("accInGroupBg");
            agbNode.setAttribute("color", String.valueOf(accGroupBackground.getRGB()));
            custNode.addChild(agbNode);

            XmlNode agfNode = new XmlNode("accInGroupFg");
            agfNode.setAttribute("color", String.valueOf(accGroupForeground.getRGB()));
            custNode.addChild(agfNode);

            XmlNode gridNode = new XmlNode("gridColor");
            gridNode.setAttribute("color", String.valueOf(gridColor.getRGB()));
            custNode.addChild(gridNode);

            XmlNode defNode = new XmlNode("useDefaultColor");
            // Each bit is saved as true or false. hasFlag checks all bits of the mask, but each
            // mask here is a single bit.
            defNode.setAttribute("value", String.valueOf(hasFlag(1L)));
            custNode.addChild(defNode);

            XmlNode useCustomNode = new XmlNode("useCustomColor");
            useCustomNode.setAttribute("value", String.valueOf(hasFlag(2L)));
            custNode.addChild(useCustomNode);

            XmlNode enableNode = new XmlNode("enableGroups");
            enableNode.setAttribute("value", String.valueOf(hasFlag(4L)));
            custNode.addChild(enableNode);

            XmlNode minColumnLimitNode = new XmlNode("minColumnLimit");
            minColumnLimitNode.setAttribute("value", String.valueOf(minColumnLimit));
            custNode.addChild(minColumnLimitNode);

            XmlNode maxColumnLimitNode = new XmlNode("maxColumnLimit");
            maxColumnLimitNode.setAttribute("value", String.valueOf(maxColumnLimit));
            custNode.addChild(maxColumnLimitNode);

            XmlNode selectedColumnNode = new XmlNode("selectedColorBasedColumnId");
            // String.valueOf turns a null id into the text null. loadFromXml then stores that
            // text, because it is not empty.
            selectedColumnNode.setAttribute("value", String.valueOf(selectedColumnId));
            custNode.addChild(selectedColumnNode);

            XmlNode fontSettings = new XmlNode("font");
            fontSettings.setAttribute("overrideFontSize", String.valueOf(overrideFontSize));
            fontSettings.setAttribute("overrideFontFamily", String.valueOf(overrideFontFamily));
            fontSettings.setAttribute("fontFamily", fontFamily);
            custNode.addChild(fontSettings);

            node.addChild(custNode);

            final XmlNode showAccountNode = new XmlNode("show_account");
            showAccountNode.addChild(PropertyFactory.getInstance().propertyToElement(showAccount));
            node.addChild(showAccountNode);

            // The alerts element is added only when the alert settings produce one.
            XmlNode alertsNode = alertSettings.saveToXML();
            if (alertsNode != null) {
                node.addChild(alertsNode);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, this.getClass(), "Save ARM settings to XML");
        }

        return node;
    }

    /**
     * Starts from constructor defaults and overlays the server's cached ARM_default.xml when one
     * exists. With no cached copy, the plain defaults are returned.
     */
    static TableSettings loadDefault() {
        XmlNode x = ServerAPI.getInstance().getCachedSetting("ARM_default.xml");
        TableSettings settings = new TableSettings();
        if (x != null) {
            settings.loadFromXml(x);
        }
        return settings;
    }

    static void saveDefault(TableSettings settings) {
        // Stores the full toXml output under the same cached name that loadDefault reads.
        XmlNode x = settings.toXml();
        ServerAPI.getInstance().sendCachedRequest("ARM_default.xml", x);
    }

    /**
     * Unknown names are ignored. The four row colours and the two value colours also go into the
     * columns model. Group, grid and threshold colours are stored only here. colorName must not be
     * null, because equals is called on it.
     */
    public void setColor(String colorName, Color color) {
        if (colorName.equals("Odd Background")) {
            oddBackground = color;
            columns.setOddBackground(color);
        } else if (colorName.equals("Odd Foreground")) {
            oddForeground = color;
            columns.setOddForeground(color);
        } else if (colorName.equals("Even Background")) {
            evenBackground = color;
            columns.setEvenBackground(color);
        } else if (colorName.equals("Even Foreground")) {
            evenForeground = color;
            columns.setEvenForeground(color);
        } else if (colorName.equals("Negative Values Color")) {
            negativeColor = color;
            columns.setNegativeValueColor(color);
        } else if (colorName.equals("Positive Values Color")) {
            positiveColor = color;
            columns.setPositiveValueColor(color);
        } else if (colorName.equals("Group Background")) {
            groupBackground = color;
        } else if (colorName.equals("Group Foreground")) {
            groupForeground = color;
        } else if (colorName.equals("Acc Group Background")) {
            accGroupBackground = color;
        } else if (colorName.equals("Acc Group Foreground")) {
            accGroupForeground = color;
        } else if (colorName.equals("table grid color")) {
            gridColor = color;
        } else if (colorName.equals("Less Then Color")) {
            lessThanColor = color;
        } else if (colorName.equals("Between Color")) {
            betweenColor = color;
        } else if (colorName.equals("Greater Then Color")) {
            greaterThanColor = color;
        }
    }

    // identity checks for the literal names first, then a lookup by value
    public Color getColor(String colorName) {
        // These branches match only the interned literals, such as the constants passed by
        // copyFrom, loadColors and saveColors. A name built at runtime with the same text fails
        // here and is found by getDefaultColor.
        if (colorName == "Odd Background") return oddBackground;
        if (colorName == "Odd Foreground") return oddForeground;
        if (colorName == "Even Background") return evenBackground;
        if (colorName == "Even Foreground") return evenForeground;
        if (colorName == "Negative Values Color") return negativeColor;
        if (colorName == "Positive Values Color") return positiveColor;
        if (colorName == "Less Then Color") return lessThanColor;
        if (colorName == "Between Color") return betweenColor;
        if (colorName == "Greater Then Color") return greaterThanColor;

        if (colorName == "Group Background") return groupBackground;
        if (colorName == "Group Foreground") return groupForeground;

        if (colorName == "Acc Group Background") return accGroupBackground;
        if (colorName == "Acc Group Foreground") return accGroupForeground;

        if (colorName == "table grid color") return gridColor;

        // Reached for names not matched by identity. For example, new String("Between Color")
        // returns betweenColor there, and an unknown name gets black.
        return getDefaultColor(colorName);
    }

    /**
     * The same lookup as getColor, but by equals. An unrecognised name returns Color.BLACK rather
     * than null, and a null name throws.
     */
    private Color getDefaultColor(String colorName) {
        if (colorName.equals("Odd Background")) return oddBackground;
        if (colorName.equals("Odd Foreground")) return oddForeground;
        if (colorName.equals("Even Background")) return evenBackground;
        if (colorName.equals("Even Foreground")) return evenForeground;
        if (colorName.equals("Negative Values Color")) return negativeColor;
        if (colorName.equals("Positive Values Color")) return positiveColor;
        if (colorName.equals("Less Then Color")) return lessThanColor;
        if (colorName.equals("Between Color")) return betweenColor;
        if (colorName.equals("Greater Then Color")) return greaterThanColor;
        if (colorName.equals("Group Background")) return groupBackground;
        if (colorName.equals("Group Foreground")) return groupForeground;
        if (colorName.equals("Acc Group Background")) return accGroupBackground;
        if (colorName.equals("Acc Group Foreground")) return accGroupForeground;
        if (colorName.equals("table grid color")) return gridColor;
        return Color.BLACK;
    }

    /**
     * Copies the six mirrored colours from the columns model. The grid colour is computed only
     * while it is still null, so a grid colour set earlier survives model changes.
     */
    private void refreshColors() {
        oddBackground = columns.getOddBackground();
        oddForeground = columns.getOddForeground();
        evenBackground = columns.getEvenBackground();
        evenForeground = columns.getEvenForeground();
        negativeColor = columns.getNegativeValueColor();
        positiveColor = columns.getPositiveValueColor();
        if (gridColor == null) {
        	gridColor = ThemeColors.computeGridColorAgainst(oddBackground, evenBackground);
        }

    }

    @Override
    public boolean isBold() {
        // Bold and size are read from and written to the columns model, while the override
        // switches and family stay in this object.
        return columns.isBold();
    }

    @Override
    public boolean isOverrideSize() {
        return overrideFontSize;
    }

    @Override
    public int getSize() {
        return columns.getFontSize();
    }

    @Override
    public void setOverrideSize(boolean overrideSize) {
        this.overrideFontSize = overrideSize;
    }

    @Override
    public void setSize(int size) {
        columns.setFontSize( size);
    }

    @Override
    public void setBold(boolean bold) {
        columns.setBold( bold);
    }
    
    @Override
    public boolean isOverrideFamily() {
        return overrideFontFamily;
    }
    
    @Override
    public void setOverrideFamily(boolean overrideFamily) {
        this.overrideFontFamily = overrideFamily;
    }

    @Override
    public String getFamily() {
        return fontFamily;
    }
    
    @Override
    public void setFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setSelectedColumnId(String selectedColumnId) {
        // No check is made that the id names an existing column.
        this.selectedColumnId = selectedColumnId;
    }

    public String getSelectedColumnId() {
        return selectedColumnId;
    }

    public void setColumnLimit(String limitName, double limitValue) {
        // Unknown names are ignored. Only the two exact names below change a limit.
        if (limitName.equals("Min Column Limit")) {
            this.minColumnLimit = limitValue;
        } else if (limitName.equals("Second Column Limit")) {
            this.maxColumnLimit = limitValue;
        }
    }

    public double getColumnLimit(String limitName) {
        if (limitName.equals("Min Column Limit")) {
            return minColumnLimit;
        } else if (limitName.equals("Second Column Limit")) {
            return maxColumnLimit;
        }
        // Any other name, such as Max Column Limit, returns 0.
        return 0;
    }

    public Property getRowInsets() {
        return rowInsets;
    }

    /**
     * Returns twice the property value. For example, a stored 5 gives 10. It returns 0 after
     * release, and also when the value is not an Integer, in which case the cast failure is
     * reported.
     */
    public int getRowInsetsValue() {

        try {
            if (this.rowInsets == null) return 0;

            return 2 * ((Integer) this.rowInsets.getValue()).intValue();
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Get Insets Value");
            return 0;
        }
    }

    /**
     * Sets or clears every bit in flag. For example, with flags 5, setFlag(4, false) leaves 1 and
     * setFlag(2, true) gives 7.
     */
    public void setFlag(long flag, boolean value) {
        if (value) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    public boolean hasFlag(long flag) {
        // True only when every bit of the mask is set. For example, with flags 5, hasFlag(5) is
        // true, hasFlag(3) is false, and hasFlag(0) is always true.
        return (flags & flag) == flag;
    }

    /**
     * Maps the theme's setting names to this class's colour names through setColor, so the row and
     * value colours also reach the columns model. Each theme value must be a Color or the cast
     * throws. The threshold colours are not taken from the theme.
     */
    public void loadColors(AccountRiskTheme theme) {
        setColor("Odd Background", (Color) theme.getSetting("Odd rows Background").getValue());
        setColor("Odd Foreground", (Color) theme.getSetting("Odd rows Foreground").getValue());
        setColor("Even Background", (Color) theme.getSetting("Even rows Background").getValue());
        setColor("Even Foreground", (Color) theme.getSetting("Even rows Foreground").getValue());
        setColor("Negative Values Color", (Color) theme.getSetting("Negative value color").getValue());
        setColor("Positive Values Color", (Color) theme.getSetting("Positive value color").getValue());
        setColor("Group Background", (Color) theme.getSetting("Group Background").getValue());
        setColor("Group Foreground", (Color) theme.getSetting("Group Foreground").getValue());
        setColor("Acc Group Background", (Color) theme.getSetting("Acc Group Background").getValue());
        setColor("Acc Group Foreground", (Color) theme.getSetting("Acc Group Foreground").getValue());
        setColor("table grid color", (Color) theme.getSetting("Table Grid Color").getValue());
    }

    public void saveColors(AccountRiskTheme theme) {
        // The reverse of loadColors: writes the same eleven colours into the theme under the
        // theme's own names.
        theme.getSetting("Odd rows Background").setValue(getColor("Odd Background"));
        theme.getSetting("Odd rows Foreground").setValue(getColor("Odd Foreground"));
        theme.getSetting("Even rows Background").setValue(getColor("Even Background"));
        theme.getSetting("Even rows Foreground").setValue(getColor("Even Foreground"));
        theme.getSetting("Negative value color").setValue(getColor("Negative Values Color"));
        theme.getSetting("Positive value color").setValue(getColor("Positive Values Color"));

        theme.getSetting("Group Background").setValue(getColor("Group Background"));
        theme.getSetting("Group Foreground").setValue(getColor("Group Foreground"));
        theme.getSetting("Acc Group Background").setValue(getColor("Acc Group Background"));
        theme.getSetting("Acc Group Foreground").setValue(getColor("Acc Group Foreground"));

        theme.getSetting("Table Grid Color").setValue(getColor("table grid color"));
    }

    /**
     * Only the saved fold state of the panel. Nothing here changes it except setFolded and
     * loadFromXml.
     */
    public boolean isFolded() {
        return expandableFolded;
    }

    public void setFolded(boolean folded) {
        this.expandableFolded = folded;
    }

    public Property getSendEmail() {
        return sendEmailEnabled;
    }

    public boolean isSendEmailEnabled() {
        if (sendEmailEnabled != null) {
            // Needs both the property set to true and the general settings to allow custom email.
            // After release it returns false.
            return (Boolean) sendEmailEnabled.getValue() && isEmailAllowed();
        }
        return false;
    }
    
    /**
     * Protected so the general-settings check can be replaced, as isSendEmailEnabled calls this
     * instead of reading GeneralSettings itself.
     */
    protected boolean isEmailAllowed() {
    	return GeneralSettings.getInstance().isCustomEmail();
    }

    public Property getShowAccountSetting() {
        return showAccount;
    }

    public boolean isShowAccount() {
        if (showAccount != null) {
            // Returns false once release has nulled the property.
            return (Boolean) showAccount.getValue();
        }
        return false;
    }

    public Property getSmtpIntervalSetting() {
        return smtpInterval;
    }

    public int getSmtpIntervalValue() {
        if (smtpInterval != null) {
            // Returns -1 after release, when the property is gone.
            return (Integer) smtpInterval.getValue();
        }
        return -1;
    }
    public CurrencyCode getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyCode currencyCode) {
        // A null currency is ignored, so the field always keeps a currency.
        if (currencyCode == null) return;
        this.currency = currencyCode;
    }
    
    // settings saved before version V2 (or without a version) need the grid color patch
    private boolean needsPatch(String settingsVersion) {
    	// The number after V is compared with this value. For example, V1 needs a patch, while V2
    	// and V10 do not.
    	final String recommendedVersion = "V2";
    	
    	// Settings without a version attribute are treated as older than V2.
    	if (settingsVersion == null) {
    		return true;
    	}
    	
    	try {
	    	// Any text not starting with an upper-case V, such as v2, counts as old.
	    	if (!settingsVersion.startsWith("V")) {
	    		return true;
	    	}
	    	// Text like V or Vx fails to parse. The error is reported and the method returns
	    	// false, so no patch is applied.
	    	int currentNumber = Integer.parseInt(settingsVersion.substring(1));
	    	int recommendedNumber = Integer.parseInt(recommendedVersion.substring(1));
	    	if (currentNumber >= recommendedNumber) {
	    		return false;
	    	}
	    	return true;
    	} catch (Throwable ex) {
    		ErrorReporter.report(ex, this.getClass(), "Charts - verify if the settings can be patched");
    	}
    	
    	return false;
    }
    
    /**
     * Replaces the grid colour with one computed from the current odd and even backgrounds. It
     * goes through setColor, and any failure is reported instead of thrown.
     */
    private void patchSettings() {
    	try {
    		setColor("table grid color", ThemeColors.computeGridColorAgainst(getColor("Odd Background"), getColor("Even Background")));
    	} catch (Throwable ex) {
    		ErrorReporter.report(ex, this.getClass(), "Charts - patch the settings");
    	}
    }

}
