package com.solsalia.audioservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solsalia.audioservice.api.PlayerStateListener;

/**
 * Connection to MediaService. getPlayer is never null: before the first bind it returns a player
 * with no service, which does nothing.
 */
public class PlayerServiceConnection implements ServiceConnection {

    private ServicePlayer player = new ServicePlayer(null);
    private PlayerStateListener stateListener;

    public void attach(PlayerStateListener listener) {
        this.stateListener = listener;
        player.attach(listener);
    }

    public ServicePlayer getPlayer() {
        return player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player = ((MediaService.LocalBinder) service).getPlayer();
        player.attach(stateListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
