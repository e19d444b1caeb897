/*
 * Delivers each new seek-bar level from the loudness dialog to one callback.
 */
package widgets.dialog.loudness.callback;

/**
 * Told each level the loudness dialog's seek bar reaches (0..40).
 */
public interface LevelChangeListener {

    void onLevelChanged(int level);
}
