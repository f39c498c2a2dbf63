/*
 * Reads an InputStream to its end on a thread of its own and discards every line. It must be
 * started with start() for the reading to happen off the caller's thread.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 用了去读入stream
 *
 */
public final class StreamDrainer extends Thread {
    /**
     * The stream.
     */
    InputStream stream;

    /**
     * The name.
     */
    String name;

    /**
     * Constructors.
     *
     * @param inputstream the inputstream
     * @param s           the s
     */
    StreamDrainer(final InputStream inputstream, final String s) {
        stream = inputstream;
        name = s;
    }

    @Override
    public final void run() {

        // Lines are read and thrown away until readLine returns null at end of stream; an error is
        // printed and ends the loop.
        try {
            InputStreamReader inputstreamreader = new InputStreamReader(stream);
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            while (bufferedreader.readLine() != null) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed whichever way the loop ended, and an exception from close is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception _e) {
                }
            }
        }
    }
}
