package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.PriceAdjuster;
import CVS.contract.PriceDirection;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/******************************************************************************
Implements a variation table; each price falls into a group, which defines
the variation for all the prices that fall within its range;
******************************************************************************/

public class VariationTable
extends LifecycleObject
implements PriceAdjuster
{
	/**
	 * Group id to PriceGroup; load adds groups, and a repeated id replaces the earlier group in
	 * the map.
	 */
	private Hashtable groupsById;						//map from group id to price group
	
	public VariationTable()
	{
		//build map
		groupsById = new Hashtable();
	}
	
	@Override
	public void release()
	{
		if (isReleased2() == true)
			return;
	
		clear();
		super.release();
	}
	
	//clears the cache
	public void clear()
	{
		try
		{
			// Each group is released under the map lock before the map is emptied.
			synchronized(groupsById)
			{
				Iterator groups = groupsById.values().iterator();
				while (groups.hasNext() == true)
				{
					PriceGroup group = (PriceGroup)groups.next();
					group.release();
				}
				
				groupsById.clear();
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "VTT - clear");
			//do not rethrow
		}
	}
	
	//adds records to the cache
	public void load(XmlNode node)
	{
		if (node == null)
			return;
		
		try
		{
			//iterate over groups
			Vector<XmlNode> groups = (Vector<XmlNode>)node.getChildren();
			// Each child is a group; a group without an id is skipped, and a later group with the
			// same id replaces an earlier one.
			for (XmlNode group : groups)
			{
				//group id
				String groupId = group.getAttribute("id");
				if (groupId == null)
					continue;
				
				//create the group
				PriceGroup priceGroup = new PriceGroup(this, groupId);
				
				//fill levels
				Vector<XmlNode> levels = (Vector<XmlNode>)group.getChildren();
				for (XmlNode level : levels)
				{
					//get level data
					String sVar = level.getAttribute("value");
					// A level is kept only if its value parses; a missing or unparseable bound
					// stays NaN, meaning unbounded on that side.
					if (sVar == null)
						continue;
					
					//variation requires the value field
					double var = parsePrice(sVar);
					if (Double.isNaN(var) == true)
						continue;
					
					//other fields
					double lower = Double.NaN;
					String sLower = level.getAttribute("lowerPrice");
					if (sLower != null)
						lower = parsePrice(sLower);
					
					double upper = Double.NaN;
					String sUpper = level.getAttribute("upperPrice");
					if (sUpper != null)
						upper = parsePrice(sUpper);
					
					// Bounds are included unless the flag is "N" in any case; any other text keeps
					// them included.
					boolean lowerIncl = true;
					String sLowerIncl = level.getAttribute("lowerPriceIncluded");
					if (sLowerIncl != null && sLowerIncl.equalsIgnoreCase("N"))
						lowerIncl = false;
					
					boolean upperIncl = true;
					String sUpperIncl = level.getAttribute("upperPriceIncluded");
					if (sUpperIncl != null && sUpperIncl.equalsIgnoreCase("N"))
						upperIncl = false;
					
					//create level
					PriceLevel priceLevel = new PriceLevel(this);
					priceLevel.variation = var;
					priceLevel.lowerPrice = lower;
					priceLevel.lowerIncluded = lowerIncl;
					priceLevel.upperPrice = upper;
					priceLevel.upperIncluded = upperIncl;
					
					//add level to group
					priceGroup.addLevel(priceLevel);
				}
				
				//check levels
				assureLevels(priceGroup);
				
				//add group to map
				groupsById.put(groupId, priceGroup);
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "VTT - init");
			//do not rethrow
		}
	}
	
	//parse a price stored in XML
	private double parsePrice(String price)
	{
		// Unparseable text yields NaN after the error is reported.
		double res = Double.NaN;
		
		try
		{
			res = Double.parseDouble(price);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "VTT - parse: " + price);
			//send error, but do not rethrow
		}
		
		return res;
	}
	
	//assures that in the price group the price levels cover a range without any gap; if there is any gap
	//then all gaps will be merged into the previous level, starting from the first; if one price level
	//defines an upper price which is below the corresponding lower price then the bounds are swapped
	//(or a zero bound is dropped); levels without any bound are removed
	private void assureLevels(PriceGroup group)
	{
		// Order matters: inverted bounds are fixed before sorting, sorting must precede gap
		// closing because neighbours are compared, and unbounded levels are removed last.
		try
		{
			//get all levels
			ObjectListView levels = group.getLevels();
			
			//assure that inverted upper-lower bounds are handled correctly
			for (int i = 0; i < levels.size(); ++i)
				fixInvertedBounds((PriceLevel)levels.get(i));
			
			//preliminary sorting
			for (int i = 0; i < levels.size() - 1; ++i)
			{
				//get current level
				PriceLevel level = (PriceLevel)levels.get(i);
				// The sort exchanges field contents rather than list positions, so the level
				// objects keep their places in the list.
				for (int j = i + 1; j < levels.size(); ++j)
				{
					//get next level
					PriceLevel level2 = (PriceLevel)levels.get(j);
					int comp = compareLevels(level, level2);
					if (comp > 0)
						swapLevels(level, level2);
				}
			}
			
			// Closes each boundary so a shared price belongs to one level. E.g. [0,10] and [10,20]
			// become [0,10) and [10,20]; (0,10) and (10,20) become (0,10) and [10,20]; [0,10] and
			// [12,20] become [0,12) and [12,20]. With one bound included and the other not, the
			// inclusion flags are left unchanged.
			for (int i = 0; i < levels.size() - 1; ++i)
			{
				//get current level
				PriceLevel level = (PriceLevel)levels.get(i);
				
				//get next level
				PriceLevel nextLevel = (PriceLevel)levels.get(i + 1);
				
				//check gap
				if (Double.compare(level.upperPrice, nextLevel.lowerPrice) == 0)
				{
					//assign boundary to level to which price does NOT belong
					if (level.upperIncluded == true && nextLevel.lowerIncluded == true)
						level.upperIncluded = false;
					else if (level.upperIncluded == false && nextLevel.lowerIncluded == false)
						nextLevel.lowerIncluded = true;
					else
						//NOP: do not handle other cases
						continue;
				}
				else
				{
					//merge gap to upper level
					level.upperPrice = nextLevel.lowerPrice;
					if (level.upperIncluded == true && nextLevel.lowerIncluded == true)
						level.upperIncluded = false;
					else if (level.upperIncluded == false && nextLevel.lowerIncluded == false)
						level.upperIncluded = true;
					else
						//NOP: do not handle other cases
						continue;
				}
			}
			
			//remove levels that do not have bounds
			boolean removed;
			do
			{
				// A removal shifts the list, so the scan restarts from a fresh view after each
				// one.
				removed = false;
				
				ObjectListView lvls = group.getLevels();
				for (int i = 0; i < lvls.size(); ++i)
				{
					//get level
					PriceLevel level = (PriceLevel)lvls.get(i);
					
					//check the bounds
					if (Double.isNaN(level.lowerPrice) == true && Double.isNaN(level.upperPrice) == true)
					{
						//remove level
						group.removeLevel(level);
						removed = true;
						break;
					}
				}
			}
			while (removed == true);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "VTT - assure group");
			//do not rethrow
		}
	}
	
	//assures correct handling of inverted upper-lower bounds
	private void fixInvertedBounds(PriceLevel level)
	{
		// Acts only when both bounds are set and lower > upper. A zero bound is dropped instead of
		// swapping: lower 5, upper 0 becomes [5, unbounded). Lower 8, upper 3 becomes [3, 8] with
		// the inclusion flags swapped too.
		if (Double.isNaN(level.lowerPrice) == false && Double.isNaN(level.upperPrice) == false)
		{
			//check for inverted bounds
			if (Double.compare(level.lowerPrice, level.upperPrice) > 0)
			{
				//swap lower and upper
				if (Double.compare(level.lowerPrice, 0.0) == 0)
					//remove lower
					level.lowerPrice = Double.NaN;
				else if (Double.compare(level.upperPrice, 0.0) == 0)
					//remove upper
					level.upperPrice = Double.NaN;
				else
				{
					//swap values
					boolean tmpIncl = level.upperIncluded;
					double tmpPrice = level.upperPrice;
					level.upperIncluded = level.lowerIncluded;
					level.upperPrice = level.lowerPrice;
					level.lowerIncluded = tmpIncl;
					level.lowerPrice = tmpPrice;
				}
			}
		}
	}
	
	//compares levels:
	// 1. levels with a NaN lower price are less; when both are NaN the upper prices are compared;
	// 2. comparison by upper/lower is perfomed with NaN being considered less than any other value;
	//    when equality is reached, an included lower bound is less and an included upper bound is greater. 
	//return 0 if level1 == level2; >0 if level1 > level2; <0 if level1 < level2
	private int compareLevels(PriceLevel level1, PriceLevel level2)
	{
		//initialize to default
		int res = 0;
		
		//check for NaN lower price
		boolean isNaN1 = Double.isNaN(level1.lowerPrice);
		// Example order: (unbounded, unbounded), (unbounded, 10], [5, 20), (5, 20).
		boolean isNaN2 = Double.isNaN(level2.lowerPrice);
		if (isNaN1 == true && isNaN2 == true)
		{
			//in case of double NaN compare with upper
			isNaN1 = Double.isNaN(level1.upperPrice);
			isNaN2 = Double.isNaN(level2.upperPrice);
			if (isNaN1 == true && isNaN2 == true)
				//equality
				res = 0;
			else if (isNaN1 == true)
				//level1 < level2
				res = -1;
			else if (isNaN2 == true)
				//level1 > level2
				res = +1;
			else
			{
				//compare
				res = Double.compare(level1.upperPrice, level2.upperPrice);
				
				if (res == 0)
				{
					//compare the bounds
					if (level1.upperIncluded == true && level2.upperIncluded == false)
						//level1 > level2
						res = +1;
					else if (level1.upperIncluded == false && level2.upperIncluded == true)
						//level1 < level2
						res = -1;
				}
			}
		}
		else if (isNaN1 == true)
			//level1 < level2
			res = -1;
		else if (isNaN2 == true)
			//level1 > level2
			res = +1;
		else
		{
			//compare
			res = Double.compare(level1.lowerPrice, level2.lowerPrice);
			
			if (res == 0)
			{
				//compare the bounds
				if (level1.lowerIncluded == true && level2.lowerIncluded == false)
					//level1 < level2
					res = -1;
				else if (level1.lowerIncluded == false && level2.lowerIncluded == true)
					//level1 > level2
					res = +1;
			}
		}
		
		return res;
	}
	
	//swap level data
	private void swapLevels(PriceLevel level1, PriceLevel level2)
	{
		//buffer level 1
		boolean upperIncluded = level1.upperIncluded;
		double upperPrice = level1.upperPrice;
		boolean lowerIncluded = level1.lowerIncluded;
		double lowerPrice = level1.lowerPrice;
		// The variation moves with the bounds so each level stays whole.
		double variation = level1.variation;
		
		//copy level 2 into level 1
		level1.upperIncluded = level2.upperIncluded;
		level1.upperPrice = level2.upperPrice;
		level1.lowerIncluded = level2.lowerIncluded;
		level1.lowerPrice = level2.lowerPrice;
		level1.variation = level2.variation;
		
		//copy level1 buffer into level 2
		level2.upperIncluded = upperIncluded;
		level2.upperPrice = upperPrice;
		level2.lowerIncluded = lowerIncluded;
		level2.lowerPrice = lowerPrice;
		level2.variation = variation;
	}
	
	//returns the variation to apply for a certain group id at the reference price; returns
	//NaN if the group can't be found or if an error has occurred
	@Override
	public double adjust(String id, double price, PriceDirection direction)
	{
		// NaN results when id or price is missing, the group is unknown or no level contains the
		// price.
		double res = Double.NaN;
		
		try
		{
			//check input
			if (id == null || Double.isNaN(price) == true)
				return res;
			
			//get the symbol group
			PriceGroup group = (PriceGroup)groupsById.get(id);
			if (group == null)
				//symbol group not found
				return res;
			
			//get all levels
			ObjectListView levels = group.getLevels();
			// Levels are sorted, so the first match wins where levels overlap.
			for (int i = 0; i < levels.size(); ++i)
			{
				//get current level
				PriceLevel level = (PriceLevel)levels.get(i);
				
				//check if the price fits in the interval; a missing bound always fits
				boolean infLimit = true;
				// At a price equal to a bound the direction decides: TOWARD_A_HIGHER_PRICE always
				// fits a lower bound, TOWARD_A_LOWER_PRICE always fits an upper bound, AT_PRICE
				// fits only an included bound, and any other direction, including null, fits
				// neither. E.g. with [0,10) at 0.01 and [10,20] at 0.05, price 10 gives 0.05 at
				// price or toward a higher price, and 0.01 toward a lower price.
				if (Double.isNaN(level.lowerPrice) == false)
				{
					//check inferior interval
					if (Double.compare(level.lowerPrice, price) > 0)
						infLimit = false;
					
					//check included lower
					else if (Double.compare(level.lowerPrice, price) == 0 &&
						direction != PriceDirection.TOWARD_A_HIGHER_PRICE &&
						(direction != PriceDirection.AT_PRICE || level.lowerIncluded == false))
							infLimit = false;
				}
				
				boolean supLimit = true;
				if (Double.isNaN(level.upperPrice) == false)
				{
					//check superior interval
					if (Double.compare(level.upperPrice, price) < 0)
						supLimit = false;
					
					//check included upper
					else if (Double.compare(level.upperPrice, price) == 0 &&
						direction != PriceDirection.TOWARD_A_LOWER_PRICE &&
						(direction != PriceDirection.AT_PRICE || level.upperIncluded == false))
							supLimit = false;
				}
				
				if (infLimit == false || supLimit == false)
					continue;
				
				//level found; return variation
				return level.variation;
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "VTT - variation for: " + id + " at price: " + price);
			//do not rethrow
		}
		
		return res;
	}
}
