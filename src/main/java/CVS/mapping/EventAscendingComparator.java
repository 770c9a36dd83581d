/*
 * Orders sound mappings A to Z by the message text their events' toString returns, not by enum
 * order.
 */
package CVS.mapping;

import CVS.util.ObjectComparator;

class EventAscendingComparator implements ObjectComparator {

    EventAscendingComparator(SoundMappingList list) {
    }

    public int compareEventsAscending(SoundMapping entryA, SoundMapping entryB) {
        return entryA.getEvent().toString().compareTo(entryB.getEvent().toString());
    }

    @Override
    public int compare(Object that, Object then) {
        // Either argument that is not a SoundMapping throws ClassCastException.
        return compareEventsAscending((SoundMapping) that, (SoundMapping) then);
    }
}
