/*
 * Keeps one shared cache of TheoreticalComputer objects keyed by Contract, created on demand by
 * getComputer. A repeating ExpiryTask calls clearExpiredComputers, which keeps only computers for
 * option or strategy contracts held as net positions in the current trading mode's book and
 * releases the rest. Every removal releases a computer before dropping it from the map.
 * shutdownInstance releases the cache so that the next getInstance builds a new one.
 */
package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.OptionContract;
import CVS.contract.Strategy;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ComputerCache extends LifecycleObject
{
	private ConcurrentHashMap computers = new ConcurrentHashMap();
    /**
     * volatile so the unlocked null check in getInstance never sees a half-built cache.
     */
    private static volatile ComputerCache instance = null;
    private ExpiryTask expiryTask = new ExpiryTask(this);

    public static ComputerCache getInstance()
   {
   	if(instance == null)
   	{
   		synchronized(ComputerCache.class)
   		{
   			if(instance == null)
   			   instance = new ComputerCache();	
   		}
   	}
   	
   	return instance;
   }
    
    public static void shutdownInstance()
    {
    	synchronized(ComputerCache.class)
    	{
    		if(instance != null)
    		{
    			instance.release();
    			instance = null;
    		}
    	}
    }
   
   private ComputerCache()
   {
   	   super();

   	   long expiryIntervalMs = 60*1000L;//一分钟执行一次
   	   // The same 60000 ms value is passed for both timing arguments, and each new instance
   	   // registers its own task.
   	   TimerRegistry.getInstance().getDefaultGroup().attachRepeating(expiryTask, expiryIntervalMs, expiryIntervalMs);
   }

   @Override
   public void release()
   {
   	   if(isReleased2())
   	   {
   		   return;
   	   }

   	   // Cancelling first stops a timed sweep from running while the cache is torn down.
   	   expiryTask.cancelSafely();

   	   clearAll();
   	   super.release();
   }

   /**
    * synchronized so the containsKey check and the put act as one step, and two callers asking for
    * one contract get the same computer. A null instrument makes ConcurrentHashMap throw; that is
    * reported and null is returned.
    */
   public synchronized TheoreticalComputer getComputer(Contract instrument)
   {
   	   TheoreticalComputer result = null;

   	   try
	   {
	   	   //当指定工具的theoretical computer还未创建时
	   	   //创建并放入computers的 ConcurrentHashMap中

   		   if( !computers.containsKey(instrument) )
		   {
   			   PricingSettings2 settings = new PricingSettings2();
   			   final TheoreticalComputer newComputer = new TheoreticalComputer(instrument, settings);
			   
			   computers.put(instrument, newComputer);
			   result = newComputer;
		   }
		   else
		   {//计算机缓存命中
			   result = (TheoreticalComputer)computers.get(instrument);
		   }
		   
	   }
	   catch(Throwable t)
	   {
		   ErrorReporter.report(t, ComputerCache.class, "getComputer");
	   }

   	   return result;
   }

   //清理已经过期的，或者未被订单簿所管理的theoretical computer
   final void clearExpiredComputers()
   {
   	   try
	   {
		   //没有计算机时无需清理
		   if(computers.size() == 0)
		   {
			   return;
		   }

		   //拿到订单簿
		   OrderEntryAPI primarySource = OrderEntryAPI.getInstance();
		   // Without an order-entry source nothing can be judged in use, so nothing is removed.
		   if(primarySource == null)
		   {
			   return;
		   }

		   ObjectListView positions = primarySource.getBookForMode(OrderEntryController.getInstance().getTradingMode()).getPositionLedger().getAllNetPositions();
		   if(positions.size() == 0)
		   {//如果没有position，清空所有的compute
			   clearAll();
			   return;
		   }

		   //此时，既有计算机，也有有效期内的position
		   //将position所管理的instruments收集起来
		   Set validInstruments = new HashSet();

		   Contract currInstrument = null;
		   //对订单簿上的所有position的所有instruments遍历
		   for(NetPosition currPos : (Iterable<NetPosition>) positions)
		   {
			   currInstrument = currPos.getInstrument();
			   //只收集OptionContract 与Strategy的instrument
			   if( (currInstrument instanceof OptionContract) ||
				   (currInstrument instanceof Strategy) )
			   {
				   // A position in any other contract type does not keep a computer alive.
				   validInstruments.add(currInstrument);
			   }
		   }

		   //如果没有期权合约或策略符合列，就直接清空所有的计算机，并返回就行了
		   if(validInstruments.size() == 0)
		   {
			   clearAll();
			   return;
		   }


		   //此时就有有效期内的position，及其持有的instruments
		   //以及已持有计算机的instruments
		   //拿到待清理的instruments，并从缓存中清除对应的计算机
		   Set staleInstruments = new HashSet();
		   Contract currKey = null;
		   // Stale keys are gathered without the lock, so a computer added after this pass
		   // survives until the next sweep.
		   for(Object key :computers.keySet())
		   {
			   currKey = (Contract)key;
			   if(!validInstruments.contains(currKey))
			   {
				   staleInstruments.add(currKey);
			   }
		   }
		   
		   //从缓存中清除对应的计算机
		   TheoreticalComputer currComputer = null;
		   synchronized(this)
		   {
		   for(Object staleKey : staleInstruments)
		   {
			   currComputer = (TheoreticalComputer)(computers.get(staleKey));
			   // The key may already be gone if clearAll ran in between.
			   if(currComputer != null)
			   {
				   currComputer.release();
			   }
			   
			   computers.remove(staleKey);
		   }
		   }
	   }
	   catch(Throwable t)
	   {
		   // Errors are reported and swallowed so the repeating task keeps running.
		   ErrorReporter.report(t, ComputerCache.class, "clearExpiredComputers");
	   }
   }

   private synchronized void clearAll()
   {
   	   try
	   {
		   if(computers.size() == 0)
		   {
			   return;
		   }
		   
		   for(Object key : computers.keySet())
		   {
			   TheoreticalComputer currComputer = (TheoreticalComputer)(computers.get(key));
			   currComputer.release();
		   }
		   
		   computers.clear();
	   }
	   catch(Throwable t)
	   {
		   ErrorReporter.report(t, ComputerCache.class, "clearAll");
	   }
   }
}
