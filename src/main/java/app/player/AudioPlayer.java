/*
 * Playback contract shared by a MediaPlayer wrapper and a MediaCodec-based player. Callers set a
 * data source, prepare, then start, pause, seek and release through it.
 */
package app.player;

import android.media.MediaPlayer;

import java.io.IOException;

public interface AudioPlayer {

    boolean prepare() throws IOException;

    int getAudioSessionId();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void pause();

    void reset();

    void seekTo(int position);

    void start();

    void stop();

    void setDataSource(String path) throws IOException;

    void release();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener);

    void setEffectStrength(int strength);

    boolean isSeekable();
}
