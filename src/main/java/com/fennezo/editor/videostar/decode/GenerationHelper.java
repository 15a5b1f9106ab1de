/*
 * An empty package-private class with no members.
 */
package com.fennezo.editor.videostar.decode;

class GenerationHelper {
}
