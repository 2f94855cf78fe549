/*
 * Plays one MIDI resource at a time through the Mobile Media API. play stores the track and loop
 * count and stops any previous player. It then loads the resource, realizes and prefetches it,
 * attaches a listener, sets loops and volume, and starts it. stop walks the player back down and
 * closes it. Failures in either method are caught, so a bad track only prints a message.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
    implements PlayerListener
{

    public MidiPlayer()
    {
        player = null;
        volumeControl = null;
        // The static instance is the most recently built player, and play registers it as the
        // listener.
        instance = this;
        volume = 100;
    }

    public final void stop()
    {
        try
        {
            if(player != null)
            {
                // Stopping moves a started player back to PREFETCHED, deallocate then brings it to
                // REALIZED, and close frees it.
                if(player.getState() == Player.STARTED)
                    player.stop();
                if(player.getState() == Player.PREFETCHED)
                    player.deallocate();
                player.close();
                player = null;
            }
        }
        catch(Exception e) { }
    }

    public final void play(int track, int loop)
    {
        trackIndex = track;
        loopCount = loop;
        stop();
        try
        {
            // Track 3 loads /3.mid with mimeTypes[3]; tracks outside 0 to 6 throw inside the try
            // and are only printed.
            player = Manager.createPlayer(getClass().getResourceAsStream((new StringBuffer()).append("/").append(trackIndex).append(".mid").toString()), mimeTypes[trackIndex]);
            if(player.getState() == Player.UNREALIZED)
                player.realize();
            if(player.getState() == Player.REALIZED)
                player.prefetch();
            player.addPlayerListener(instance);
            player.setLoopCount(loopCount);
            volumeControl = null;
            // The control can be absent, so the volume is applied only when one is returned.
            volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
            if(volumeControl != null)
                volumeControl.setLevel(volume);
            player.start();
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("sound:").append(e.toString()).toString());
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
    }

    public Player player;
    public VolumeControl volumeControl;
    public static final String mimeTypes[] = {
        "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"
    };
    public int trackIndex;
    public int loopCount;
    private static MidiPlayer instance;
    private int volume;

}
