/*
 * Decides, for each kind of timeline item (audio clips, audio effects, filters, frame effects,
 * stickers, themes, speed effects), whether a newly chosen item needs handling, and sends work
 * through one private dispatch step. The handle overloads call dispatch on every call. All seven
 * shouldHandle overloads share the same body, so a change to the decision rule has to be made in
 * each of them.
 */
package com.fennezo.editor.videostar_framework.event;

import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.types.AudioEffect;
import com.fennezo.editor.videostar_framework.types.Filter2;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.types.StickerType;
import com.fennezo.editor.videostar_framework.types.ThemeType;

public class EventRouter {

    public void handle(AudioEffect clip) {

        dispatch();

    }

    /**
     * Compares by reference, not equals. A null new item gives false. The same instance as the
     * active one runs dispatch and still returns false. A different instance returns true only
     * when the position is not the -1 sentinel. Example: a new clip at position 0 gives true, the
     * same clip at 0 gives false after dispatch, and a new clip at -1 gives false.
     */
    public boolean shouldHandle(AudioClip newClip, AudioClip activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as the AudioClip overload, applied to audio effects.
     */
    public boolean shouldHandle(AudioEffect newClip, AudioEffect activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldHandle(Filter2 newClip, Filter2 activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    public void handle(FrameEffect clip) {

        dispatch();

    }

    public boolean shouldHandle(FrameEffect newClip, FrameEffect activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    public void handle(StickerType clip) {
        dispatch();

    }

    /**
     * Themes are decided by the same identity and -1 rule, though ThemeType has no matching handle
     * overload.
     */
    public boolean shouldHandle(ThemeType newClip, ThemeType activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldHandle(StickerType newClip, StickerType activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    public void handle(SpeedEffect clip) {

        dispatch();

    }

    public boolean shouldHandle(SpeedEffect newClip, SpeedEffect activeClip, int masterCurrentPosition) {

        if(newClip != null) {
            if (newClip == activeClip) {

                dispatch();

            } else if (masterCurrentPosition != -1) {
                return true;
            }
        }

        return false;
    }

    private void dispatch() {
    }


}
