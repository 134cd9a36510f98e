/*
 * Stand-in for the removed JDK class sun.audio.AudioData (gone since JDK 9), with only what this
 * program uses: a holder of the bytes of a sound, read by AudioStream.getData() and played through
 * IRC.playSound(AudioData).
 */
package sun.audio;

public class AudioData {
    byte[] buffer;

    public AudioData(byte[] buffer) {
        this.buffer = buffer;
    }

    /** The sound file's bytes, as read. */
    public byte[] getBuffer() {
        return buffer;
    }
}
