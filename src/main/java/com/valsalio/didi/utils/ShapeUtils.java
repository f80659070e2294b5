/*
 * Builds a closed Path for a rectangle whose four corners each have their own radius. Each radius
 * is limited to the range from zero to half the shorter side. When all four equal that limit on a
 * square, a circle is returned. Otherwise the outline is traced counterclockwise from the right
 * edge near the top, with a quadratic curve at each rounded corner and straight lines between.
 */
package com.valsalio.didi.utils;

import android.graphics.Path;

public class ShapeUtils {

    public static Path roundedRect(float left, float top, float right, float bottom, float leftTopRadius,
                                   float rightTopRadius, float rightBottomRadius, float leftBottomRadius) {

        Path path = new Path();
        if (leftTopRadius < 0) leftTopRadius = 0;
        if (rightTopRadius < 0) rightTopRadius = 0;
        if (rightBottomRadius < 0) rightBottomRadius = 0;
        if (leftBottomRadius < 0) leftBottomRadius = 0;
        float width = right - left;
        float height = bottom - top;
        // For a 100 x 60 rectangle maxRadius is 30, so a requested radius of 50 becomes 30 and two
        // corners on the same short side cannot overlap.
        float maxRadius = Math.min(width, height) / 2;
        if (leftTopRadius > maxRadius) leftTopRadius = maxRadius;
        if (rightTopRadius > maxRadius) rightTopRadius = maxRadius;
        if (rightBottomRadius > maxRadius) rightBottomRadius = maxRadius;
        if (leftBottomRadius > maxRadius) leftBottomRadius = maxRadius;
        // For an 80 x 80 square with every radius 40, the result is a clockwise circle of radius
        // 40 centred at (left + 40, top + 40).
        if (leftTopRadius == rightTopRadius && rightTopRadius == rightBottomRadius && rightBottomRadius == leftBottomRadius
                && leftTopRadius == maxRadius && width == height) {
            path.addCircle(left + maxRadius, top + maxRadius, maxRadius, Path.Direction.CW);
            return path;
        } else {
            // 从右上角开始逆时针绘制
            path.moveTo(right, top + rightTopRadius);

            if (rightTopRadius > 0) {
                // The control point is the corner itself, (right, top), and the curve ends at
                // (right - radius, top), which gives a quadratic approximation of a quarter arc.
                path.rQuadTo(0, -rightTopRadius, -rightTopRadius, -rightTopRadius);
            } else {
                // With a zero radius both moves have zero length, so the pen stays at the sharp
                // corner.
                path.rLineTo(0, -rightTopRadius);
                path.rLineTo(-rightTopRadius, 0);
            }


            // The top edge runs the width minus both top radii: 100 wide with radii 10 and 20
            // gives a line of 70.
            path.rLineTo(-(width - rightTopRadius - leftTopRadius), 0);
            if (leftTopRadius > 0) {
                path.rQuadTo(-leftTopRadius, 0, -leftTopRadius, leftTopRadius);
            } else {
                path.rLineTo(-leftTopRadius, 0);
                path.rLineTo(0, leftTopRadius);
            }

            path.rLineTo(0, height - leftTopRadius - leftBottomRadius);

            if (leftBottomRadius > 0) {
                path.rQuadTo(0, leftBottomRadius, leftBottomRadius, leftBottomRadius);
            } else {
                path.rLineTo(0, leftBottomRadius);
                path.rLineTo(leftBottomRadius, 0);
            }


            path.rLineTo(width - leftBottomRadius - rightBottomRadius, 0);

            if (rightBottomRadius > 0) {
                path.rQuadTo(rightBottomRadius, 0, rightBottomRadius, -rightBottomRadius);
            } else {
                path.rLineTo(rightBottomRadius, 0);
                path.rLineTo(0, -rightBottomRadius);
            }

            // This side runs back up to where the path started, so close() only joins two points
            // that already meet.
            path.rLineTo(0, -(height - rightBottomRadius - rightTopRadius));

            path.close();
        }
        return path;
    }
}
