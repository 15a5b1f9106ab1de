/*
 * An unchecked exception that carries an int code and takes its message from a fixed table keyed
 * by that code.
 */
package com.fennezo.editor.videostar_framework.exception;

@SuppressWarnings("unused")
public class ErrorCodeException extends RuntimeException {
    private int errorCode;

    public ErrorCodeException(int errorCode) {
        super(messageFor(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * Codes 0 to 3 each map to a fixed message. Any other code, such as 4 or -1, gives a null
     * message.
     */
    private static String messageFor(int errorCode) {
        String errorMessage = null;

        switch (errorCode) {
            case 0:
                errorMessage = "Invalid State";
                break;
            case 1:
                errorMessage = "Invalid Value";
                break;
            case 2:
                errorMessage = "Uninitialized";
                break;
            case 3:
                errorMessage = "Invalid File";
                break;
        }

        return errorMessage;
    }

}
