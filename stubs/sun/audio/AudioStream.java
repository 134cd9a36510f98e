/*
 * Stand-in for the removed JDK class sun.audio.AudioStream (gone since JDK 9), with only what this
 * program uses: a stream over a sound file whose getData() reads the rest of it into an AudioData.
 */
package sun.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioStream extends FilterInputStream {

    public AudioStream(InputStream in) throws IOException {
        super(in);
    }

    /** Reads the stream to its end and closes it. */
    public AudioData getData() throws IOException {
        try {
            return new AudioData(in.readAllBytes());
        } finally {
            in.close();
        }
    }
}
