package CVS.order;

/**
 * The schedule an exit or entry rule of a contingency carries with it (CVS.E.c.rule): the rules
 * only hold and hand it on, so it has no members of its own.
 */
public final class Schedule
{
}
