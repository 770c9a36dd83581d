/*
 * Turns a Base64 string holding zlib-compressed bytes back into text. decompress decodes the
 * Base64, inflates the bytes with an Inflater, records in status which stage failed, and returns
 * the text or null. Each step reports its own errors to ErrorReporter and yields null instead of
 * throwing, so a failed decode hands null to inflate, which then returns null too. release drops
 * both strings and returns at once if already released.
 */
package CVS.fix.codes;

import CVS.LifecycleObject;
import CVS.codec.Base64Codec;
import CVS.util.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class Decompressor extends LifecycleObject{

    private String base64Data;
    private String decompressed;
    private DecompressionStatus status;

    public Decompressor(String base64Data){
        this.base64Data = base64Data;
        this.status = DecompressionStatus.DECOMPRESSION_NOT_EXECUTED;
    }

    @Override
    public void release(){
        if ( isReleased2() ){
            return;
        }

        base64Data = null;
        decompressed = null;
        super.release();
    }

    /**
     * Decode failure is checked first because a null decoded array also leaves decompressed null,
     * which would otherwise read as a zip failure.
     */
    public String decompress(){
        byte[] decoded = decodeBase64(base64Data);
        decompressed = inflate(decoded);

        if ( decoded == null ){
            status = DecompressionStatus.DECOMPRESSION_FAILED_INVALID_BASE64;
        } else if ( decompressed == null ){
            status = DecompressionStatus.DECOMPRESSION_FAILED_INVALID_ZIP;
        } else {
            status = DecompressionStatus.DECOMPRESSION_SUCCEEDED;
        }

        return decompressed;
    }

    private byte[] decodeBase64(String msg){
        byte[] decoded = null;
        try{
            // Base64 decode
            if ( msg != null ){
                Base64Codec codec = Base64Codec.getInstance();
                decoded = codec.decode(msg);
            }
        } catch(Throwable t){
            ErrorReporter.report(t, getClass(), "FIX - decompress from base64");
        }
        return decoded;
    }
    
    /**
     * Output starts in a 25600-byte buffer and is read 5120 bytes at a time. The text is built
     * from the bytes with the platform default charset, and any exception leaves the result null.
     */
    private String inflate(byte[] input) {
        String decompressed = null;
        try{
            if ( input != null ){
                Inflater decompressor = new Inflater();
                decompressor.setInput(input);

                try {
                    // Create an expandable byte array to hold the decompressed data
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(25 << 10);

                    // Decompress the data
                    byte[ ] buf = new byte[ 5 << 10 ];
                    try{
                        while (!decompressor.finished()) {
                            int count = decompressor.inflate(buf);
                            // A zero count while the inflater wants more input or a preset
                            // dictionary means the data ended early. Without this check the loop
                            // would spin forever on truncated input, since finished() never turns
                            // true.
                            if ( count == 0 && (decompressor.needsInput() || decompressor.needsDictionary()) ){
                                throw new DataFormatException("Incomplete compressed data");
                            }
                            bos.write(buf, 0, count);
                        }

                        // Get the decompressed data
                        decompressed = bos.toString();
                    } catch(Throwable t){
                        ErrorReporter.report(t, getClass(), "FIX - decompress from zip - inflate");
                    }

                    // Close the expandable byte array
                    bos.close();
                } catch(Throwable t){
                    ErrorReporter.report(t, getClass(), "FIX - decompress from zip - stream");
                }

                // Release the resources
                decompressor.end();
            }
        } catch(Throwable t){
            ErrorReporter.report(t, getClass(), "FIX - decompress from zip");
        }
        return decompressed;
    }
}
