/*
 * Orders sound mappings Z to A by event message text, because negating String.compareTo flips its
 * sign while equal texts still give zero.
 */
package CVS.mapping;

import CVS.util.ObjectComparator;

class EventDescendingComparator implements ObjectComparator {

    EventDescendingComparator(SoundMappingList list) {
    }

    public int compareEventsDescending(SoundMapping entryA, SoundMapping entryB) {
        return -entryA.getEvent().toString().compareTo(entryB.getEvent().toString());
    }

    @Override
    public int compare(Object that, Object then) {
        return compareEventsDescending((SoundMapping) that, (SoundMapping) then);
    }
}
