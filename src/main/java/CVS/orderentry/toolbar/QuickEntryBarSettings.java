/*
 * Builds the catalogue of Quick Entry Bar actions and persists which of them are shown, together
 * with an icon size and an IsDefault flag on the stored root node. The constructor registers the
 * actions under one group, several only when a feature gate, provisioning or the product type
 * allows, hides some, and finally calls reloadActions, which without stored state takes cancel-all
 * and offset-all off the bar. The readers isLargeIcons and isCustomized fall back to the UI type
 * default from usesLargeIcons when nothing is stored. The writers setLargeIcons, setCompact and
 * saveState either edit the stored node or build a fresh one through writeActionsTo before storing
 * it.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ProductConfig;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Toolbar action settings for the Quick Entry Bar. The list is stored in the file named by
 * isFillGaps, with IconSize and IsDefault attributes on its root node.
 */
public class QuickEntryBarSettings
    extends ActionManager
{
    /**
     * Each put maps an action key to its ToolbarAction; the same key is the id written for each
     * shown icon and the name compared in reloadActions and isToolbarAction, so a key must stay
     * identical in all three places.
     */
    public QuickEntryBarSettings(String instance) {
        super(instance);

        // Set up the action list under the Quick Entry Bar group
        ToolbarAction bargroup=new ToolbarAction(Messages.getMessage("MenuItems","Quick Entry Bar"),"",'q');
        // The group entry is the parent passed to every action registered below.
        orderedActions.add(bargroup);
        actions.put("Account",new ToolbarAction(bargroup,"Account",Messages.getMessage("OrderEntry","Account"),Messages.getMessage("OrderEntry","Account"),"Desktop Account Small","Desktop Account Large",false,true));
        actions.put("Quick Entry",new ToolbarAction(bargroup,"Quick Entry",Messages.getMessage("OrderEntry","Quick Entry"),Messages.getMessage("OrderEntry","Quick Entry"),"Desktop Quick Entry Small","Desktop Quick Entry Large",false,true));
        actions.put("Order Entry Properties",new ToolbarAction(bargroup,"Order Entry Properties",Messages.getMessage("OrderEntry","Order Entry Properties"),Messages.getMessage("OrderEntry","Order Entry Properties"),"Order Entry Preferences","Order Entry Preferences large",KeyStrokes.F5,'P',false,true));
        // Show Order Ticket exists only under the beta gate; the setActionVisible call for it
        // further down runs in either case.
        if(FeatureGate.isBetaFeatureOn()) {
            actions.put("Show Order Ticket",new ToolbarAction(bargroup,"Show Order Ticket",Messages.getMessage("OrderEntry","Show Order Ticket"),Messages.getMessage("OrderEntry","Show Order Ticket"),"Order Entry Ticket Small","Order Entry Ticket Large",KeyStrokes.F6,'T',false,true));
        }
        actions.put("Toggle on/off the paper trading (simulated trading)",new ToolbarAction(bargroup,"Toggle on/off the paper trading (simulated trading)",Messages.getMessage("OrderEntry","Toggle on/off the paper trading (simulated trading)"),Messages.getMessage("OrderEntry","Toggle on/off the paper trading (simulated trading)"),"Live Trading","Live Trading Large",KeyStrokes.F7,'T',true,true));
        // The shared order book toggle and Requery Messages depend on the same product check, and
        // isToolbarAction repeats that check for both names.
        if(!FeatureGate.containsOnlyAllowedProducts()) {
            actions.put("Toggle on/off the shared order book",new ToolbarAction(bargroup,"Toggle on/off the shared order book",Messages.getMessage("OrderEntry","Toggle on/off the shared order book"),Messages.getMessage("OrderEntry","Toggle on/off the shared order book"),"Shared Order Book Down","Shared Order Book Down Large",KeyStrokes.ctrlO,'T',true,true));
        }
        actions.put("Paper Trading Editor",new ToolbarAction(bargroup,"Paper Trading Editor",Messages.getMessage("OrderEntry","Paper Trading Editor"),Messages.getMessage("OrderEntry","Paper Trading Editor"),"Paper Trading Editor","Paper Trading Editor large",KeyStrokes.F8,'E',false,true));
        // Account groups feature flag
        boolean isAccountGroupsEnabled=Provisioning.getInstance().hasFeature(-9223372036854775776L);
        actions.put("Account Groups",new ToolbarAction(bargroup,"Account Groups",Messages.getMessage("OrderEntry","Account Groups"),Messages.getMessage("OrderEntry","Account Groups"),"Account Groups Editor","Account Groups Editor large",KeyStrokes.ctrlG,'G',false,isAccountGroupsEnabled));
        actions.put("Requery the Order Entry Server",new ToolbarAction(bargroup,"Requery the Order Entry Server",Messages.getMessage("OrderEntry","Requery the Order Entry Server"),Messages.getMessage("OrderEntry","Requery the Order Entry Server"),"Refresh OE","Refresh OE large",KeyStrokes.shiftF9,'R',false,true));
        if(!FeatureGate.containsOnlyAllowedProducts()) {
            actions.put("Requery Messages",new ToolbarAction(bargroup,"Requery Messages",Messages.getMessage("OrderEntry","Check for New System/Account Messages on Order Entry Server"),Messages.getMessage("OrderEntry","Check for New System/Account Messages on Order Entry Server"),"Refresh OE Messages","Refresh OE Messages large",KeyStrokes.shiftF6,'M',false,true));
        }
        // addOrder and addDelete are always set together: any of the five listed product types
        // drops both Offset All Positions and Cancel All Working Orders, and any other type keeps
        // both.
        boolean addOrder=true;
        boolean addDelete=true;
        if((ProductConfig.getProductType()==9)||(ProductConfig.getProductType()==25)||(ProductConfig.getProductType()==8)||
          (ProductConfig.getProductType()==18)||(ProductConfig.getProductType()==31)) {
            addOrder=false;
            addDelete=false;
        }
        if(addOrder) {
            actions.put("Offset All Positions",new ToolbarAction(bargroup,"Offset All Positions",Messages.getMessage("OrderEntry","Offset All Positions"),Messages.getMessage("OrderEntry","Offset All Positions"),"Offset Positions","Offset Positions large",KeyStrokes.shiftF7,'O',false,true));
        }
        if(addDelete) {
            // The gate changes only the keystroke, Shift+Delete instead of Shift+F8; the key and
            // labels of the action stay the same.
            if(FeatureGate.isAlternateCancelKeyEnabled()) {
                actions.put("Cancel All Working Orders",new ToolbarAction(bargroup,"Cancel All Working Orders",Messages.getMessage("OrderEntry","Cancel All Working Orders"),Messages.getMessage("OrderEntry","Cancel All Working Orders"),"Cancel Orders","Cancel Orders large",KeyStrokes.shiftDelete,'C',false,true));
            } else {
                actions.put("Cancel All Working Orders",new ToolbarAction(bargroup,"Cancel All Working Orders",Messages.getMessage("OrderEntry","Cancel All Working Orders"),Messages.getMessage("OrderEntry","Cancel All Working Orders"),"Cancel Orders","Cancel Orders large",KeyStrokes.shiftF8,'C',false,true));
            }
        }
        if(FeatureGate.isAccountSummaryEnabled()) {
            actions.put("Show Account Summary",new ToolbarAction(bargroup,"Show Account Summary",Messages.getMessage("OrderEntry","id_show_account_summary"),Messages.getMessage("OrderEntry","id_show_account_summary"),"Account Summary Small","Account Summary Large",false,true));
        }
        actions.put("Show Account Information",new ToolbarAction(bargroup,"Show Account Information",Messages.getMessage("OrderEntry","Show Account Information"),Messages.getMessage("OrderEntry","Show Account Information"),"Account Status Small","Account Status Large",false,true));
        if(FeatureGate.isAccountEntitlementsEnabled()) {
            actions.put("Show Account Entitlements",new ToolbarAction(bargroup,"Show Account Entitlements",Messages.getMessage("OrderEntry","id_show_account_entitlements"),Messages.getMessage("OrderEntry","id_show_account_entitlements"),"Account Entitlements Small","Account Entitlements Large",false,true));
        }
        if(FeatureGate.isDevOrEclipseFeatureOn()) {
            actions.put("Contingent Orders Editor",new ToolbarAction(bargroup,"Contingent Orders Editor",Messages.getMessage("MenuItems","Contingent Orders Editor"),Messages.getMessage("MenuItems","Contingent Orders Editor"),"oe contingent orders editor small","oe contingent orders editor large",KeyStrokes.ctrlMinus,'C',false,true));
        }
        actions.put("Toggle Legs/Differential fill display",new ToolbarAction(bargroup,"Toggle Legs/Differential fill display",Messages.getMessage("OrderEntry","id_toggle_legs_differential"),Messages.getMessage("OrderEntry","id_toggle_legs_differential"),"Legs","Legs large",KeyStrokes.ctrlEquals,'L',true,true));

        // Visibility is set only after all the puts, and reloadActions runs last, once the map and
        // the visibility settings are complete.
        setActionVisible("Paper Trading Editor",false);
        setActionVisible("Show Order Ticket",false);
        setActionVisible("Order Entry Properties",false);
        setActionVisible("Order entry video help",false);
        setActionVisible("Quick Entry Video Help",false);
        setActionVisible("Show Account Information",false);
        reloadActions();
    }

    @Override
    public boolean reloadActions() {
        // The superclass reload runs first so that its lists are filled before the two actions are
        // moved out of them.
        boolean rc=super.reloadActions();
        // Only a first run without stored settings moves these two; once a layout is stored,
        // whatever it holds is left alone.
        if(!hasStoredState()) {
            // Without stored settings, cancel all and offset all are moved out of the
            // shown actions into the spare and available lists.
            int i;

            // Walks backwards so remove(i) only shifts elements already visited; e.g. with size 5
            // and a match at index 3, the removal leaves index 2 as the next element checked,
            // unchanged.
            for(i=allActions.size()-1;i>=0;--i) {
                ToolbarAction ta=(ToolbarAction)allActions.elementAt(i);
                if(ta.key.equals("Cancel All Working Orders")||
                   ta.key.equals("Offset All Positions")) {
                    ta=(ToolbarAction)allActions.remove(i);
                    spareActions.addElement(ta);
                }
            }
            // The same two keys are taken out of the shown toolbar items, which go to
            // availableActions rather than spareActions.
            for(i=toolbarItems.size()-1;i>=0;--i) {
                ToolbarAction ta=(ToolbarAction)toolbarItems.elementAt(i);
                if(ta.key.equals("Cancel All Working Orders")||
                   ta.key.equals("Offset All Positions")) {
                    ta=(ToolbarAction)toolbarItems.remove(i);
                    availableActions.addElement(ta);
                }
            }
        }
        // Returns the superclass result; the moves above do not change it.
        return(rc);
    }

    /**
     * A null name gives false. Account Summary, Account Entitlements, the shared order book toggle
     * and Requery Messages are accepted only under the same feature checks the constructor uses
     * for them; the other listed names are accepted unconditionally.
     */
    public static boolean isToolbarAction(String name) {
        if(name==null) {
            return(false);
        } else if( name.equals("Account")||
            name.equals("Quick Entry")||
            name.equals("Show Order Ticket")||
            name.equals("Show Account Information")||
            (name.equals("Show Account Summary")&&FeatureGate.isAccountSummaryEnabled())||
            (name.equals("Show Account Entitlements")&&FeatureGate.isAccountEntitlementsEnabled())||
            name.equals("Requery the Order Entry Server")||
            (name.equals("Toggle on/off the shared order book")&&(!FeatureGate.containsOnlyAllowedProducts()))||
            (name.equals("Requery Messages")&&(!FeatureGate.containsOnlyAllowedProducts()))||
            name.equals("Toggle on/off the paper trading (simulated trading)")||
            name.equals("Paper Trading Editor")||
            name.equals("Order Entry Properties")||
            name.equals("Offset All Positions")||
            name.equals("Cancel All Working Orders")||
            name.equals("Contingent Orders Editor")||
            name.equals("Account Groups")||
            name.equals("Quick Entry Video Help")||
            name.equals("Order entry video help")||
            name.equals("Toggle Legs/Differential fill display")) {
            return(true);
        } else {
            return(false);
        }
    }

    /**
     * The UI type sets the default: Qt-based gives large icons, anything else small; isLargeIcons,
     * isCustomized and writeActionsTo all fall back to this.
     */
    private boolean usesLargeIcons()
    {
        // Default icon size depends on the UI type
        if(ProductConfig.isQtBased()) {
            return(true);
        } else {
            return(false);
        }
    }

    @Override
    public boolean isLargeIcons() {
        // Only the exact value "large" yields true, so "small" or any other text gives false. A
        // missing node or attribute, or a load error, which is reported, falls back to the UI type
        // default.
        try {
            XmlNode n=loadStoredState();
            if(n!=null) {
                String iconSize=n.getAttribute("IconSize");
                if(iconSize!=null) {
                    return(iconSize.equals("large"));
                }
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex,getClass(),"Get icon size large");
        }
        return(usesLargeIcons());
    }

    @Override
    public boolean isCustomized() {
        // IsDefault is parsed with Boolean.valueOf, so only "true" in any letter case yields true.
        // With nothing stored the result is the inverse of the large-icon default, e.g. Qt-based
        // gives false, the same value writeActionsTo writes by default.
        try {
            XmlNode n=loadStoredState();
            if(n!=null) {
                String customized=n.getAttribute("IsDefault");
                if(customized!=null) {
                    return(Boolean.valueOf(customized));
                }
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex,getClass(),"Is icon size default");
        }
        return(!usesLargeIcons());
    }

    @Override
    public void setLargeIcons(boolean large) {
        // With nothing stored yet, a fresh toolbar node is filled from the current items so that
        // storing the icon size keeps the action list. writeActionsTo has already put an IconSize
        // on that node, so the attribute is removed and set again to the requested value.
        try {
            XmlNode n=loadStoredState();
            if(n==null) {
                n=new XmlNode("toolbar");
                writeActionsTo(n);
            }
            if(n!=null) {
                n.removeAttribute("IconSize");
                n.setAttribute("IconSize",large?"large":"small");
            }
            storeState(n);
        } catch (Exception ex) {
            ErrorReporter.report(ex,getClass(),"Set icon size large");
        }
    }

    @Override
    public void setCompact(boolean customized) {
        // Same pattern as setLargeIcons, but for IsDefault, written as "true" or "false" from the
        // argument; an error before storeState is reported and nothing is stored.
        try {
            XmlNode n=loadStoredState();
            if(n==null) {
                n=new XmlNode("toolbar");
                writeActionsTo(n);
            }
            if(n.getAttribute("IsDefault")!=null) {
                n.removeAttribute("IsDefault");
            }
            n.setAttribute("IsDefault",String.valueOf(customized));
            storeState(n);
        } catch (Exception ex) {
            ErrorReporter.report(ex,getClass(),"Set icon size default");
        }
    }


    @Override
    protected boolean writeActionsTo(XmlNode n) {
        // Carries IconSize and IsDefault over from the stored node, defaulting to the UI type's
        // defaults, so that saving the action list does not reset them.
        try {
            // The starting values come from the UI type: Qt-based gives IconSize "large" and
            // IsDefault "false", anything else "small" and "true"; each stored attribute that is
            // present replaces its own default.
            String iconSize=usesLargeIcons()?"large":"small";
            String isDefault=String.valueOf(!usesLargeIcons());
            XmlNode oldNode=loadStoredState();
            if(oldNode!=null) {
                if(oldNode.getAttribute("IconSize")!=null) {
                    iconSize=oldNode.getAttribute("IconSize");
                }
                if(oldNode.getAttribute("IsDefault")!=null) {
                    isDefault=oldNode.getAttribute("IsDefault");
                }
            }

            // Adds one icon child per shown item, in toolbar order, skipping showInDesktopAction
            // and closeAction. Children are appended to n rather than replacing any it has, and
            // every caller here passes a freshly created node.
            for(ToolbarAction a:(Vector<ToolbarAction>)toolbarItems) {
                if((a!=showInDesktopAction)&&(a!=closeAction)) {
                    XmlNode x=new XmlNode("icon");
                    x.setAttribute("id",a.key);
                    n.addChild(x);
                }
            }
            n.setAttribute("IconSize",iconSize);
            n.setAttribute("IsDefault",isDefault);
            // False is returned only after an error has been caught and reported, and saveState
            // then stores nothing.
            return(true);
        } catch (Throwable ex) {
            ErrorReporter.report(ex,getClass(),"Save icons size default");
        }
        return(false);
    }

    @Override
    public boolean saveState() {
        // Each save builds a complete new root, whose IconSize and IsDefault writeActionsTo copies
        // from the previously stored node.
        try {
            XmlNode root=new XmlNode("toolbar");
            if(writeActionsTo(root)) {
                storeState(root);
                return(true);
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex,getClass(),"Save toolbar settings");
        }
        return(false);
    }

    @Override
    public String isFillGaps() {
        return("toolsbar_quick_entry_bar.xml");
    }
}
