/*
 * Stand-in for Sharp (com.pixplicity.sharp): the SVG renderer behind Sharp.into. It records an
 * SVG document into a Picture: the svg viewport (width, height, viewBox, centred to fit), g,
 * path, rect (with rounded corners), circle, ellipse, line, polyline, polygon and use; fill and
 * stroke with their opacities, width, caps, joins and fill-rule; opacity; transform; style=""
 * declarations and <style> rules for classes and element names; colours by hex, rgb()/rgba()
 * and common names; linear and radial gradients (stops, units, gradientTransform, spread, and
 * stops inherited through xlink:href). Text, images, clip paths, masks and filters are not drawn.
 */
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SvgRenderer {

    private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();

    static {
        String[] names = {
                "black", "#000000", "white", "#ffffff", "red", "#ff0000", "green", "#008000", "blue", "#0000ff",
                "yellow", "#ffff00", "cyan", "#00ffff", "aqua", "#00ffff", "magenta", "#ff00ff", "fuchsia", "#ff00ff",
                "gray", "#808080", "grey", "#808080", "silver", "#c0c0c0", "maroon", "#800000", "olive", "#808000",
                "lime", "#00ff00", "teal", "#008080", "navy", "#000080", "purple", "#800080", "orange", "#ffa500",
                "gold", "#ffd700", "pink", "#ffc0cb", "brown", "#a52a2a", "darkgray", "#a9a9a9",
                "darkgrey", "#a9a9a9", "lightgray", "#d3d3d3", "lightgrey", "#d3d3d3", "transparent", "#00000000"
        };
        for (int i = 0; i < names.length; i += 2) {
            NAMED_COLORS.put(names[i], Color.parseColor(names[i + 1]));
        }
    }

    /** One element of the document. */
    private static final class Node {
        final String name;
        final Map<String, String> attrs = new HashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Node(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }
    }

    /** The inherited paint properties in force at one element. */
    private static final class Style implements Cloneable {
        String fill = "#000000";
        String stroke = "none";
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        float strokeWidth = 1f;
        String fillRule = "nonzero";
        String lineCap = "butt";
        String lineJoin = "miter";
        float miterLimit = 4f;
        boolean visible = true;

        Style copy() {
            try {
                return (Style) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Map<String, Node> byId = new HashMap<>();
    /** CSS rules from <style>: ".class" or "element" to declarations. */
    private final Map<String, Map<String, String>> rules = new HashMap<>();
    private float viewportWidth;
    private float viewportHeight;
    /** How many use elements are being drawn inside one another. */
    private int useDepth;

    private SvgRenderer() {
    }

    static Picture render(String svg) {
        Node root;
        try {
            root = parse(svg);
        } catch (Exception e) {
            throw new Sharp.SvgParseException("cannot parse SVG", e);
        }
        if (root == null || !"svg".equals(root.name)) {
            throw new Sharp.SvgParseException("no svg element", null);
        }
        return new SvgRenderer().draw(root);
    }

    // ---- parsing ----

    private static Node parse(String svg) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(svg));
        List<Node> stack = new ArrayList<>();
        Node root = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Node node = new Node(localName(parser.getName()));
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    node.attrs.put(localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
                }
                if (stack.isEmpty()) {
                    if (root == null) {
                        root = node;
                    }
                } else {
                    stack.get(stack.size() - 1).children.add(node);
                }
                stack.add(node);
            } else if (event == XmlPullParser.END_TAG) {
                stack.remove(stack.size() - 1);
            } else if ((event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) && !stack.isEmpty()) {
                stack.get(stack.size() - 1).text.append(parser.getText());
            }
        }
        return root;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 && !name.startsWith("xml") ? name.substring(colon + 1) : name;
    }

    private void index(Node node) {
        String id = node.attr("id");
        if (id != null) {
            byId.put(id, node);
        }
        if ("style".equals(node.name)) {
            readRules(node.text.toString());
        }
        for (Node child : node.children) {
            index(child);
        }
    }

    private void readRules(String css) {
        css = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int at = 0;
        while (true) {
            int open = css.indexOf('{', at);
            int close = open < 0 ? -1 : css.indexOf('}', open);
            if (open < 0 || close < 0) {
                break;
            }
            Map<String, String> declarations = declarations(css.substring(open + 1, close));
            for (String selector : css.substring(at, open).split(",")) {
                selector = selector.trim();
                if (selector.length() == 0) {
                    continue;
                }
                Map<String, String> existing = rules.get(selector);
                if (existing == null) {
                    rules.put(selector, new LinkedHashMap<>(declarations));
                } else {
                    existing.putAll(declarations);
                }
            }
            at = close + 1;
        }
    }

    private static Map<String, String> declarations(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : text.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                map.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
            }
        }
        return map;
    }

    /** A property of this element: style="" first, then class and element rules, then the attribute. */
    private String property(Node node, String key) {
        String style = node.attr("style");
        if (style != null) {
            String value = declarations(style).get(key);
            if (value != null) {
                return value;
            }
        }
        String classes = node.attr("class");
        if (classes != null) {
            String found = null;
            for (String c : classes.trim().split("\\s+")) {
                Map<String, String> rule = rules.get("." + c);
                if (rule != null && rule.containsKey(key)) {
                    found = rule.get(key);
                }
            }
            // When several classes set the same property, this stub takes the value from the class
            // written last in the class attribute. CSS instead lets the rule that comes later in
            // the stylesheet win.
            if (found != null) {
                return found;
            }
        }
        Map<String, String> rule = rules.get(node.name);
        if (rule != null && rule.containsKey(key)) {
            return rule.get(key);
        }
        return node.attr(key);
    }

    // ---- drawing ----

    private Picture draw(Node root) {
        index(root);
        float[] viewBox = numbers(root.attr("viewBox"));
        boolean hasViewBox = viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0;
        float width = length(root.attr("width"), hasViewBox ? viewBox[2] : 100f, hasViewBox ? viewBox[2] : 100f);
        float height = length(root.attr("height"), hasViewBox ? viewBox[3] : 100f, hasViewBox ? viewBox[3] : 100f);
        if (width <= 0) {
            width = hasViewBox ? viewBox[2] : 100f;
        }
        if (height <= 0) {
            height = hasViewBox ? viewBox[3] : 100f;
        }
        viewportWidth = hasViewBox ? viewBox[2] : width;
        viewportHeight = hasViewBox ? viewBox[3] : height;
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(Math.round(width), Math.round(height));
        if (hasViewBox) {
            // The viewBox is always scaled uniformly and centred in this stub, because any
            // preserveAspectRatio attribute is ignored. In SVG that attribute can pick another
            // alignment, choose slice, or turn uniform scaling off.
            float scale = Math.min(width / viewBox[2], height / viewBox[3]);
            canvas.translate((width - viewBox[2] * scale) / 2f, (height - viewBox[3] * scale) / 2f);
            canvas.scale(scale, scale);
            canvas.translate(-viewBox[0], -viewBox[1]);
        }
        drawChildren(canvas, root, applyStyle(root, new Style()));
        picture.endRecording();
        return picture;
    }

    private void drawChildren(Canvas canvas, Node parent, Style style) {
        for (Node child : parent.children) {
            drawNode(canvas, child, style);
        }
    }

    private Style applyStyle(Node node, Style inherited) {
        Style style = inherited.copy();
        String value;
        if ((value = property(node, "fill")) != null) {
            style.fill = value.trim();
        }
        if ((value = property(node, "stroke")) != null) {
            style.stroke = value.trim();
        }
        if ((value = property(node, "fill-opacity")) != null) {
            style.fillOpacity = fraction(value, 1f);
        }
        if ((value = property(node, "stroke-opacity")) != null) {
            style.strokeOpacity = fraction(value, 1f);
        }
        if ((value = property(node, "stroke-width")) != null) {
            style.strokeWidth = length(value, viewportWidth, 1f);
        }
        if ((value = property(node, "fill-rule")) != null) {
            style.fillRule = value.trim();
        }
        if ((value = property(node, "stroke-linecap")) != null) {
            style.lineCap = value.trim();
        }
        if ((value = property(node, "stroke-linejoin")) != null) {
            style.lineJoin = value.trim();
        }
        if ((value = property(node, "stroke-miterlimit")) != null) {
            style.miterLimit = number(value, 4f);
        }
        if ((value = property(node, "visibility")) != null) {
            style.visible = !"hidden".equals(value.trim()) && !"collapse".equals(value.trim());
        }
        return style;
    }

    private void drawNode(Canvas canvas, Node node, Style inherited) {
        String display = property(node, "display");
        if (display != null && "none".equals(display.trim())) {
            return;
        }
        switch (node.name) {
            case "g":
            case "a":
            case "svg":
            case "path":
            case "rect":
            case "circle":
            case "ellipse":
            case "line":
            case "polyline":
            case "polygon":
            case "use":
                break;
            default:
                // defs, style, gradients, symbols, text and the rest draw nothing here
                return;
        }
        Style style = applyStyle(node, inherited);
        float opacity = fraction(property(node, "opacity"), 1f);
        int saved = canvas.save();
        Matrix transform = transform(node.attr("transform"));
        if (transform != null) {
            canvas.concat(transform);
        }
        if (opacity < 1f) {
            canvas.saveLayerAlpha(null, Math.round(opacity * 255));
        }
        switch (node.name) {
            case "g":
            case "a":
            case "svg":
                drawChildren(canvas, node, style);
                break;
            case "use": {
                String href = node.attr("href");
                Node target = href != null && href.startsWith("#") ? byId.get(href.substring(1)) : null;
                if (target != null && target != node && useDepth < 8) {
                    useDepth++;
                    canvas.translate(length(node.attr("x"), viewportWidth, 0f), length(node.attr("y"), viewportHeight, 0f));
                    if ("symbol".equals(target.name)) {
                        // A symbol's own viewBox, and the width and height on the use element, are
                        // ignored in this stub, so the symbol's content is drawn unscaled at the
                        // use position. In SVG, the viewBox maps the symbol onto that width and
                        // height.
                        drawChildren(canvas, target, applyStyle(target, style));
                    } else {
                        drawNode(canvas, target, style);
                    }
                    useDepth--;
                }
                break;
            }
            default: {
                Path path = shape(node);
                if (path != null && style.visible) {
                    paintPath(canvas, path, style, node.name.equals("line"));
                }
                break;
            }
        }
        canvas.restoreToCount(saved);
    }

    private Path shape(Node node) {
        Path path = new Path();
        switch (node.name) {
            case "path": {
                String d = node.attr("d");
                if (d == null || d.trim().length() == 0) {
                    return null;
                }
                return PathParser.createPathFromPathData(d);
            }
            case "rect": {
                float x = length(node.attr("x"), viewportWidth, 0f);
                float y = length(node.attr("y"), viewportHeight, 0f);
                float w = length(node.attr("width"), viewportWidth, 0f);
                float h = length(node.attr("height"), viewportHeight, 0f);
                if (w <= 0 || h <= 0) {
                    return null;
                }
                String rxText = node.attr("rx");
                String ryText = node.attr("ry");
                float rx = length(rxText != null ? rxText : ryText, viewportWidth, 0f);
                float ry = length(ryText != null ? ryText : rxText, viewportHeight, 0f);
                RectF rect = new RectF(x, y, x + w, y + h);
                if (rx > 0 || ry > 0) {
                    path.addRoundRect(rect, Math.min(rx, w / 2), Math.min(ry, h / 2), Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
                return path;
            }
            case "circle": {
                float r = length(node.attr("r"), viewportWidth, 0f);
                if (r <= 0) {
                    return null;
                }
                path.addCircle(length(node.attr("cx"), viewportWidth, 0f), length(node.attr("cy"), viewportHeight, 0f),
                        r, Path.Direction.CW);
                return path;
            }
            case "ellipse": {
                float cx = length(node.attr("cx"), viewportWidth, 0f);
                float cy = length(node.attr("cy"), viewportHeight, 0f);
                float rx = length(node.attr("rx"), viewportWidth, 0f);
                float ry = length(node.attr("ry"), viewportHeight, 0f);
                if (rx <= 0 || ry <= 0) {
                    return null;
                }
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line":
                path.moveTo(length(node.attr("x1"), viewportWidth, 0f), length(node.attr("y1"), viewportHeight, 0f));
                path.lineTo(length(node.attr("x2"), viewportWidth, 0f), length(node.attr("y2"), viewportHeight, 0f));
                return path;
            case "polyline":
            case "polygon": {
                float[] points = numbers(node.attr("points"));
                if (points.length < 4) {
                    return null;
                }
                path.moveTo(points[0], points[1]);
                for (int i = 2; i + 1 < points.length; i += 2) {
                    path.lineTo(points[i], points[i + 1]);
                }
                if (node.name.equals("polygon")) {
                    path.close();
                }
                return path;
            }
            default:
                return null;
        }
    }

    private void paintPath(Canvas canvas, Path path, Style style, boolean open) {
        path.setFillType("evenodd".equals(style.fillRule) ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        if (!open) {
            Paint fill = paint(style.fill, style.fillOpacity, bounds);
            if (fill != null) {
                fill.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, fill);
            }
        }
        if (style.strokeWidth > 0) {
            Paint stroke = paint(style.stroke, style.strokeOpacity, bounds);
            if (stroke != null) {
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setStrokeWidth(style.strokeWidth);
                stroke.setStrokeMiter(style.miterLimit);
                stroke.setStrokeCap("round".equals(style.lineCap) ? Paint.Cap.ROUND
                        : "square".equals(style.lineCap) ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
                stroke.setStrokeJoin("round".equals(style.lineJoin) ? Paint.Join.ROUND
                        : "bevel".equals(style.lineJoin) ? Paint.Join.BEVEL : Paint.Join.MITER);
                canvas.drawPath(path, stroke);
            }
        }
    }

    /** A paint for a fill or stroke value, or null when it paints nothing. */
    private Paint paint(String value, float opacity, RectF bounds) {
        if (value == null || value.length() == 0 || "none".equals(value)) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (value.startsWith("url(")) {
            int end = value.indexOf(')');
            String ref = value.substring(4, end < 0 ? value.length() : end).trim().replace("'", "").replace("\"", "");
            Node gradient = ref.startsWith("#") ? byId.get(ref.substring(1)) : null;
            if (gradient == null) {
                // a missing paint server falls back to the colour after it, else nothing
                String fallback = end >= 0 ? value.substring(end + 1).trim() : "";
                return fallback.length() > 0 ? paint(fallback, opacity, bounds) : null;
            }
            if (!applyGradient(paint, gradient, bounds, opacity)) {
                return null;
            }
            return paint;
        }
        Integer color = color(value);
        if (color == null) {
            return null;
        }
        paint.setColor(withAlpha(color, opacity));
        return paint;
    }

    private boolean applyGradient(Paint paint, Node gradient, RectF bounds, float opacity) {
        List<Node> stops = stops(gradient, 0);
        if (stops.isEmpty()) {
            return false;
        }
        int[] colors = new int[Math.max(stops.size(), 2)];
        float[] positions = new float[colors.length];
        float last = 0f;
        for (int i = 0; i < stops.size(); i++) {
            Node stop = stops.get(i);
            String offset = stop.attr("offset");
            float position = offset == null ? 0f : offset.trim().endsWith("%")
                    ? number(offset.trim().replace("%", ""), 0f) / 100f : number(offset, 0f);
            position = Math.max(last, Math.min(1f, Math.max(0f, position)));
            last = position;
            String stopColor = property(stop, "stop-color");
            Integer color = stopColor == null ? Integer.valueOf(Color.BLACK) : color(stopColor.trim());
            float stopOpacity = fraction(property(stop, "stop-opacity"), 1f);
            colors[i] = withAlpha(color == null ? Color.BLACK : color, stopOpacity * opacity);
            positions[i] = position;
        }
        if (stops.size() == 1) {
            paint.setColor(colors[0]);
            return true;
        }
        boolean userSpace = "userSpaceOnUse".equals(inherited(gradient, "gradientUnits"));
        String spread = inherited(gradient, "spreadMethod");
        Shader.TileMode mode = "reflect".equals(spread) ? Shader.TileMode.MIRROR
                : "repeat".equals(spread) ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
        float refW = userSpace ? viewportWidth : 1f;
        float refH = userSpace ? viewportHeight : 1f;
        Shader shader;
        if ("radialGradient".equals(gradient.name)) {
            float cx = gradientLength(gradient, "cx", refW, userSpace, 0.5f);
            float cy = gradientLength(gradient, "cy", refH, userSpace, 0.5f);
            float r = gradientLength(gradient, "r", refW, userSpace, 0.5f);
            if (r <= 0) {
                return false;
            }
            shader = new RadialGradient(cx, cy, r, colors, positions, mode);
        } else {
            float x1 = gradientLength(gradient, "x1", refW, userSpace, 0f);
            float y1 = gradientLength(gradient, "y1", refH, userSpace, 0f);
            float x2 = gradientLength(gradient, "x2", refW, userSpace, 1f);
            float y2 = gradientLength(gradient, "y2", refH, userSpace, 0f);
            shader = new LinearGradient(x1, y1, x2, y2, colors, positions, mode);
        }
        Matrix matrix = new Matrix();
        if (!userSpace) {
            matrix.setScale(bounds.width(), bounds.height());
            matrix.postTranslate(bounds.left, bounds.top);
        }
        Matrix gradientTransform = transform(inherited(gradient, "gradientTransform"));
        if (gradientTransform != null) {
            matrix.preConcat(gradientTransform);
        }
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        return true;
    }

    /** The stops of a gradient, or of the gradient it refers to when it has none. */
    private List<Node> stops(Node gradient, int depth) {
        List<Node> stops = new ArrayList<>();
        for (Node child : gradient.children) {
            if ("stop".equals(child.name)) {
                stops.add(child);
            }
        }
        if (stops.isEmpty() && depth < 8) {
            Node referred = referred(gradient);
            if (referred != null) {
                return stops(referred, depth + 1);
            }
        }
        return stops;
    }

    private Node referred(Node gradient) {
        String href = gradient.attr("href");
        return href != null && href.startsWith("#") ? byId.get(href.substring(1)) : null;
    }

    /** An attribute of a gradient, or of the gradients it refers to. */
    private String inherited(Node gradient, String key) {
        Node node = gradient;
        for (int depth = 0; node != null && depth < 8; depth++) {
            String value = node.attr(key);
            if (value != null) {
                return value.trim();
            }
            node = referred(node);
        }
        return null;
    }

    private float gradientLength(Node gradient, String key, float reference, boolean userSpace, float fallback) {
        String value = inherited(gradient, key);
        if (value == null) {
            return userSpace ? fallback * reference : fallback;
        }
        if (value.endsWith("%")) {
            return number(value.substring(0, value.length() - 1), fallback * 100f) / 100f * reference;
        }
        return number(value, fallback);
    }

    // ---- values ----

    private static int withAlpha(int color, float opacity) {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return (color & 0x00ffffff) | (alpha << 24);
    }

    private static Integer color(String value) {
        String v = value.trim().toLowerCase(Locale.US);
        try {
            if (v.startsWith("#")) {
                String hex = v.substring(1);
                if (hex.length() == 3 || hex.length() == 4) {
                    StringBuilder full = new StringBuilder();
                    for (char c : hex.toCharArray()) {
                        full.append(c).append(c);
                    }
                    hex = full.toString();
                }
                if (hex.length() == 6) {
                    return 0xff000000 | Integer.parseInt(hex, 16);
                }
                if (hex.length() == 8) {
                    // #rrggbbaa
                    long rgba = Long.parseLong(hex, 16);
                    return (int) (((rgba & 0xff) << 24) | (rgba >>> 8));
                }
                return null;
            }
            if (v.startsWith("rgb")) {
                int open = v.indexOf('(');
                int close = v.indexOf(')');
                String[] parts = v.substring(open + 1, close < 0 ? v.length() : close).split("[,\\s/]+");
                int[] rgb = new int[3];
                for (int i = 0; i < 3; i++) {
                    String p = parts[i].trim();
                    rgb[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f)
                            : Math.round(Float.parseFloat(p));
                    rgb[i] = Math.max(0, Math.min(255, rgb[i]));
                }
                float alpha = parts.length > 3 ? fraction(parts[3], 1f) : 1f;
                return Color.argb(Math.round(alpha * 255), rgb[0], rgb[1], rgb[2]);
            }
            if ("currentcolor".equals(v)) {
                // In this stub, currentColor always gives black. In SVG it takes the element's
                // inherited color property.
                return Color.BLACK;
            }
            return NAMED_COLORS.get(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** An opacity: a number or a percentage, limited to 0..1. */
    private static float fraction(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        float f = v.endsWith("%") ? number(v.substring(0, v.length() - 1), fallback * 100f) / 100f : number(v, fallback);
        return Math.max(0f, Math.min(1f, f));
    }

    /** A length in user units: a number with an optional unit, or a percentage of reference. */
    private static float length(String value, float reference, float fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        if (v.endsWith("%")) {
            return number(v.substring(0, v.length() - 1), fallback) / 100f * reference;
        }
        float scale = 1f;
        if (v.endsWith("pt")) {
            scale = 4f / 3f;
        } else if (v.endsWith("pc")) {
            scale = 16f;
        } else if (v.endsWith("mm")) {
            scale = 96f / 25.4f;
        } else if (v.endsWith("cm")) {
            scale = 96f / 2.54f;
        } else if (v.endsWith("in")) {
            scale = 96f;
        } else if (v.endsWith("em")) {
            scale = 16f;
        }
        v = v.replaceAll("[a-z]+$", "");
        return number(v, fallback / scale) * scale;
    }

    private static float[] numbers(String value) {
        if (value == null) {
            return new float[0];
        }
        List<Float> list = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?").matcher(value);
        while (m.find()) {
            list.add(Float.parseFloat(m.group()));
        }
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /** The matrix of a transform list, or null when there is none. */
    private static Matrix transform(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)").matcher(value);
        while (m.find()) {
            float[] n = numbers(m.group(2));
            Matrix step = new Matrix();
            switch (m.group(1)) {
                case "matrix":
                    if (n.length == 6) {
                        step.setValues(new float[]{n[0], n[2], n[4], n[1], n[3], n[5], 0f, 0f, 1f});
                    }
                    break;
                case "translate":
                    if (n.length >= 1) {
                        step.setTranslate(n[0], n.length > 1 ? n[1] : 0f);
                    }
                    break;
                case "scale":
                    if (n.length >= 1) {
                        step.setScale(n[0], n.length > 1 ? n[1] : n[0]);
                    }
                    break;
                case "rotate":
                    if (n.length >= 3) {
                        step.setRotate(n[0], n[1], n[2]);
                    } else if (n.length >= 1) {
                        step.setRotate(n[0]);
                    }
                    break;
                case "skewX":
                    if (n.length >= 1) {
                        step.setSkew((float) Math.tan(Math.toRadians(n[0])), 0f);
                    }
                    break;
                case "skewY":
                    if (n.length >= 1) {
                        step.setSkew(0f, (float) Math.tan(Math.toRadians(n[0])));
                    }
                    break;
                default:
                    break;
            }
            matrix.preConcat(step);
        }
        return matrix;
    }
}
