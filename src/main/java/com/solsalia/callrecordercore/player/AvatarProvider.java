/*
 * Exposes a contact bitmap from its host activity; the value may be null.
 */
package com.solsalia.callrecordercore.player;

import android.graphics.Bitmap;

public interface AvatarProvider {

    Bitmap getAvatar();

}
