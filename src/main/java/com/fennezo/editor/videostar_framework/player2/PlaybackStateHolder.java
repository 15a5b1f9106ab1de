/*
 * Holds the current player state, starting in ReleasedState, together with the owner and the
 * effects view that every state uses.
 */
package com.fennezo.editor.videostar_framework.player2;

import com.fennezo.editor.videostar_framework.decoder.EffectsView;

public class PlaybackStateHolder {

    private PlaybackState currentState;

    public PlayerOwner owner;
    public EffectsView engineRef;

    public PlaybackStateHolder(PlayerOwner owner, EffectsView effectsView) {
        this.owner = owner;
        this.engineRef = effectsView;
        this.currentState = new ReleasedState(this);
    }

    public PlaybackState getCurrentState() {
        return this.currentState;
    }

    public void changeState(PlaybackState state) {
        // The old state is warned first, then the states swap, then the new state is told;
        // didTransitionFrom may itself call changeState, which nests a further transition.
        this.currentState.willTransitionTo(state);
        PlaybackState previousState = this.currentState;
        this.currentState = state;
        this.currentState.didTransitionFrom(previousState);

    }


}
