package CVS.ui.rules;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.chart.NamedItem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.util.Iterator;

/*********************************************************************************************************************
 *
 * RuleSet - maintains a set of auto-trailing rules and provides methods for loading and saving the rules.
 *
 ********************************************************************************************************************/
class RuleSet extends LifecycleObject {
    private ObjectList      rules = new ObjectList();

    /*****************************************************************************************************************
     * Construct an empty rule set.
     ****************************************************************************************************************/
    public RuleSet() {
    }

    /*****************************************************************************************************************
     * When an object is released all references it has to other objects are dropped.
     ****************************************************************************************************************/
    @Override
    public void release() {
        // Makes repeated release calls no-ops.
        if (isReleased2())
            return;

        rules.release();
        super.release();
    }

    /*****************************************************************************************************************
     * Resets all of our rules and copies over all the rules from another rule set.
     * 
     * @param ruleSet the rule set to copy from
     ****************************************************************************************************************/
    public void copyFrom(RuleSet ruleSet) {
        // Adds the same rule objects rather than copies, so both sets refer to them afterwards.
        rules.clear();
        for (Iterator iterator = ruleSet.getRules().iterator(); iterator.hasNext(); ) {
            TrailingStopCondition rule = (TrailingStopCondition)iterator.next();
            rules.add(rule);
        }
    }
    
    /*****************************************************************************************************************
     * Get read-only access to the rules in this rule set.
     * 
     * @return a general view of the rules
     ****************************************************************************************************************/
    public ObjectListView getRules() {
        return rules.getView();
    }

    /*****************************************************************************************************************
     * Add a new rule to the rule set.
     *
     * @param rule new rule to add
     ****************************************************************************************************************/
    public void addRule(TrailingStopCondition rule) {
        rules.add(rule);
    }

    /*****************************************************************************************************************
     * Convert the set of trailing stop rules into an XML representation which is suitable for persistence
     *
     * @return XML representation of the rules
     ****************************************************************************************************************/
    public XmlNode toElement() {
        XmlNode settingsElement = new XmlNode("settings");
        for (Iterator r = rules.iterator(); r.hasNext(); ) {
            TrailingStopCondition rule = (TrailingStopCondition)r.next();
            XmlNode rootElement = new XmlNode("rule");
            NamedItem triggerResolution = rule.getTriggerResolution();
            for (int i = 0; i < rule.resolutionCount(); i++) {
                NamedItem resolution = rule.getResolution(i);
                XmlNode resolutionElement = new XmlNode("resolution");
                // Only the trigger resolution gets a trigger attribute; when it is absent,
                // loadFrom reads false. A rule whose trigger is null, meaning "Most Recent",
                // writes no trigger at all.
                if (RuleUtils.isSameResolution(resolution, triggerResolution))
                    resolutionElement.setAttribute("trigger", "true");
                resolutionElement.setAttribute("range", String.valueOf(resolution.getRange()));
                resolutionElement.setAttribute("type", resolution.getType());
                rootElement.addChild(resolutionElement);
            }
            rootElement.setAttribute("stopOffset", String.valueOf(rule.getTicks()));
            rootElement.setAttribute("enabled", String.valueOf(rule.isEnabled()));
            settingsElement.addChild(rootElement);
        }
        return settingsElement;
    }

    /*****************************************************************************************************************
     * Load the settings from an XML element.
     *
     * @param settings original settings which were generated by a previous call to toElement()
     ****************************************************************************************************************/
    public void loadFrom(XmlNode settings) {
        // Each child of settings becomes one rule, and each child of that becomes one resolution.
        rules.clear();
        // Without saved settings the set starts with built-in defaults, or stays empty.
        if (settings == null) {
            // default rules are only provided for one product type
            if (AppVersion.getProductType() == 34) {
                TrailingStopCondition rule = new TrailingStopCondition();
                rule.addResolution(new BarResolution(1, "day"));
                rule.addResolution(new BarResolution(1, "week"));
                rule.addResolution(new BarResolution(1, "month"));
                rules.add(rule);
                rule = new TrailingStopCondition();
                rule.addResolution(new BarResolution(5, "intraday"));
                rule.addResolution(new BarResolution(12, "intraday"));
                rule.addResolution(new BarResolution(30, "intraday"));
                rule.addResolution(new BarResolution(240, "intraday"));
                rules.add(rule);
            }
        } else {
            for (Iterator r = settings.getChildren().iterator(); r.hasNext(); ) {
                XmlNode ruleElement = (XmlNode)r.next();
                TrailingStopCondition rule = new TrailingStopCondition();
                for (Iterator e = ruleElement.getChildren().iterator(); e.hasNext(); ) {
                    XmlNode resolutionElement = (XmlNode)e.next();
                    // A missing or non-numeric range attribute makes parseInt throw, which aborts
                    // the whole load with the set partly filled.
                    int minutes = Integer.parseInt(resolutionElement.getAttribute("range"));
                    String type = resolutionElement.getAttribute("type");
                    boolean isTrigger = Boolean.parseBoolean(resolutionElement.getAttribute("trigger"));
                    BarResolution resolution = new BarResolution(minutes, type);
                    rule.addResolution(resolution);
                    // The trigger is the same object as the added resolution, so it matches that
                    // resolution by identity as well as by range and type.
                    if (isTrigger)
                        rule.setTriggerResolution(resolution);
                }
                // When stopOffset or enabled is absent, the rule keeps the defaults of a new
                // TrailingStopCondition.
                if (ruleElement.getAttribute("stopOffset") != null)
                    rule.setTicks(Integer.parseInt(ruleElement.getAttribute("stopOffset")));
                if (ruleElement.getAttribute("enabled") != null)
                    rule.setEnabled(Boolean.parseBoolean(ruleElement.getAttribute("enabled")));
                rules.add(rule);
            }
        }
    }
}
