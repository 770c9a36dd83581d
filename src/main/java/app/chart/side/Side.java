/*
 * Which side of the chart something sits on, with null-tolerant checks.
 */
package app.chart.side;

public enum Side {
	RIGHT,
	LEFT;

	public static boolean isRight(Side side) {
		return side == RIGHT;
	}

	public static boolean isLeft(Side side) {
		return side == LEFT;
	}
}
