package com.obnevex.multimedia.muxer;

/**
 * Asked by MediaMuxer2 while encoded samples wait for the file to start (it starts once every
 * track's format is known). The answer may hold the producers back for a moment.
 */
public interface WriteAllowance {
    /**
     * @param path the output file
     * @return true to leave the current drain and try again later, false to go on draining
     */
    boolean isWriteAllowed(String path);
}
