/*
 * Keeps the settings of one market-depth ladder view: bid and ask view sizes with their remembered
 * previous sizes and widths, the current contract and its history, column widths, and place and
 * view account overrides kept apart for live and paper trading. It also holds a preferences object
 * made by the subclass and a layout settings object. buildSettings turns all of this into a
 * "settings" XmlNode, and each child of that node carries an "id" attribute; applySettings reads
 * such a tree back by matching on those ids. loadSettings and saveSettings move the full tree
 * through ServerAPI under the owner's file name, while loadDefaultSettings and saveDefaultSettings
 * move only preferences and layout, under a name built from the owner's directory. Subclasses
 * supply createPreferences and initColumns, and the constructor calls both.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.chainpanel.QccbSettings;
import CVS.quotes.ServerAPI;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.order.text.OeDefaults;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ViewSettings extends LifecycleObject
{
    private ResourceDescriptor owner;
    private MarketDepthPreferences preferences;
    private byte bidView;
    /**
     * Starts at 1. applySettings restores it from the bidPrevMaxView attribute; when that
     * attribute is missing it takes bidView, or 1 when bidView is 0.
     */
    private byte bidPrevMaxView;
    private byte askView;
    private byte askPrevMaxView;
    /**
     * The default of 32 equals viewSizeToWidth(1), which matches the default view size of 1.
     */
    private int bidPrevMaxViewWidth;
    private int askPrevMaxViewWidth;
    private Contract contract;
    /**
     * Maps a column name to an Integer width. Hashtable rejects null keys and null values, so
     * setColumnWidth with a null name throws NullPointerException.
     */
    private Hashtable columnWidths;
    /**
     * A null override means none is set, and buildSettings writes nothing for it.
     */
    private MessageView placeAccountLive;
    private MessageView placeAccountPaper;
    private MessageView viewAccountLive;
    private MessageView viewAccountPaper;
    /**
     * Owned by this object. getContractHistory hands out only a view of it, and setContractHistory
     * replaces its contents in place.
     */
    private ObjectList contractHistory;
    private QccbSettings layoutSettings;

    public ViewSettings(ResourceDescriptor owner)
    {
        this.owner = owner;
        // createPreferences runs inside the superclass constructor, so a subclass override runs
        // before the subclass's own field initializers.
        this.preferences = this.createPreferences();

        this.bidPrevMaxView = 1;
        this.bidView = 1;

        this.askPrevMaxView = 1;
        this.askView = 1;

        this.bidPrevMaxViewWidth = 32;
        this.askPrevMaxViewWidth = 32;

        this.contract = null;
        this.contractHistory = new ObjectList();
        this.columnWidths = new Hashtable();
        // initColumns runs only after columnWidths has been created, so an override that calls
        // setColumnWidth finds the table ready.
        this.initColumns();
        this.layoutSettings = new QccbSettings();
    }

    @Override
    public void release()
    {
        // Returns early once released, so a second release call does not release preferences and
        // layout twice.
        if (this.isReleased2())
            return;

        this.preferences.release();
        this.layoutSettings.release();
        super.release();
    }

    protected abstract MarketDepthPreferences createPreferences();

    public ResourceDescriptor getOwner()
    {
        return this.owner;
    }

    public MarketDepthPreferences getPreferences()
    {
        return this.preferences;
    }

    public void setPreferences(MarketDepthPreferences preferences)
    {
        this.preferences = preferences;
    }

    public QccbSettings getLayoutSettings()
    {
        return this.layoutSettings;
    }

    public String getDefaultFileName()
    {
        // Only spaces are replaced; for example, a directory "My Ladder" gives
        // "My_Ladder_default.xml".
        return this.getOwner().getDirectory().replace(' ', '_') + "_default.xml";
    }

    public void loadDefaultSettings()
    {
        try
        {
            // A null node means nothing is cached under that name, and the current settings are
            // left untouched. Any failure is reported, not thrown.
            XmlNode node = ServerAPI.getInstance().getCachedSetting(this.getDefaultFileName());
            if (node != null)
            {
                this.preferences.importSettings(node);
                this.layoutSettings.loadFrom(node);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "load default settings");
        }
    }

    public void saveDefaultSettings()
    {
        try
        {
            // The default file stores only preferences and layout, not the accounts, contract,
            // view sizes or columns.
            XmlNode node = this.preferences.exportSettings();
            this.layoutSettings.saveTo(node);
            ServerAPI.getInstance().writeSettings(this.getDefaultFileName(), true, node);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "save default settings");
        }
    }

    public void loadSettings()
    {
        String fileName = this.getOwner().getFileName();
        // A missing cached entry leaves every setting as it is; applySettings catches its own
        // failures.
        XmlNode node = ServerAPI.getInstance().getCachedSetting(fileName);
        if (node != null)
        {
            this.applySettings(node);
        }
    }

    public void applySettings(XmlNode node)
    {
        if (node == null)
            return;

        try
        {
            // All four overrides are cleared first, so an override missing from the node does not
            // survive from earlier state.
            this.placeAccountLive = null;
            this.viewAccountLive = null;
            this.placeAccountPaper = null;
            this.viewAccountPaper = null;
            // This inner try keeps a parse failure from stopping the rest of the load. Fields
            // parsed before the failure keep their new values.
            try
            {
                this.placeAccountLive = OeDefaults.styles.parseAccount(node.getChild("overridePlaceAccountLive"));
                this.viewAccountLive = OeDefaults.styles.parseAccount(node.getChild("overrideViewAccountLive"));

                this.placeAccountPaper = OeDefaults.styles.parseAccount(node.getChild("overridePlaceAccountPaper"));
                this.viewAccountPaper = OeDefaults.styles.parseAccount(node.getChild("overrideViewAccountPaper"));

                // fall back to the single override entry shared by live and paper
                if (this.placeAccountLive == null && this.placeAccountPaper == null)
                {
                    // The shared entry is used only when both mode-specific entries are missing.
                    // For example, if only overridePlaceAccountLive exists, the paper place
                    // override stays null.
                    MessageView overridePlace = OeDefaults.styles.parseAccount(node.getChild("overridePlaceAccount"));
                    if (overridePlace != null)
                    {
                        this.placeAccountLive = overridePlace;
                        this.placeAccountPaper = overridePlace;
                    }
                }
                if (this.viewAccountLive == null && this.viewAccountPaper == null)
                {
                    MessageView overrideView = OeDefaults.styles.parseAccount(node.getChild("overrideViewAccount"));
                    if (overrideView != null)
                    {
                        this.viewAccountLive = overrideView;
                        this.viewAccountPaper = overrideView;
                    }
                }
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, this.getClass(), "override default accounts");
            }

            // Children are dispatched on a case-insensitive "id". Children with no id, or with an
            // id that matches no branch, are skipped.
            for (XmlNode child : (Vector<XmlNode>) node.getChildren())
            {
                String id = child.getAttribute("id");
                if (id == null)
                    continue;

                if (id.equalsIgnoreCase("preferences"))
                {
                    this.getPreferences().importSettings(child);
                }
                else if (id.equalsIgnoreCase("contract"))
                {
                    String name = child.getAttribute("name");
                    if (name != null)
                    {
                        ContractFactory factory = ContractFactory.getInstance();
                        this.setContract(factory.findContract(name));

                        // The history is rebuilt from scratch and replaces the old one, so a
                        // contract node with no historyContracts child leaves the history empty.
                        // Entries with no name attribute are skipped. When the contract node has
                        // no name at all, neither the contract nor the history changes.
                        ObjectList history = new ObjectList();
                        XmlNode historyNode = child.getChild("historyContracts");

                        if (historyNode != null)
                        {
                            Vector vector = historyNode.getChildren();
                            if (vector.size() > 0)
                            {
                                for (int i = 0; i < vector.size(); i++)
                                {
                                    String historyName = ((XmlNode) vector.elementAt(i)).getAttribute("name");
                                    if (historyName != null)
                                        history.add(factory.findContract(historyName));
                                }
                            }
                        }
                        this.setContractHistory(history.getView());
                    }
                }
                else if (id.equalsIgnoreCase("bidView"))
                {
                    // A missing or non-numeric value makes parseByte throw NumberFormatException.
                    // The outer catch then ends the whole load, and the remaining children and
                    // layoutSettings.loadFrom are skipped.
                    this.setBidView(Byte.parseByte(child.getAttribute("value")));

                    String bidWidth = child.getAttribute("bidPrevMaxViewWidth");
                    String bidMaxView = child.getAttribute("bidPrevMaxView");

                    // Older nodes may lack the width and previous-size attributes, so both are
                    // derived from the current size. For example, value 2 gives width 100 and
                    // previous size 2, while value 0 falls back to size 1, giving width 32 and
                    // previous size 1.
                    if (bidWidth != null)
                        this.setBidPrevMaxViewWidth(Integer.parseInt(bidWidth));
                    else if (this.getBidView() == 0)
                        this.setBidPrevMaxViewWidth(this.viewSizeToWidth((byte) 1));
                    else
                        this.setBidPrevMaxViewWidth(this.viewSizeToWidth(this.getBidView()));

                    if (bidMaxView != null)
                        this.setBidPrevMaxView(Byte.parseByte(bidMaxView));
                    else if (this.getBidView() == 0)
                        this.setBidPrevMaxView(Byte.valueOf("1").byteValue());
                    else
                        this.setBidPrevMaxView(this.getBidView());
                }
                else if (id.equalsIgnoreCase("askView"))
                {
                    // Same steps as the bid branch, applied to the ask side and its ask-prefixed
                    // attributes.
                    this.setAskView(Byte.parseByte(child.getAttribute("value")));

                    String askWidth = child.getAttribute("askPrevMaxViewWidth");
                    String askMaxView = child.getAttribute("askPrevMaxView");

                    if (askWidth != null)
                        this.setAskPrevMaxViewWidth(Integer.parseInt(askWidth));
                    else if (this.getAskView() == 0)
                        this.setAskPrevMaxViewWidth(this.viewSizeToWidth((byte) 1));
                    else
                        this.setAskPrevMaxViewWidth(this.viewSizeToWidth(this.getAskView()));

                    if (askMaxView != null)
                        this.setAskPrevMaxView(Byte.parseByte(askMaxView));
                    else if (this.getAskView() == 0)
                        this.setAskPrevMaxView(Byte.valueOf("1").byteValue());
                    else
                        this.setAskPrevMaxView(this.getAskView());
                }
                else if (id.equalsIgnoreCase("Columns"))
                {
                    // initColumns runs again and the saved widths then overwrite what it set. The
                    // table itself is not cleared here, so names missing from the node keep their
                    // current widths.
                    this.initColumns();
                    for (XmlNode column : (Vector<XmlNode>) child.getChildren())
                    {
                        String columnName = column.getAttribute("Column_Name");
                        String columnWidth = column.getAttribute("Column_Width");
                        // A per-column try means one bad entry, such as a missing width or a null
                        // name, skips only that column.
                        try
                        {
                            this.setColumnWidth(columnName, Integer.parseInt(columnWidth));
                        }
                        catch (Throwable ex)
                        {
                            ErrorReporter.report(ex, this.getClass(), "set column width");
                        }
                    }
                }
            }
            // Layout is read from the root node, after the children loop. A failure inside the
            // loop skips this step.
            this.layoutSettings.loadFrom(node);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "load settings");
        }
    }

    public void saveSettings()
    {
        String fileName = this.getOwner().getFileName();
        // buildSettings returns null on any failure, and in that case nothing is sent.
        XmlNode node = this.buildSettings();
        if (node != null)
            ServerAPI.getInstance().sendCachedRequest(fileName, node);
    }

    public XmlNode buildSettings()
    {
        try
        {
            XmlNode node = new XmlNode("settings");

            // Null overrides are left out, so on reload applySettings finds them missing and
            // clears them.
            if (this.placeAccountLive != null)
                node.addChild(OeDefaults.styles.toElement("overridePlaceAccountLive", this.placeAccountLive));

            if (this.viewAccountLive != null)
                node.addChild(OeDefaults.styles.toElement("overrideViewAccountLive", this.viewAccountLive));

            if (this.placeAccountPaper != null)
                node.addChild(OeDefaults.styles.toElement("overridePlaceAccountPaper", this.placeAccountPaper));

            if (this.viewAccountPaper != null)
                node.addChild(OeDefaults.styles.toElement("overrideViewAccountPaper", this.viewAccountPaper));

            XmlNode preferencesNode = this.getPreferences().exportSettings();
            // The "id" attribute is what lets applySettings send this child to importSettings.
            preferencesNode.setAttribute("id", "preferences");
            node.addChild(preferencesNode);

            Contract contractValue = this.getContract();

            if (contractValue != null)
            {
                XmlNode contractNode = new XmlNode("contract");
                contractNode.setAttribute("id", "contract");
                // The current contract is written with toString() and history entries with
                // getName(); applySettings resolves both through findContract.
                contractNode.setAttribute("name", contractValue.toString());

                ObjectListView history = this.getContractHistory();
                // History is written only inside the contract node, so it is saved only when a
                // contract is set.
                if (history.size() > 0)
                {
                    XmlNode historyNode = new XmlNode("historyContracts");
                    for (int i = 0; i < history.size(); i++)
                    {
                        String name = ((Contract) history.get(i)).getName();
                        XmlNode historyItem = new XmlNode("historyContract");
                        historyItem.setAttribute("name", name);
                        historyNode.addChild(historyItem);
                    }
                    contractNode.addChild(historyNode);
                }
                node.addChild(contractNode);
            }

            XmlNode bidNode = new XmlNode("bidView");
            bidNode.setAttribute("id", "bidView");
            // The current size and the remembered previous size and width are all written, so a
            // reload uses them instead of the derived defaults.
            bidNode.setAttribute("value", Byte.toString(this.getBidView()));
            bidNode.setAttribute("bidPrevMaxViewWidth", Integer.toString(this.getBidPrevMaxViewWidth()));
            bidNode.setAttribute("bidPrevMaxView", Byte.toString(this.getBidPrevMaxView()));
            node.addChild(bidNode);

            XmlNode askNode = new XmlNode("askView");
            askNode.setAttribute("id", "askView");
            askNode.setAttribute("value", Byte.toString(this.getAskView()));

            askNode.setAttribute("askPrevMaxViewWidth", Integer.toString(this.getAskPrevMaxViewWidth()));
            askNode.setAttribute("askPrevMaxView", Byte.toString(this.getAskPrevMaxView()));
            node.addChild(askNode);

            XmlNode columnsNode = new XmlNode("columns");
            // The element is named "columns" while the id is "Columns"; applySettings matches ids
            // without regard to case.
            columnsNode.setAttribute("id", "Columns");
            // Hashtable enumeration order is unspecified, so the column order in the XML can
            // change between saves. Reload looks widths up by name, so the order does not matter.
            Enumeration enumeration = this.columnWidths.keys();
            while (enumeration.hasMoreElements())
            {
                String key = (String) enumeration.nextElement();
                String width = String.valueOf(this.getColumnWidth(key));
                XmlNode columnNode = new XmlNode("column");
                columnNode.setAttribute("Column_Name", key);
                columnNode.setAttribute("Column_Width", width);
                columnsNode.addChild(columnNode);
            }
            node.addChild(columnsNode);

            this.layoutSettings.saveTo(node);

            return node;
        }
        catch (Throwable t)
        {
            // Any failure drops the partly built tree and returns null, so no partial tree reaches
            // a caller.
            ErrorReporter.report(t, this.getClass(), "save settings");
        }

        return null;
    }

    public void setBidView(byte bidView) {
        this.bidView = bidView;
    }

    public void setAskView(byte askView) {
        this.askView = askView;
    }

    public byte getBidView() {
        return this.bidView;
    }

    public byte getAskView() {
        return this.askView;
    }

    public byte getAskPrevMaxView() {
        return askPrevMaxView;
    }

    public void setAskPrevMaxView(byte askPrevMaxView) {
        this.askPrevMaxView = askPrevMaxView;
    }

    public byte getBidPrevMaxView() {
        return bidPrevMaxView;
    }

    public void setBidPrevMaxView(byte bidPrevMaxView) {
        this.bidPrevMaxView = bidPrevMaxView;
    }

    public int getBidPrevMaxViewWidth() {
        return bidPrevMaxViewWidth;
    }

    public void setBidPrevMaxViewWidth(int bidPrevMaxViewWidth) {
        this.bidPrevMaxViewWidth = bidPrevMaxViewWidth;
    }

    public int getAskPrevMaxViewWidth() {
        return askPrevMaxViewWidth;
    }

    public void setAskPrevMaxViewWidth(int askPrevMaxViewWidth) {
        this.askPrevMaxViewWidth = askPrevMaxViewWidth;
    }

    public Contract getContract() {
        return this.contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public ObjectListView getContractHistory() {
        // Callers get a view, not the list itself.
        return this.contractHistory.getView();
    }

    public void setContractHistory(ObjectListView history) {
        // The list is cleared first, so passing null leaves an empty history.
        this.contractHistory.clear();
        if (history != null)
            this.contractHistory.addAll(history);
    }

    public void setColumnWidth(String name, int width) {
        this.columnWidths.put(name, width);
    }

    public int getColumnWidth(String name)
    {
        try
        {
            // For an unknown name, get returns null and unboxing it throws NullPointerException.
            // The catch turns that into 80, so getColumnWidth("missing") returns 80.
            return ((Integer) this.columnWidths.get(name)).intValue();
        }
        catch (Throwable t)
        {
            return 80;
        }
    }

    protected abstract void initColumns();

    /**
     * Sizes 0, 1, 2 and 3 map to 16, 32, 100 and 180. Any other size gives 80, the same width
     * getColumnWidth returns for an unknown column.
     */
    private int viewSizeToWidth(byte size)
    {
        if (size == 0)
            return 16;
        if (size == 1)
            return 32;
        if (size == 2)
            return 100;
        if (size == 3)
            return 180;
        return 80;
    }

    public void copySettingsFrom(ViewSettings other)
    {
        // Preferences are copied through their settings. The contract is copied only when this
        // view has none. History, all four account overrides (a null clears this side) and layout
        // are always copied.
        this.getPreferences().applySettings(other.getPreferences().getSettings());

        if (this.contract == null)
            this.setContract(other.getContract());

        this.setContractHistory(other.getContractHistory());

        this.setPlaceAccount(other.getPlaceAccount(false), false);
        this.setPlaceAccount(other.getPlaceAccount(true), true);

        this.setViewAccount(other.getViewAccount(false), false);
        this.setViewAccount(other.getViewAccount(true), true);

        this.layoutSettings.copyFrom(other.layoutSettings);
    }

    /**
     * Stores the account's ref under the trading mode current at call time. A null account clears
     * that mode's override.
     */
    public void applyPlaceAccountKey(final AccountDescription account)
    {
        // The paper flag is true only for TradingMode.PAPER, so any other mode stores the live
        // override.
        boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
        this.setPlaceAccount(account != null ? account.getAccountRef() : null, paper);
    }

    public void applyViewAccountKey(final AccountDescription account)
    {
        // Works like applyPlaceAccountKey but stores the view account override.
        boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
        this.setViewAccount(account != null ? account.getAccountRef() : null, paper);
    }

    public void setPlaceAccount(MessageView placeAccount, boolean paper) {
        // true selects the paper field and false the live field. The getters and the view-account
        // setter follow the same rule.
        if (paper)
            this.placeAccountPaper = placeAccount;
        else
            this.placeAccountLive = placeAccount;
    }

    public MessageView getPlaceAccount(boolean paper)
    {
        if (paper)
            return this.placeAccountPaper;
        else
            return this.placeAccountLive;
    }

    public void setViewAccount(MessageView viewAccount, boolean paper)
    {
        if (paper)
            this.viewAccountPaper = viewAccount;
        else
            this.viewAccountLive = viewAccount;
    }

    public MessageView getViewAccount(boolean paper)
    {
        if (paper)
            return this.viewAccountPaper;
        else
            return this.viewAccountLive;
    }
}
