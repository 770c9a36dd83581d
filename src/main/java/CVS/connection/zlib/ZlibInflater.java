package CVS.connection.zlib;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflating zlib stream with zlib's calling convention (results 0 ok, 1 stream end, -3 bad
 * data, -5 no progress), handed on to java.util.zip.Inflater.
 */
public class ZlibInflater {

	public byte[] inputBuffer;
	public int inputAvailable;
	public int inputIndex;

	public byte[] outputBuffer;
	public int outputAvailable;
	public int outputIndex;

	private Inflater inflater;

	public int initInflate() {
		inflater = new Inflater();
		return 0;
	}

	public int inflate( int flush ) {
		if( inflater == null || outputBuffer == null ) return -2;
		if( inflater.finished() ) return 1;

		if( inputAvailable > 0 ) inflater.setInput( inputBuffer, inputIndex, inputAvailable );
		else inflater.setInput( new byte[ 0 ] );

		int n;
		try {
			n = inflater.inflate( outputBuffer, outputIndex, outputAvailable );
		} catch( DataFormatException e ) {
			return -3;
		}
		int used = inputAvailable - inflater.getRemaining();
		inputIndex += used;
		inputAvailable -= used;
		outputIndex += n;
		outputAvailable -= n;

		if( inflater.finished() ) return 1;
		if( inflater.needsDictionary() ) return -3;
		if( n == 0 && used == 0 ) return -5;
		return 0;
	}

	public int endInflate() {
		if( inflater == null ) return -2;
		inflater.end();
		inflater = null;
		return 0;
	}
}
