/*
 * Chooses the AudioPlayer implementation by name. "player-custom" gives the MediaCodec-based
 * player on Jelly Bean and later. "player-simple", any unknown name, and older devices all get the
 * MediaPlayer wrapper.
 */
package app.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class PlayerFactory {

    private Context context;

    public PlayerFactory(Context context) {
        this.context = context;
    }

    private String getPlayerImplName() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The name comes from the default shared preferences, with "player-simple" when the key is
        // unset.
        return prefs.getString("audio-player-impl", "player-simple");
    }

    public AudioPlayer createPlayer() {

        switch (getPlayerImplName()) {
            case "player-simple":
                return new SystemPlayer();
            case "player-custom":
                // MediaCodec playback needs Jelly Bean, so earlier releases fall back to the
                // MediaPlayer wrapper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    return new CustomAudioPlayer();
                } else {
                    return new SystemPlayer();
                }
            default:
                return new SystemPlayer();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public AudioPlayer createPlayerByImpl(String impl) {

        // Switching on a String calls its hashCode(), so a null impl throws NullPointerException.
        switch (impl) {
            case "player-simple":
                return new SystemPlayer();
            case "player-custom":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    return new CustomAudioPlayer();
                } else {
                    return new SystemPlayer();
                }
            default:
                return new SystemPlayer();
        }
    }
}
