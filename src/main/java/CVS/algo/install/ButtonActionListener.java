package CVS.algo.install;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Internal use only. A button listener
 *
 */
class ButtonActionListener implements StringActionListener {

    final AlgoInstallPanel owner;

    /**
     * Internal use only
     *
     * @param owner parent control
     */
    ButtonActionListener(AlgoInstallPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Internal use only
     *
     * @param action the action
     */
    @Override
    public void actionPerformed(String action) {
        // Each case matches an action string from the buttons. Unknown actions are ignored. A null
        // action throws NullPointerException, as switch on String does.
        switch (action) {
            case "launch":
                owner.launchSelected();
                break;
            case "back test":
                owner.backTestSelected();
                break;
            case "install":
                owner.chooseInstallFile();
                break;
            case "uninstall":
                owner.confirmUninstall();
                break;
        }
    }
}
