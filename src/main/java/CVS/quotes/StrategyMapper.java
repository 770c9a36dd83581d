package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SortedList;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides mapping of strategies, including synthetic ones, to strategies resolved by the server
 */
class StrategyMapper extends LifecycleObject
{
    /**
     * Cache of strategies to mapped strategies relation for future reference
     */
    private Hashtable cache;
    /**
     * Set of strategies that cannot be resolved
     */
    private SortedList unresolvable;
    /**
     * Owner of this mapper
     */
    private DataSourceRouter owner;
    
    /**
     * Create a new instance of StrategyMapper
     * 
     * @param owner     the owner of this mapper
     */
    public StrategyMapper(DataSourceRouter owner)
    {
        this.owner = owner;
        cache = new Hashtable();
        unresolvable = new SortedList(0);
    }
    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        }
        
        unresolvable.release();
        cache.clear();
        owner = null;
        super.release();
    }

    /**
     * Maps a Strategy to a synthetic strategy
     * 
     * @param strategy    the strategy
     * @return  the corresponding synthetic strategy
     */
    public Strategy mapStrategy(Strategy strategy)
    {
        if(strategy == null)
        {
            return null;
        }
        
        //try obtain from cache
        Strategy cacheMapped = (Strategy)cache.get(strategy);
        // Cached mappings win. Strategies known to be unresolvable return null without asking the
        // server again.
        if(cacheMapped != null)
        {
            return cacheMapped;
        }
        
        if(unresolvable.contains(strategy))
        {
            return null;
        }
        
        // Only strategies without a category or with adjustable legs go to the server, as a
        // one-element batch. Any other strategy maps to itself and is not cached. Null comes back
        // when the server gives no mapping.
        if(strategy.getCategory() == null || Strategies.containsAdjustable(strategy))
        {
            //synthetic;
            ServerAPI hndl = ServerAPI.getInstance();
            ObjectList strs = new ObjectList(1);
            strs.add(strategy);
            Hashtable c = new Hashtable(strs.size());
            resolveViaServer(hndl, strs.getView(), c);
            
            Strategy mappedVal = (Strategy)c.get(strategy);
            c.clear();
            strs.release();
            
            return mappedVal;
        }
        
        return strategy;
    }
    /**
     * Maps a complete set of strategies to synthetic strategies
     * 
     * @param strategies        array containing set of strategies to map
     * @return  a hashtable containing the mapping
     */
    public Hashtable mapStrategies(ObjectListView strategies)
    {
        // The returned table holds cached mappings, strategies that map to themselves, and server
        // results. Unresolvable strategies are simply absent from it.
        Hashtable strategyMap = new Hashtable(strategies.size());
        ObjectList toBeRemoteMap = null;
        //first check if they are already resolved in cache
        for(int i = 0;i < strategies.size();i++)
        {
            Strategy s = (Strategy)strategies.get(i);
            Strategy mappedVal = (Strategy)cache.get(s);
            
            if(mappedVal != null)
            {
                strategyMap.put(s, mappedVal);
                continue;
            }
            
            if(unresolvable.contains(s))
            {
                continue;
            }
            
            if(s.getCategory() == null || Strategies.containsAdjustable(s))
            {
                //not yet resolved, needs to be resolved
                if(toBeRemoteMap == null)
                {
                    // Sized for the strategies not yet visited, the most that can still be added.
                    toBeRemoteMap = new ObjectList(strategies.size() - i);
                }
                
                toBeRemoteMap.add(s);
            }
            else
                strategyMap.put(s,s);
        }
        //resolve elements through remote strategy map
        if(toBeRemoteMap != null)
        {
            resolveViaServer(ServerAPI.getInstance(), toBeRemoteMap.getView(), strategyMap);
            toBeRemoteMap.release();
        }
        
        return strategyMap;
    }
    
    /**
     * Check if strategy is synthetic
     * @param strategy    strategy to check
     * @return true if the strategy is a reference or contains adjustable legs
     */
    private boolean isSynthetic(Strategy strategy)
    {
        // A failure during the check is reported, and the strategy is treated as not synthetic.
        boolean synthetic = false;
        try
        {
            synthetic = Strategies.isReference(strategy) || Strategies.containsAdjustable(strategy);
        }
        catch(Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Unregular Strategies Map - is synthetical strategy? : "+strategy);
        }
        return synthetic;
    }
    private Strategy resolveSynthetic(Strategy strategy)
    {
        // A reference is dereferenced first, and the result is then made standard if it has
        // adjustable legs. A null from either step keeps the previous value, and an exception
        // keeps whatever had been reached.
        Strategy nonSynth = strategy;
        try
        {
            //get type using base formula
            if(Strategies.isReference(strategy))
            {
                nonSynth = Strategies.dereference(strategy);
                if(nonSynth == null)
                    nonSynth = strategy;
            }

            strategy = nonSynth;
            if(Strategies.containsAdjustable(strategy))
            {
                nonSynth = Strategies.toStandard(strategy);
                if(nonSynth == null)
                    nonSynth = strategy;
            }
            
        }
        catch(Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Unregular Strategies Map - resolve synthetical strategy : "+strategy);
        }
        
        return nonSynth;
    }
    /**
     * Synchronized so that concurrent batches do not interleave their updates to cache and
     * unresolvable. Fills packetResults for the standard forms, then adds entries for the
     * synthetic originals at the end.
     */
    private synchronized void resolveViaServer(ConnectableQuoteSource r, ObjectListView strategies, Hashtable packetResults)
    {
        ObjectList toBeResolved = new ObjectList(strategies.size());
        toBeResolved.addAll(strategies);
        
        //resolve synthetic first
        Hashtable synthToOriginalRelation = null;
        // Walks backwards so that removing or replacing at i does not shift entries not yet
        // visited.
        for(int i = toBeResolved.size() - 1; i>=0;i--)
        {
            Strategy s = (Strategy)toBeResolved.get(i);
            if(isSynthetic(s))
            {
                Strategy standardType = resolveSynthetic(s);
                if(standardType != null)
                {
                    //map this synthetic 
                    if(synthToOriginalRelation == null)
                        synthToOriginalRelation = new Hashtable(toBeResolved.size() - i);
                    // Keyed by the standard form, so the server result for it can be carried back
                    // to the original at the end.
                    Vector originals = (Vector)synthToOriginalRelation.get(standardType);
                    if(originals == null)
                    {
                        originals = new Vector();
                        synthToOriginalRelation.put(standardType, originals);
                    }
                    originals.addElement(s);
                    toBeResolved.set(standardType, i);
                }
                else
                {
                    //nothig can be done
                    toBeResolved.removeRange(i, 1);
                    unresolvable.add(s);
                }
            }
        }
        
        //ignore strategies that already have cache, or that already have a category
        for(int i = toBeResolved.size() - 1; i >= 0;i--)
        {
            // Strategies that already have a category, are marked unresolvable, or are cached are
            // not sent. Cached ones are answered directly.
            Strategy obVal = (Strategy)toBeResolved.get(i);
            if(obVal.getCategory() != null)
            {
                toBeResolved.removeIdentity(obVal);
            }
            //already identified as unresolvable
            if(unresolvable.contains(obVal))
            {
                toBeResolved.removeIdentity(obVal);
            }
            //still may be cached
            Strategy cacheMapped = (Strategy)cache.get(obVal);
            if(cacheMapped != null)
            {
                packetResults.put(obVal, cacheMapped);
                toBeResolved.removeIdentity(obVal);
            }
        }
        
        if(toBeResolved.size()>0)
        {
            //pass to server request
            XmlNode request = new XmlNode("explain_strategies");
            for(int i = 0;i < toBeResolved.size();i++)
            {
                Strategy obVal = (Strategy)toBeResolved.get(i);
                XmlNode strategyNode = new XmlNode("strategy");
                strategyNode.setAttribute("id", Strategies.toServerString(obVal));
                request.addChild(strategyNode);
            }
            //get response from remote map
            String serverAd = r.getName();
            // Only the ids are sent, as "strategy" children of an "explain_strategies" request.
            XmlNode map = r.requestQuote(serverAd, r.parseQuote(request));

            if(map != null && r.isQuoteValid(map))
            {
                //parse map result
                map = r.formatQuote(map);
                if(map != null)
                {
                    //parse results and cache them
                    Vector sttagMaps = map.getChildren();
                    if(sttagMaps != null)
                    {
                        for(int i = 0;i < sttagMaps.size();i++)
                        {
                            XmlNode naknown = (XmlNode)sttagMaps.elementAt(i);
                            //parse this child as being a strategy_map
                            if(!naknown.getCode().equalsIgnoreCase("strategy"))
                            {
                                continue;
                            }
                            // A reply child is used only if it is named "strategy" and both id and
                            // mappedOn parse back to strategies; any other child is skipped.
                            String naknownId = naknown.getAttribute("id");
                            String naknownMappedOn = naknown.getAttribute("mappedOn");
                            if(naknownId == null || naknownMappedOn == null)
                            {
                                continue;
                            }
                            //parse the strategy ids into strategies
                            Strategy naknownStrategy = Strategies.parseServer(naknownId);
                            Strategy mappedStrategy = Strategies.parseServer(naknownMappedOn);
                            if(naknownStrategy == null || mappedStrategy == null)
                            {
                                continue;
                            }
                            //add map results
                            packetResults.put(naknownStrategy, mappedStrategy);
                            // Server answers are cached, so the same strategy is not requested
                            // again until clear().
                            cache.put(naknownStrategy, mappedStrategy);
                        }
                    }
                }
            }
        }
        //mark strategies that cannot be mapped into a valid strategy
        for(int i =0;i < toBeResolved.size();i++)
        {
            // Anything sent but left unanswered is recorded as unresolvable and short-circuited in
            // later calls.
            Strategy value = (Strategy)toBeResolved.get(i);
            Strategy resolved=(Strategy)packetResults.get(value);
            if(resolved == null)
            {
                unresolvable.add(value);
            }
        }
        //release local resources
        toBeResolved.release();
        
        //turn all packets that are associated to an original strategy into attached mapped strategy
        if(synthToOriginalRelation != null)
        {
            //resolve synthetic strategies and then map the "parsed" strategies into originals
            Enumeration e = synthToOriginalRelation.keys();
            while(e.hasMoreElements())
            {
                Strategy derived = (Strategy)e.nextElement();
                Vector originals = (Vector)synthToOriginalRelation.get(derived);
                Strategy mappedSynthetic = (Strategy)packetResults.get(derived);
                if(mappedSynthetic == null)
                {
                    //cannot be mapped, too bad!
                    continue;
                }
                for(int j = 0; j < originals.size(); j++)
                {
                    Strategy origStrategy = (Strategy)originals.elementAt(j);
                    // resolve given mapped synthetic
                    Strategy origResolved = (Strategy)cache.get(origStrategy);
                    //if after all, it wasn't resolved in cache, then map the synthetic and cache the result
                    if(origResolved == null)
                    {
                        // The original takes the category of the mapped standard strategy, and the
                        // result is cached under the original.
                        origResolved = Strategies.withType(origStrategy, mappedSynthetic.getCategory());
                        if(origResolved != null)
                            cache.put(origStrategy, origResolved);
                    }
                    //now origResolved can be null if the synthetic type is not an adjustable and the resolve process cannot 
                    //be accomplished
                    if(origResolved != null)
                        packetResults.put(origStrategy, origResolved);
                }
            }
            
            synthToOriginalRelation.clear();
        }
    }
    /**
     * Clear memory elements from strategy mapper
     */
    public void clear()
    {
        // Forgets both mappings and failures, so strategies marked unresolvable are tried again.
        unresolvable.clear();
        cache.clear();
    }
}
