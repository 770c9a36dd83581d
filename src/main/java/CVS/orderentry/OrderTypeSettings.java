/*
 * Lazily created singleton holding order entry settings: the offered order types, the lifetime and
 * office-code switches, and a static reverse flag. Defaults are set first: every order type except
 * EVEN, lifetime on, office codes off. Then config_oe.xml in the settings folder of the working
 * folder overrides what it contains. A load failure is reported, and the defaults or a partly
 * loaded state stay in place.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.text.OeDefaults;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

public class OrderTypeSettings {
    private static OrderTypeSettings instance = null;
    private ObjectList orderTypes;
    private boolean lifetimeEnabled;
    private boolean officeCodesEnabled;
    /**
     * Static and true by default. isReverseEnabled therefore reports true until getInstance has
     * loaded a file that says otherwise.
     */
    private static boolean reverseEnabled = true;

    private OrderTypeSettings() {
        initDefaults();
        loadSettings();
    }

    public static OrderTypeSettings getInstance() {
        if (instance == null) {
            instance = new OrderTypeSettings();
        }
        return instance;
    }

    private void initDefaults() {
        this.orderTypes = new ObjectList();
        OrderType[] values = OrderType.values();
        for (OrderType os : values) {
            if (os != OrderType.EVEN) {
                this.orderTypes.add(os);
            }
        }
        this.lifetimeEnabled = true;
        this.officeCodesEnabled = false;
    }

    public static final boolean isReverseEnabled() {
        return reverseEnabled;
    }

    private void loadSettings() {
        try {
            XmlNode root = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_oe.xml", true).load();
            if (root != null) {
                XmlNode ts = root.getChild("orderTypes");
                if (ts != null) {
                    // An orderTypes element replaces the defaults entirely. Each child's id
                    // attribute is decoded in file order, so an empty element leaves only LIMIT.
                    this.orderTypes.clear();
                    Vector children = ts.getChildren();
                    int i = 0;
                    while (i < children.size()) {
                        XmlNode tn = (XmlNode) children.get(i);
                        String oeTypeId = tn.getAttribute("id");
                        this.orderTypes.add(OeDefaults.BuySellCodec.toOrderType(oeTypeId));
                        i++;
                    }
                    // LIMIT is always offered once the file lists types, and it is appended last
                    // if the file leaves it out.
                    if (this.orderTypes.indexOf(OrderType.LIMIT) < 0) {
                        this.orderTypes.add(OrderType.LIMIT);
                    }
                }
                XmlNode lf = root.getChild("lifetime");
                if (lf != null) {
                    // parseBoolean is true only for "true", ignoring case, so a missing or
                    // different attribute turns lifetime off.
                    this.lifetimeEnabled = Boolean.parseBoolean(lf.getAttribute("enable"));
                }
                // Read from the root with no element check, so office codes are off unless the
                // root attribute says true.
                this.officeCodesEnabled = Boolean.parseBoolean(root.getAttribute("enableOfficeCodes"));
                XmlNode rn = root.getChild("reverse");
                if (rn != null) {
                    reverseEnabled = Boolean.parseBoolean(rn.getAttribute("enable"));
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass());
        }
    }

    /**
     * Returns a view of the list rather than the list field itself.
     */
    public ObjectListView getOrderTypes() {
        return this.orderTypes.getView();
    }

    public boolean isLifetimeEnabled() {
        return this.lifetimeEnabled;
    }
}
