import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music: MIDI tracks from the resources played through the phone's media player. The
 * player's errors are printed, never thrown into the game loop.
 */
public final class SoundManager {
    // resource paths of the tracks
    private static String[] tracks = new String[0];
    // 100 is sound on, 0 is off
    private static int soundLevel = 0;
    private static Player player;
    // index of the track in the player, -1 for none
    private static int playing = -1;
    // whether pause stopped a playing track
    private static boolean paused;

    /**
     * Keep the track list, set the sound level and play the first track once.
     */
    public static void play(String[] trackList, int level) {
        tracks = trackList;
        soundLevel = level;
        playMusic(0, 1);
    }

    /**
     * Play a track of the list loops times, -1 until stopped. A track that already plays goes on.
     */
    public static void playMusic(int track, int loops) {
        if (soundLevel <= 0 || (track == playing && started())) {
            return;
        }
        stop(playing);
        playing = track;
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream(tracks[track]), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            System.out.println("Cannot play " + tracks[track] + ": " + e);
        }
    }

    /**
     * Stop the track if it is the one in the player.
     */
    public static void stop(int track) {
        if (track == playing && player != null) {
            try {
                player.close();
            } catch (Exception e) {
                System.out.println("Cannot stop the player: " + e);
            }
            player = null;
            playing = -1;
        }
    }

    public static void pause() {
        paused = started();
        try {
            if (paused) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("Cannot pause the player: " + e);
        }
    }

    public static void resume() {
        try {
            if (paused && player != null && soundLevel > 0) {
                player.start();
            }
        } catch (Exception e) {
            System.out.println("Cannot resume the player: " + e);
        }
        paused = false;
    }

    private static boolean started() {
        return player != null && player.getState() == Player.STARTED;
    }

    public static int getSoundLevel() {
        return soundLevel;
    }

    /**
     * Set the sound level; 0 stops what plays.
     */
    public static void setSoundLevel(int level) {
        soundLevel = level;
        if (level == 0) {
            stop(playing);
        }
    }
}
