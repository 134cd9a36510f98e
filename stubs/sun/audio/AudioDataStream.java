/*
 * Stand-in for the removed JDK class sun.audio.AudioDataStream (gone since JDK 9): a stream over
 * the bytes of an AudioData, handed to AudioPlayer to play.
 */
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {

    public AudioDataStream(AudioData data) {
        super(data.getBuffer());
    }
}
