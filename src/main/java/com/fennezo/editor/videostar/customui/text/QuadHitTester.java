/*
 * Decides whether a point lies inside a possibly rotated rectangle by comparing the triangles it
 * forms with the four corners against a stored reference area. TextBounds supplies both the
 * corners and the area.
 */
package com.fennezo.editor.videostar.customui.text;

import java.util.Arrays;

class QuadHitTester {
    double area;

    final TextBounds owner;

    TextPoint[] corners;

    QuadHitTester(TextBounds textBounds) {
        this.owner = textBounds;
        this.corners = new TextPoint[4];
    }

    /**
     * Shoelace formula: half the absolute cross product, which is 0 when the three points are
     * collinear.
     */
    double triangleArea(TextPoint p1, TextPoint p2, TextPoint p3) {
        return Math.abs((p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y)) / 2);
    }

    void setArea(float area) {
        this.area = area;
    }

    void setCorners(TextPoint[] corners) {
        this.corners = corners;
    }

    // the point lies inside when the four triangles it forms with the corners add up to the quad's area
    public boolean containsPoint(TextPoint point) {
        double firstArea = triangleArea(this.corners[0], point, this.corners[3]);
        double secondArea = triangleArea(this.corners[3], point, this.corners[2]);
        double thirdArea = triangleArea(this.corners[2], point, this.corners[1]);
        double fourthArea = triangleArea(point, this.corners[1], this.corners[0]);
        // For a 10 by 10 square and its centre point, each triangle is 25, the sum 100 equals the
        // area and none is zero, so the point is inside; a point on an edge makes one triangle
        // zero and is rejected.
        int totalArea = (int) (firstArea + secondArea + thirdArea + fourthArea);
        int referenceArea = (int) area;

        // Truncating to int can leave the sum one below the reference through rounding; only that
        // shortfall of 1 is accepted, since larger sums are rejected here.
        if (totalArea > referenceArea)
            return false;
        if (totalArea == referenceArea)
        {
            if (firstArea != 0.0D && secondArea != 0.0D && thirdArea != 0.0D && fourthArea != 0.0D)
                return true;
        }
        else if (Math.abs(totalArea - referenceArea) == 1)
            return true;
        return false;
    }

    public String toString() {
        return "Points:" + Arrays.toString(this.corners);
    }
}
