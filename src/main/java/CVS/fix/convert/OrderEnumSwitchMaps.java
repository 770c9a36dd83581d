package CVS.fix.convert;

/**
 * Holds the enum switch lookup tables used by switch statements in this package.
 */
class OrderEnumSwitchMaps {

}
