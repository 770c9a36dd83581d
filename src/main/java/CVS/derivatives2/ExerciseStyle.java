package CVS.derivatives2;

/**
 * Exercise style of an option.
 */
public enum ExerciseStyle { AMERICAN, EUROPEAN, BERMUDAN, CANARY }
