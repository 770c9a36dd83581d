/*
 * A popup that keeps an owner component and a contract, then adds a TimeSalesPanel built from
 * them. getComponent returns the owner, and addInjector casts it to CommodityUpdateTestPanel, so
 * any other owner type makes the constructor throw ClassCastException.
 */
package CVS.quotes;

import CVS.i18n.Messages;

import java.awt.Component;

/**
 * Popup hosting the AutoInjector panel.
 */
public class AutoInjectorPanel extends CVS.ComponentsV2.PopupContent {

    private Component owner;
    private CVS.contract.Contract source;

    /**
     * Construct new instance.
     */
    public AutoInjectorPanel(Component n, CVS.contract.Contract m) {

        setTitle(Messages.getMessage("General", "AutoInjector"));

        owner = n;
        source = m;

        setWindowType(2);
        // Runs after both fields are set, because the injector is built from them.
        addInjector();

    }

    /**
     * Current target.
     */
    @Override
    public Component getComponent() {

        return owner;
    }

    /**
     * Add new injector.
     */
    private void addInjector() {

        add(new CVS.timesales.TimeSalesPanel((CommodityUpdateTestPanel) getComponent(), source), null);
    }

}
