/*
 * Checked signal that AudioDecoder.extract throws and catches when already at end.
 */
package com.fennezo.editor.videostar.decode;

class EosException extends Exception {
    EosException(String s) {
        super(s);
    }
}
