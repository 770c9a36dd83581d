/*
 * Values returned by LadderHost2.getDirection() for the ladder view.
 */
package CVS.ladder.view2;

public enum Direction {
    UP, DOWN, NONE;
}
