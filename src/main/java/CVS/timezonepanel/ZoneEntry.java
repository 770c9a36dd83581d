/*
 * Wraps one exchange id and its asset class as a ZoneItem, looking up the exchange's time zone
 * from ExchangesData once, at construction. toString gives the (UTC offset) id label and getName
 * gives the bare id, which ZoneItemComparator uses to order entries that share an offset.
 */
package CVS.timezonepanel;

import CVS.LifecycleObject;
import CVS.contract.AssetClass;
import CVS.contract.ExchangesData;

import java.util.TimeZone;

/**
 *
 * Holds an exchange and it's assoiciated time zone data
 *
 */

class ZoneEntry extends LifecycleObject implements ZoneItem {

    private TimeZone zone;

    private String id;

    private AssetClass provider;

    //------------------------------------------------------------------------

    public ZoneEntry(String id, AssetClass provider) {
        super();
        this.id = id;
        this.provider = provider;
        this.zone = ExchangesData.getInstance().getTimeZone(id, provider);
    }

    //------------------------------------------------------------------------

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        super.release();

        zone = null;

        // After release the zone is null, so toString returns an empty string and containsZone
        // returns false.
        id = null;
    }

    //------------------------------------------------------------------------

    @Override
    public TimeZone getZone() {
        return zone;
    }

    //------------------------------------------------------------------------

    @Override
    public String toString() {
        return TimeZoneRegistry.formatZoneLabel(id, zone);
    }

    //------------------------------------------------------------------------

    @Override
    public boolean containsZone(TimeZone zone) {
        if (zone != null && this.zone != null) {
            // Compares zone ids, so another zone with the same offset but a different id does not
            // match.
            return zone.getID().equals(this.zone.getID());
        } else {
            return false;
        }
    }

    //------------------------------------------------------------------------

    @Override
    public String getName() {
        return id;
    }

    //------------------------------------------------------------------------

}
