/*
 * Plain holder for one coach mark's settings, filled by CoachMarkConfigs.configFor and copied into
 * CoachMarkManager's fields.
 */
package com.fennezo.editor.videostar.coachmark;

class CoachMarkConfig {
    String identifier;
    String text;
    String subtitle;
    public int delayMs;
    public int arrowType;
    int viewId;
    int maxShowCount;
    public String prefKey;
}
