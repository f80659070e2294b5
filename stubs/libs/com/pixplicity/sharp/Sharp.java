/*
 * Stand-in for Sharp (com.pixplicity.sharp): loadString(svg).into(imageView) parses an SVG
 * document and shows it in the ImageView as a PictureDrawable. What it draws is listed in
 * SvgRenderer; a document it cannot parse throws SvgParseException from into().
 */
package com.pixplicity.sharp;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

public class Sharp {

    private final String svg;

    private Sharp(String svg) {
        this.svg = svg;
    }

    public static Sharp loadString(String svg) {
        return new Sharp(svg);
    }

    /** Draws the SVG into the view, replacing its image. */
    public void into(ImageView imageView) {
        PictureDrawable drawable = new PictureDrawable(SvgRenderer.render(svg));
        // pictures are drawn in software
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(drawable);
    }

    /** Thrown when the SVG cannot be parsed. */
    public static class SvgParseException extends RuntimeException {
        public SvgParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
