/*
 * Turns string action commands into the include-settlements flag of a SettlementOptionsPanel by
 * writing the owner's field directly.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SettlementToggleListener implements StringActionListener {

    final SettlementOptionsPanel owner;

    SettlementToggleListener( final SettlementOptionsPanel toggle ) {
        Objects.requireNonNull(toggle);
        owner = toggle;
    }

    @Override
    public void actionPerformed(String action) {

        // Matching is exact; any other action string leaves the flag unchanged.
        if (action.equals("Include Settlements")) {
			owner.includeSelected = true;
        }
		if (action.equals("Exclude Settlements")) {
			owner.includeSelected = false;
        }

    }
}
