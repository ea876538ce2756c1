/*
 * Wraps an MMAPI player for one bundled sound file. It chooses the MIME type from the file
 * extension and realizes and prefetches the player at construction, so playback can start without
 * delay. Failures inside the player calls are printed and swallowed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private String mimeType, resourcePath;
    private Player player;

    public MidiPlayer(String path) {
        resourcePath = path;
        if (path.endsWith(".amr")) {
            mimeType = "audio/amr";
        } else if (path.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else if (path.endsWith(".mid")) {
            mimeType = "audio/midi";
        }
        load();
    }

    public final void load() {
        InputStream is = new Object().getClass().getResourceAsStream(resourcePath);
        try {
            player = Manager.createPlayer(is, mimeType);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            System.out.println("initSound exc");
        }
    }

    public final void close() {
        try {
            player.stop();
            player.deallocate();
            player.close();
            // Once closed, the player is null, so later calls fail inside their try blocks and
            // only print a message.
            player = null;
        } catch (Exception e) {
            System.out.println("closeSound exc");
        }
    }

    public final void play(int loopCount) {
        try {
            // Starting only when not already started keeps repeated calls from restarting a sound
            // in progress; a loop count of -1 repeats until stopped.
            if (player.getState() != Player.STARTED) {
                player.setLoopCount(loopCount);
                player.start();
            }
        } catch (Exception e) {
            System.out.println("playSound exc");
        }
    }

    public final void stop() {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("stopSound exc");
        }
    }

    public final boolean isPlaying() {
        try {
            return player.getState() == Player.STARTED;
        } catch (Exception e) {
            System.out.println("isSoundPlaying exc");
        }
        return false;
    }
}
