package CVS.util;

/**
 * Stores the last folder used for a kind of file off the event thread.
 */
class ContingencyField extends RunnableTask {

	private final String path;
	private final String type;

	ContingencyField(String path, String type) {
		super();
		this.path = path;
		this.type = type;
	}

	@Override
	protected void execute() {
		FileUtils2.storeLastFolderPath(path, type);
	}
}
