package CVS.contract.lookup;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands a change of the underlying contract ("futures") or of the put/call choice to the options
 * panel, which reloads its strikes and chains.
 */
class StrikesSourceHandler implements StringActionListener {
    final OptionsPanel owner;

    StrikesSourceHandler(OptionsPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        this.owner.onSourceChanged(command);
    }
}
