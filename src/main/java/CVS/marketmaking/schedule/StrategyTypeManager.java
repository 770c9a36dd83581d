/*
 * Owns the in-memory list of strategy types and the generator of their ids, and stores the list
 * through tasks submitted to the "MM" context. Construction queues a one-time load. createType
 * forces that load first, so stored ids are consumed before a new one is issued. Each create or
 * delete queues a save of the whole list.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.IdGenerator2;

public class StrategyTypeManager extends LifecycleObject
{

	// types

	private ObjectList types;

	// ids

	private IdGenerator2 idGenerator;

	private boolean loaded;

	// cons

	public StrategyTypeManager()
	{
		idGenerator = new IdGenerator2("TP");

		types = new ObjectList();

		// Loading runs as a task, so getTypes is empty until that task executes or a type is created.
		registerLoader();
	}

	// lifecycle

	@Override
	public void release()
	{
		if(isReleased2()) return;

		types.release();

		idGenerator.release();

		super.release();
	}

	// types

	public StrategyType createType(String name, StrategyDescriptor params)
	{
		StrategyType type = null;

		try {
			loadTypes();

			String id = idGenerator.next();

			type = new StrategyType(id, name, params);

			types.add(type);

			scheduleSave();
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - create type");
		}

		return type;
	}

	public void deleteType(StrategyType type)
	{
		if(type == null) return;

		try {
			// Removal is by identity, and the type's id is returned to the generator for reuse.
			types.removeIdentity(type);

			idGenerator.unconsume(type.getId());

			scheduleSave();
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - delete type");
		}
	}

	public ObjectListView getTypes()
	{
		return types.getView();
	}

	// io

	private void registerLoader()
	{
		ContextRegistry.getOrCreateInstance().getContext("MM").submit(new LoadTypesTask(this));
	}

	private void scheduleSave()
	{
		ContextRegistry.getOrCreateInstance().getContext("MM").submit(new SaveTypesTask(this));
	}

	final synchronized void loadTypes()
	{
		// The flag is set before loading, so a failed load is not retried, and the queued load
		// task does nothing once createType has loaded.
		if(loaded) return;
		loaded = true;

		StrategyTypeLoader loader = new StrategyTypeLoader();
		try {
			// The generator is reset and then given every loaded id, so new ids do not clash with
			// stored ones.
			idGenerator.reset();

			ObjectListView views = loader.getTypes();

			synchronized(types) {
				types.clear();
				types.addAll(views);
				for(StrategyType type : (Iterable<StrategyType>)types) {
					String id = type.getId();
					idGenerator.consume(id);
				}
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - load types");
		}
		loader.release();
	}

	final void saveTypes()
	{
		TypeXmlWriter writer = new TypeXmlWriter();

		try {
			writer.writeTypes(types.getView());
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - save types");
		}

		writer.release();
	}
}
