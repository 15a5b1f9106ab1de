/*
 * Contract for activating a welcome screen and updating its fade and position.
 */
package com.fennezo.editor.videostar.fragments;

public interface WelcomeScreenTransitionHelper
{
    void setActiveScreen(boolean active);

    void updateAlpha(float alpha, boolean checkForActivity);

    void updatePositioning(float alpha, boolean checkForActivity);
}
