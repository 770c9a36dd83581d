/*
 * Base for a named unit of work that ActionExecutor runs through perform, which reports progress
 * to a ResultListener; each instance gets a distinct numeric id and a done flag.
 */
package CVS.action;

public abstract class Action2 {

	private String actionId = nextId();

	private String name;

	private boolean done;

	private static volatile long idCounter = 0;

	public Action2(String name) {
		super();

		this.name = name;
	}

	private static synchronized String nextId() {

		return String.valueOf(++idCounter);
	}

	public void markDone() {

		done = true;
	}

	public boolean isDone() {

		return done;
	}

	public String getActionId() {

		return actionId;
	}

	public String getName() {

		return name;
	}

	public abstract Object perform(ResultListener listener);

}
