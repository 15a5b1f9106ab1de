/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennezo.editor.videostar.InApp.store;

public class StoreProductMapper {}
