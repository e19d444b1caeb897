/*
 * Declares an empty dialog fragment with an empty callback interface.
 */
package com.solsalia.callrecordercore.player;

import android.support.v4.app.DialogFragment;

public class PlayerDialogFragment extends DialogFragment {

	public interface PlayerCallback {}

}
