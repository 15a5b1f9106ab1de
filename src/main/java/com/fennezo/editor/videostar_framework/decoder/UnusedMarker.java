/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package com.fennezo.editor.videostar_framework.decoder;

class UnusedMarker {
}
