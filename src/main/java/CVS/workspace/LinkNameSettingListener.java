package CVS.workspace;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Follows the general setting "Set Contract as Link-Workspace Name": once it is switched on, the
 * chart-linked desktop takes the name of its current contract.
 */
class LinkNameSettingListener implements PropertyListener {

    final ChartLinkedDesktopPane owner;

    LinkNameSettingListener(ChartLinkedDesktopPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        if ("Set Contract as Link-Workspace Name".equals(property.getName())) {
            owner.applyLinkWorkspaceName(owner.contract);
        }
    }
}
