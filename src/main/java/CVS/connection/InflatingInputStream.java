/*
 * Wraps a byte stream and presents its zlib-compressed content as a decompressed InputStream. Each
 * read hands the caller's array straight to the inflater as the output window, feeds the inflater
 * 1024-byte chunks from the source when its input runs dry, and reports how many bytes were
 * produced. The constructor creates the inflater and the chunk buffer once, close drops them, and
 * after that every read returns -1.
 */
package CVS.connection;

import CVS.connection.zlib.ZlibInflater;

import java.io.IOException;
import java.io.InputStream;

public class InflatingInputStream extends InputStream {
	
	private InputStream source;
	
	private ZlibInflater zstream;
	
	private byte[] buffer;
	
	public InflatingInputStream( InputStream s ) {
		source = s;
		initInflater();
	}
	
	@Override
	protected void finalize() {
		try {
			// Releases the inflater and closes the source if close was never called; an
			// IOException here is ignored.
			if( zstream != null ) close(); 
		} catch( IOException e ) {

		}
	}
	
	@Override
	public int read( ) throws IOException {
		byte[] b = new byte[ 1 ];
		int n = read( b, 0, 1 );
		if( n < 0 ) return -1;
		// Masking to 0..255 keeps a data byte of 0xFF from being confused with the -1
		// end-of-stream result.
		return b[ 0 ] & 0xFF;
	}

	@Override
	public int read( byte[] b ) throws IOException {
		return read( b, 0, b.length );
	}
	
	@Override
	public int read( byte[] b, int off, int len ) throws IOException {
		if( zstream == null ) return -1;
		if( len <= 0 ) return 0;
	
		
		zstream.outputBuffer = b;
		zstream.outputAvailable = len;
		zstream.outputIndex = off;

		
		// the first inflate call works on the input still pending
		int err = zstream.inflate( 2 );				
		// len minus outputAvailable is the count produced; e.g. len 100 with 60 still available
		// returns 40 without touching the source.
		if( err == 0 && (len - zstream.outputAvailable) != 0 ) {			
			return len - zstream.outputAvailable;
		}

		// Loops only while this call has produced nothing, so the read returns as soon as any
		// output exists.
		while( zstream.outputAvailable - len == 0 ) {
		
			if( zstream.inputAvailable == 0 ) {
				
				int r = source.read( buffer, 0, 1024 );
				
				// When the compressed source ends and this call has no output, the read returns
				// -1.
				if( r < 0 ) {
					if( len - zstream.outputAvailable > 0 ) return len - zstream.outputAvailable;
					return -1;
				}
				
				zstream.inputBuffer = buffer;
				zstream.inputAvailable = r;
				zstream.inputIndex = 0;
			}
				
			err = zstream.inflate( 2 );
			
			// Codes 0, 1 and -5 keep the loop going; any other code ends the read with -1.
			if( err != 0 && err != 1 && err != -5 ) return -1;
		}
			
		return len - zstream.outputAvailable;
	}	  
	
	@Override
	public void close() throws IOException {
		endInflater();
		source.close();
	}
	
	private int initInflater() {
		// A second call keeps the existing inflater.
		if( zstream != null ) return 0;
		
		zstream = new ZlibInflater();		
		zstream.inputBuffer = null;
		zstream.inputAvailable = 0;
		zstream.outputBuffer = null;
		zstream.outputAvailable = 0;
		if( zstream.initInflate() != 0 ) {
			// On failure zstream and buffer stay null, so every read returns -1 and close only
			// closes the source.
			zstream = null;
			return -1;
		}

		buffer = new byte[ 1024 ];
		return 0;
	}
	
	private int endInflater() {
		if( zstream == null ) return 0;
		int i = zstream.endInflate(); 
		zstream = null;
		buffer = null;
		return i == 0 ? 0 : -1;
	}	
	
}
