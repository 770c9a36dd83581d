package CVS.A.unregister;

/**
 * Supplies ten separate groups of descriptors, ordered from primary through denary tables.
 */
public interface TableProvider {
    Descriptor[] getPrimaryTables();
    Descriptor[] getSecondaryTables();
    Descriptor[] getTertiaryTables();
    Descriptor[] getQuaternaryTables();
    Descriptor[] getQuinaryTables();
    Descriptor[] getSenaryTables();
    Descriptor[] getSeptenaryTables();
    Descriptor[] getOctonaryTables();
    Descriptor[] getNonaryTables();
    Descriptor[] getDenaryTables();
}
