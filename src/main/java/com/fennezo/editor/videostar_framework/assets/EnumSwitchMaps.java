/*
 * Declares an empty package-private class with no members.
 */
package com.fennezo.editor.videostar_framework.assets;

class EnumSwitchMaps {

}
