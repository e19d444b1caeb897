/*
 * Wraps one MediaPlayer, created per instance, and forwards each call to it with one added rule.
 * For paths ending in "aac", a seek target or start position below 20 ms is raised to 20 ms.
 * setDataSource() must come first, since seekTo() and start() read the stored path.
 */
package app.player;

import android.media.MediaPlayer;

import java.io.IOException;

class SystemPlayer implements AudioPlayer {

    private MediaPlayer player;
    private String dataSource;

    public SystemPlayer() {

        this.player = new MediaPlayer();
    }

    @Override
    public boolean prepare() throws IOException {

        this.player.prepare();
        return true;
    }

    public void setDataSource(String path) throws IOException {

        this.dataSource = path;
        this.player.setDataSource(path);
    }

    @Override
    public int getAudioSessionId() {

        return this.player.getAudioSessionId();
    }

    @Override
    public int getCurrentPosition() {

        return this.player.getCurrentPosition();
    }

    @Override
    public int getDuration() {

        return this.player.getDuration();
    }

    @Override
    public boolean isPlaying() {

        return this.player.isPlaying();
    }

    @Override
    public void pause() {

        this.player.pause();
    }

    @Override
    public void reset() {

        this.player.reset();
    }

    @Override
    public void seekTo(int time) {

        // For example, seekTo(5) on "song.aac" seeks to 20, while seekTo(1500), and any time on
        // other paths, goes through unchanged.
        if (this.dataSource.endsWith("aac")) {

            if (time < 20) {
                time = 20;
            }

            this.player.seekTo(time);
        } else {
            this.player.seekTo(time);
        }
    }

    @Override
    public void start() {

        // Only a position below 20 ms is moved, so resuming mid-file keeps its place.
        if (this.dataSource.endsWith("aac") && this.player.getCurrentPosition() < 20) {
            this.player.seekTo(20);
        }

        this.player.start();
    }

    @Override
    public void stop() {

        this.player.stop();
    }

    @Override
    public void release() {

        this.player.release();
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {

        this.player.setOnCompletionListener(listener);
    }

    @Override
    public void setEffectStrength(int strength) {
    }

    @Override
    public boolean isSeekable() {
        return false;
    }
}
