package CVS.orderentry;

/**
 * The names of the account groups, as the group editor needs them: the next free name of a custom
 * group, and whether a name is already taken.
 */
interface NamedValueSource {
    String nextGroupName();

    boolean hasGroupName(String name);
}
