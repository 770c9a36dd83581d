package CVS.account.risk.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import CVS.xml.XmlNode;

/**
 * The account risk monitor's alert settings, as one settings object is copied from another.
 */
class AlertsSettingsTest {

    @Test
    void aCopyKeepsItsRuleFiltersWhenTheSourceIsReleased() {
        XmlNode filter = new XmlNode("alertFilter");
        filter.setAttribute("column", "Account");
        filter.setAttribute("operator", "Equals with");
        filter.setAttribute("value", "P1001");
        XmlNode rule = new XmlNode("alertRule");
        rule.setAttribute("column", "InitialMargin");
        rule.setAttribute("operator", "Greater");
        rule.setAttribute("value", "1000");
        rule.addChild(filter);
        XmlNode node = new XmlNode("arm_alerts_settings");
        node.addChild(rule);
        AlertsSettings source = new AlertsSettings();
        source.loadFromXML(node);
        AlertsSettings copy = new AlertsSettings();
        copy.copyFrom(source);
        source.release();
        assertEquals("Account", ((AlertRule) copy.getRules().get(0)).getFilter().getColumn());
    }
}
