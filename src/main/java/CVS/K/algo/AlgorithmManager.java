/*
 * Holds the loaded algorithms and an IdGenerator fed with their names. loadAlgorithms rebuilds the
 * list off the event thread: it releases and clears the current algorithms, then reads the
 * descriptors through a DescriptorLoader2 and loads one Algorithm per descriptor. dispose releases
 * every algorithm, the list and the generator.
 */
package CVS.K.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Iterator;

public class AlgorithmManager
{
	private XmlLookup resources;
	
	private DefinitionManager context;
	
	private ObjectList algorithms;
	
	private IdGenerator index;

	AlgorithmManager(XmlLookup resources, DefinitionManager context)
	{
		this.resources = resources;
		this.context = context;
		this.algorithms = new ObjectList();
		this.index = new IdGenerator("algorithm");
	}

	void dispose()
	{
		synchronized (this.algorithms)
		{
			for (int i = 0; i < this.algorithms.size(); i++)
			{
				Algorithm algorithm = (Algorithm)this.algorithms.get(i);
				algorithm.release();
			}
			this.algorithms.release();
		}
		this.index.release();
		this.context = null;
		this.resources = null;
	}
	
	public ObjectListView getAlgorithmList()
	{
		return this.algorithms.getView();
	}
	
	void loadAlgorithms()
	{
		// The assertion, checked only when assertions are enabled, keeps this loading off the
		// Swing event thread.
		assert(!SwingUtils.isOnEventThread());
		try
		{
			XmlLookup resources = this.resources;
			if (resources == null)
				return;
			// The generator is reset together with the list, so names consumed by the previous
			// load do not carry over.
			this.index.reset();
			synchronized (this.algorithms)
			{	//clear the current content
				Iterator<Algorithm> algo = this.algorithms.iterator();
				while (algo.hasNext())
					algo.next().release();
				this.algorithms.clear();
			}
			//load the descriptors
			DescriptorLoader2 loader = new DescriptorLoader2(resources);
			ObjectList descriptors = loader.loadDescriptors();
			if (descriptors != null)
			{
				Iterator<Endpoint> desc = descriptors.iterator();
				while (desc.hasNext())
				{
					//load the algorithm from definition
					Endpoint endpoint = desc.next();
					Algorithm algorithm = loader.loadAlgorithm(endpoint);
					this.algorithms.add(algorithm);
					//consume the index
					this.index.consume(algorithm.getName());
				}
				descriptors.release();	
			}
			loader.release();
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - load algorithms");
		}
	}
}
