package com.fennezo.editor.videostar.playback2;

import com.fennezo.editor.videostar.decode.PlaybackCallback;

public class PlaybackStateMachine {
    public PlaybackHost host;
    public PlaybackCallback callback;
    private PlayerState state;

    public PlaybackStateMachine(PlaybackHost host, PlaybackCallback callback) {
        this.host = host;
        this.callback = callback;
        this.state = new SetupState(this);
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * The outgoing state gets onExit with the incoming one, then the incoming state gets
     * onTransitionFrom with the outgoing one.
     */
    public void setState(PlayerState state) {
        this.state.onExit(state);
        PlayerState st = this.state;
        this.state = state;
        this.state.onTransitionFrom(st);
    }

    void detach(){
        callback = null;
    }

}
