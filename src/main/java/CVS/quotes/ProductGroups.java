/*
 * Maps product codes to a group leader read from the cached "config_product_relations.xml"
 * setting, loaded lazily by the first getGroup call after enable. Within each group node the first
 * member's id is the leader, so members X, Y, Z all map to X. A strategy takes the group of its
 * first leg, and an ungrouped product is its own group.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

public class ProductGroups {
    private boolean loadPending, enabled;
    private Hashtable groupByProduct;

    ProductGroups() { groupByProduct = new Hashtable(); }

    void invalidate() { 
        // Disables loading and drops the loaded groups.
        enabled = false;
        groupByProduct.clear(); 
        }
    
    /**
     * Arms a single load. load clears the flag before reading, so a failed or empty read is not
     * retried until enable is called again.
     */
    void enable() { 
        loadPending = true; 
        enabled = true;
        }
    
    void reset() { 
        enabled = false;
        groupByProduct.clear(); 
        }
    
    private void load() {
        if (!loadPending || !enabled)
            return;
        
        loadPending = false;

        try {
            XmlNode doc = 
            ServerAPI.getInstance().getCachedSetting("config_product_relations.xml", true);
            if (doc == null) return;

            Vector children = doc.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode node = (XmlNode) children.elementAt(i);
               
                String leaderProduct = null;
                Vector groupMembers = node.getChildren();
                for (int j = 0; j < groupMembers.size(); j++) {
                    XmlNode product = (XmlNode) groupMembers.elementAt(j);
                    String productCode = product.getAttribute("id");
                    if ( leaderProduct == null )
                        leaderProduct = productCode;
                    // A product listed in several groups keeps the leader of the last group read.
                    groupByProduct.put(productCode, leaderProduct);
                    }
                }
            }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Products Grouping API - Load"); 
            }
        }

    public String getGroup(Contract contract) {
        load();
        ContractFactory h = ContractFactory.getInstance();
        // Recurses through the first leg, so nested strategies end at a plain contract's product.
        if (h.isStrategy(contract))
            return getGroup((Contract) h.asStrategy(contract).getLegs().first());
            
        // Plain contract: look up the group of its product
        String product = contract.getInstrument().getSymbol();
        String group = (String) groupByProduct.get(product);
        return group == null ? product : group;
        }
    }
