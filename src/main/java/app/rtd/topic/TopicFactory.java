/*
 * Turns an RTD topic name into a Topic by asking an ordered list of function factories, falling
 * back on the shape of the name. The single instance is created lazily by getInstance, and its
 * constructor fixes the factory order; two account parsers are added only in devel or test builds.
 * createTopic stops at the first factory that returns a function, executes it once and returns it,
 * so earlier factories win for names that several could accept.
 */
package app.rtd.topic;

import CVS.AppVersion;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.b.a.functions.blocktrade.BlockTradeFunctionFactory;
import CVS.k.b.a.functions.dom.DomFunctionFactory;
import app.greeks.request.GreekRequest;
import CVS.k.b.a.a.histo.HistoFunctionFactory;
import CVS.k.b.a.a.orders.AccountBalanceRequestParser;
import CVS.k.b.a.a.orders.AccountDetailsRequestParser;
import CVS.k.b.a.a.orders.AccountsRequestParser;
import CVS.k.b.a.a.orders.CancelAllOrdersRequestParser;
import CVS.k.b.a.a.orders.CancelOrderRequestFactory;
import CVS.k.b.a.a.orders.NrOfOrderIdsRequestFactory;
import CVS.k.b.a.a.orders.NrOfPositionsRequestFactory;
import CVS.k.b.a.a.orders.OrderDetailsFunction;
import CVS.k.b.a.a.orders.OrderIdAtIndexFunction;
import CVS.k.b.a.a.orders.PlaceOrderFunction;
import CVS.k.b.a.a.orders.PositionAtIndexFunction;
import CVS.k.b.a.a.orders.PositionDetailsFactory;
import CVS.k.b.a.a.orders.ReplaceOrderRequestFactory;
import CVS.k.b.a.a.orders.SendOrderRequestParser;
import CVS.k.b.a.a.quote.QuoteFieldFactory;
import CVS.k.b.a.functions.rtd.RtdFunction;
import CVS.k.b.a.a.time.DateFunctionFactory;
import CVS.k.b.a.a.time.DateTimeFunctionFactory;
import CVS.k.b.a.a.time.HeartbeatFunctionFactory;
import CVS.k.b.a.a.time.TimeFunctionFactory;

import java.util.Vector;

public class TopicFactory
{
	private static TopicFactory instance = null;
	
	/**
	 * Raw list; every element must be a FunctionFactory, because createTopic casts each one.
	 */
	private Vector topicTypes = new Vector();
	
	private TopicFactory()
	{	
		topicTypes.add( new QuoteFieldFactory());
		topicTypes.add( new AccountBalanceRequestParser());
		topicTypes.add( new HistoFunctionFactory());
		topicTypes.add( new DomFunctionFactory());
		topicTypes.add( new BlockTradeFunctionFactory());
		topicTypes.add( new SendOrderRequestParser());
		topicTypes.add( new PlaceOrderFunction());
		topicTypes.add( new ReplaceOrderRequestFactory());
		topicTypes.add( new CancelOrderRequestFactory());
		topicTypes.add( new CancelAllOrdersRequestParser());		
		topicTypes.add( new OrderDetailsFunction());
		topicTypes.add( new NrOfOrderIdsRequestFactory());
		topicTypes.add( new OrderIdAtIndexFunction());
		topicTypes.add( new NrOfPositionsRequestFactory());
		topicTypes.add( new PositionAtIndexFunction());
		topicTypes.add( new PositionDetailsFactory());
		
		if ( AppVersion.isDevelOrTest())
		{
			topicTypes.add( new AccountsRequestParser());
			topicTypes.add( new AccountDetailsRequestParser());
		}
		
		topicTypes.add( new HeartbeatFunctionFactory());
		topicTypes.add( new DateFunctionFactory());
		topicTypes.add( new TimeFunctionFactory());
		topicTypes.add( new DateTimeFunctionFactory());
	}

	/**
	 * The instance is created on the first call, with no locking.
	 */
	public static TopicFactory getInstance()
	{
		if( instance == null)
		{
			instance = new TopicFactory();
		}
		return instance;
	}
	
	public Topic createTopic( String topicName, QelServer feed )
	{
		AbstractFunction function = null;
		for( int i = 0; i < topicTypes.size(); i ++)
		{
			FunctionFactory parser = ( FunctionFactory)topicTypes.get( i );
			
			function = parser.createFunction( topicName, feed );
			if( function != null)
			{
				break;
			}
		}
		
		if( function != null)
		{
			function.execute();
			return function;
		}

		// Fallbacks in order: a name with '(' becomes an RtdFunction even if it also holds '@',
		// one with '@' becomes a GreekRequest, and anything else a TopicNotFound; none of these is
		// executed here.
		if( topicName.contains( "(" ) )
		{
			return new RtdFunction( topicName, feed);
		}
		
		if( topicName.contains( "@" ) )
		{
			return new GreekRequest( topicName, feed);
		}
		
		return new TopicNotFound( topicName, feed );	
	}
	
}
