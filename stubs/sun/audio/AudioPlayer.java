/*
 * Stand-in for the sound device behind the removed JDK class sun.audio.AudioPlayer: start() takes
 * a sound stream, reads it through and records "played N bytes" in the file named by the system
 * property sound.log (default /tmp/sound.log) instead of sending it to a speaker.
 */
package sun.audio;

import java.io.FileWriter;
import java.io.InputStream;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    public synchronized void start(InputStream sound) {
        try (FileWriter log = new FileWriter(System.getProperty("sound.log", "/tmp/sound.log"), true)) {
            log.write("played " + sound.readAllBytes().length + " bytes\n");
        } catch (Exception e) {
            System.out.println("Sound device error: " + e);
        }
    }
}
