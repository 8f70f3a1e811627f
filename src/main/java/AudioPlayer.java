/*
 * Plays one sound at a time through MIDP Media players built from game resources. play uses a
 * cached player when the cache holds one, otherwise createPlayer, which picks a MIME type from the
 * CardGame entry type and registers the single shared listener. The static currentPlayer field
 * blocks new sounds until playerUpdate or stop clears it. playerUpdate also deallocates and closes
 * any player that stops, ends or fails. releaseAll closes cached players and then stops the
 * current one.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class AudioPlayer implements PlayerListener {
    public static boolean enabled = true;
    
    /**
     * Non-null while a sound is in progress; play ignores every request until this is cleared.
     */
    private static Player currentPlayer = null;
    /**
     * Maps Integer sound ids to Player objects; null means no cache, which play and removePlayer
     * both accept.
     */
    private static Hashtable playerCache = null;
    /**
     * One listener shared by every created player, so all player events arrive in playerUpdate.
     */
    private static AudioPlayer instance = new AudioPlayer();

    private AudioPlayer() {
	}

	public static void setEnabled(boolean enabled) {
		AudioPlayer.enabled = enabled;
	}
	
    /**
     * Returns null when the stream cannot be opened or the player cannot be built; the exception
     * is swallowed after trying to close the stream.
     */
    private static Player createPlayer( int id ) {
        Player player = null;
        
        String contentType;
        // Two entry types select MIDI or MPEG; any other type falls back to WAV.
        int type = CardGame.getEntryType( id );
        if( type == 184549376 ) {
            contentType = "audio/midi";
        } else if( type == 167772160 ) {
            contentType = "audio/mpeg";
        } else {
            contentType = "audio/x-wav";
        }
        
        InputStream is = null;
        try {
            is = CardGame.openStream( id );
            player = Manager.createPlayer( is, contentType );
            player.addPlayerListener( instance );
        } catch( Exception e ) {
            try {
                is.close();
            } catch( Exception ignored ) {
                // ignored
            }
        }
        
        return player;
    }
    
    public static void play( int sndId, int loopCount ) {
        if( !enabled ) {
            return;
        }
        
        // Do not execute if no sound to play
        if( sndId == 0 ) {
            return;
        }
        
        // Do not execute if a sound is already being played
        if( currentPlayer != null ) {
            return;
        }

        Player player = null;
        if( playerCache != null ) {
            Integer key = new Integer( sndId );
            player = (Player)playerCache.get( key );
        }
		if( player == null ) {
            player = createPlayer( sndId );
        }
        
        try {
            // A loopCount of 1 keeps the player default of one play; 0 becomes -1, which MIDP
            // treats as looping forever; other values pass through, e.g. 3 plays three times.
            if( loopCount != 1 ) {
                if( loopCount == 0 ) {
                    loopCount = -1;
                }
                player.setLoopCount( loopCount );
            }
            player.start();
            // Set only after start succeeds, so a failed start leaves play free for the next
            // sound.
            currentPlayer = player;
        } catch( Exception e ) {
            if( player != null ) {
                player.close();
            }
        }
    }
    
    public final void playerUpdate( Player player, String event, Object eventData ) {
        // Stop, end or error frees the slot and releases the player; other events such as STARTED
        // are ignored.
        if( ( event == PlayerListener.STOPPED ) || ( event == PlayerListener.END_OF_MEDIA ) || ( event == PlayerListener.ERROR ) ) {
            // Only the tracked player clears the slot, so an event from an older player cannot
            // unblock a newer one.
            if( player == currentPlayer ) {
                currentPlayer = null;
            }
            try {
                player.deallocate();
                player.close();
            } catch( Exception e ) {
                // ignored
            }
        }
    }
    
    /**
     * Clears currentPlayer even if stop throws; MIDP then posts STOPPED, and playerUpdate
     * deallocates and closes that player.
     */
    public static void stop() {
        if( currentPlayer != null ) {
            try {
                currentPlayer.stop();
            } catch( Exception e ) {
                // ignored
            }
            currentPlayer = null;
        }
    }
    
    /**
     * Closes every cached player and drops the cache, so later play calls build fresh players.
     */
    public static void releaseAll() {
        if( playerCache != null ) {
            Enumeration keys = playerCache.keys();
            while( keys.hasMoreElements() ) {
                Integer key = (Integer)keys.nextElement();
                removePlayer( key.intValue() );
            }
            playerCache = null;
        }
        // Stops the playing track, so that one track plays at a time
        stop();
        currentPlayer = null;
    }
    
    /**
     * Removes one id from the cache and closes its player; id 0 or a missing cache does nothing.
     */
    private static void removePlayer( int sndId ) {
        // Do not execute if no sound to play
        if( sndId == 0 ) {
            return;
        }
            
        if( playerCache == null ) {
            return;
        }

        Integer key = new Integer( sndId ); 
        Player player = (Player)playerCache.remove( key );
        if( player != null ) {
            player.close();
        }
    }
}
