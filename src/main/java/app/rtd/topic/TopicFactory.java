package app.rtd.topic;

import CVS.AppVersion;
import CVS.excel.server.QelServer;
import CVS.excel.server.topic.functions.AbstractFunction;
import CVS.excel.server.topic.functions.FunctionFactory;
import CVS.excel.server.topic.functions.blocktrade.BlockTradeFunctionFactory;
import CVS.excel.server.topic.functions.dom.DomFunctionFactory;
import CVS.excel.server.topic.functions.greeks.GreekRequest;
import CVS.excel.server.topic.functions.histo.HistoFunctionFactory;
import CVS.excel.server.topic.functions.orders.AccountBalanceRequestParser;
import CVS.excel.server.topic.functions.orders.AccountDetailsRequestParser;
import CVS.excel.server.topic.functions.orders.AccountsRequestParser;
import CVS.excel.server.topic.functions.orders.CancelAllOrdersRequestParser;
import CVS.excel.server.topic.functions.orders.CancelOrderRequestFactory;
import CVS.excel.server.topic.functions.orders.NrOfOrderIdsRequestFactory;
import CVS.excel.server.topic.functions.orders.NrOfPositionsRequestFactory;
import CVS.excel.server.topic.functions.orders.OrderDetailsFunction;
import CVS.excel.server.topic.functions.orders.OrderIdAtIndexFunction;
import CVS.excel.server.topic.functions.orders.PlaceOrderFunction;
import CVS.excel.server.topic.functions.orders.PositionAtIndexFunction;
import CVS.excel.server.topic.functions.orders.PositionDetailsFactory;
import CVS.excel.server.topic.functions.orders.ReplaceOrderRequestFactory;
import CVS.excel.server.topic.functions.orders.SendOrderRequestParser;
import CVS.excel.server.topic.functions.quote.QuoteFieldFactory;
import CVS.excel.server.topic.functions.rtd.RtdFunction;
import CVS.excel.server.topic.functions.time.DateFunctionFactory;
import CVS.excel.server.topic.functions.time.DateTimeFunctionFactory;
import CVS.excel.server.topic.functions.time.HeartbeatFunctionFactory;
import CVS.excel.server.topic.functions.time.TimeFunctionFactory;

import java.util.Vector;

/**
 * Singleton that turns a topic name into a Topic. createTopic never returns null.
 */
public class TopicFactory
{
	private static TopicFactory instance = null;
	
	private Vector topicTypes = new Vector();
	
	private TopicFactory()
	{	
		// Order matters: the first factory returning a function wins, so a name several accept
		// goes to the earliest. Every element must be a FunctionFactory.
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
		
		// Account list and detail requests are recognised only in development or test builds.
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
			// A matched function runs once here, before it is returned.
			function.execute();
			return function;
		}

		// Fallbacks are checked in order. A name with "(" becomes an RtdFunction even if it also
		// has "@", one with only "@" becomes a greek request, and anything else is TopicNotFound.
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
