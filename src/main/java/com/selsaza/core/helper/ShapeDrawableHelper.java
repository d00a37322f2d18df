/*
 * Turns shape attributes from a view's XML into a background. initShapeDrawable checks which
 * attributes are set and builds the normal look through createShape. When any second-state
 * attribute is present, it also builds a second drawable, or takes lib_background2, and wraps both
 * in a StateListDrawable. initImageDrawable does the same for an ImageView's source using
 * lib_src2. getStateAttr maps lib_status to the state that shows the second drawable.
 */
package com.selsaza.core.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selsaza.core.R;

/**
 * Builds view backgrounds from the lib_* shape attributes (radius, solid, stroke, gradient). The
 * "2" variants (lib_solidColor2, lib_strokeColor2, lib_gradient*Color2, lib_background2) are shown
 * while the view is in the state of lib_status (selected, pressed (default), enabled, checked).
 */
public class ShapeDrawableHelper {

    /**
     * The shape attributes; the _RelativeLayout array holds exactly these (plus lib_aspectRatio).
     */
    private static final int[] SHAPE = R.styleable._RelativeLayout;

    /**
     * Indexed by the lib_status value; index 1, the default, is state_pressed.
     */
    private static final int[] STATES = {android.R.attr.state_selected, android.R.attr.state_pressed,
            android.R.attr.state_enabled, android.R.attr.state_checked};

    /**
     * Indexed by lib_orientation; 0, the default, is LEFT_RIGHT.
     */
    private static final GradientDrawable.Orientation[] ORIENTATIONS = {
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.RIGHT_LEFT,
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.BR_TL};

    /**
     * The state attribute for a lib_status enum value.
     */
    public static int getStateAttr(int status) {
        // Out-of-range values fall back to index 1, so both 7 and -1 give state_pressed.
        return STATES[status >= 0 && status < STATES.length ? status : 1];
    }

    public static void initShapeDrawable(View view, Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, SHAPE);
        boolean hasShape = false, hasState = false;
        // getIndexCount walks only the attributes that have values, so the flags reflect what was
        // set, not the defaults.
        for (int i = 0; i < a.getIndexCount(); i++) {
            int index = a.getIndex(i);
            // lib_aspectRatio shares the array but is not a shape attribute.
            if (index == R.styleable._RelativeLayout_lib_aspectRatio) continue;
            // Any "2" attribute calls for a state list, while lib_status on its own calls for
            // nothing.
            if (index == R.styleable._RelativeLayout_lib_background2 || index == R.styleable._RelativeLayout_lib_solidColor2
                    || index == R.styleable._RelativeLayout_lib_strokeColor2 || index == R.styleable._RelativeLayout_lib_gradientStartColor2
                    || index == R.styleable._RelativeLayout_lib_gradientCenterColor2 || index == R.styleable._RelativeLayout_lib_gradientEndColor2)
                hasState = true;
            else if (index != R.styleable._RelativeLayout_lib_status)
                hasShape = true;
        }
        if (hasShape || hasState) {
            // With only "2" attributes set, the view's existing background stays as the normal
            // look.
            Drawable normal = hasShape ? createShape(a, false) : view.getBackground();
            Drawable background = normal;
            if (hasState) {
                Drawable pressed = a.hasValue(R.styleable._RelativeLayout_lib_background2)
                        ? a.getDrawable(R.styleable._RelativeLayout_lib_background2) : createShape(a, true);
                StateListDrawable sld = new StateListDrawable();
                sld.addState(new int[]{getStateAttr(a.getInt(R.styleable._RelativeLayout_lib_status, 1))}, pressed);
                // The empty state set matches any state, so it must be added after the specific
                // one. A null normal look leaves other states with no drawable.
                if (normal != null) sld.addState(new int[]{}, normal);
                background = sld;
            }
            view.setBackground(background);
        }
        // Reached on every path once attrs is non-null, so the array is always recycled.
        a.recycle();
    }

    private static GradientDrawable createShape(TypedArray a, boolean second) {
        GradientDrawable gd = new GradientDrawable();
        float radius = a.getDimension(R.styleable._RelativeLayout_lib_radius, 0);
        float tl = a.getDimension(R.styleable._RelativeLayout_lib_topLeftRadius, radius);
        float tr = a.getDimension(R.styleable._RelativeLayout_lib_topRightRadius, radius);
        float br = a.getDimension(R.styleable._RelativeLayout_lib_bottomRightRadius, radius);
        float bl = a.getDimension(R.styleable._RelativeLayout_lib_bottomLeftRadius, radius);
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left. A per-corner value overrides lib_radius; for example, radius 8 with
        // topLeftRadius 0 rounds every corner except the top-left.
        gd.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});

        int start = getColor(a, R.styleable._RelativeLayout_lib_gradientStartColor, R.styleable._RelativeLayout_lib_gradientStartColor2, second);
        int end = getColor(a, R.styleable._RelativeLayout_lib_gradientEndColor, R.styleable._RelativeLayout_lib_gradientEndColor2, second);
        // A color of 0 counts as unset. If both start and end are 0, the shape uses the solid
        // color instead of a gradient.
        if (start != 0 || end != 0) {
            int center = getColor(a, R.styleable._RelativeLayout_lib_gradientCenterColor, R.styleable._RelativeLayout_lib_gradientCenterColor2, second);
            gd.setOrientation(ORIENTATIONS[a.getInt(R.styleable._RelativeLayout_lib_orientation, 0)]);
            // The center color is added only when non-zero, giving three stops instead of two.
            gd.setColors(center != 0 ? new int[]{start, center, end} : new int[]{start, end});
        } else {
            gd.setColor(getColor(a, R.styleable._RelativeLayout_lib_solidColor, R.styleable._RelativeLayout_lib_solidColor2, second));
        }

        int strokeWidth = a.getDimensionPixelSize(R.styleable._RelativeLayout_lib_strokeWidth, 0);
        // No stroke is drawn unless the width is above 0; a dash width and gap of 0 draw a solid
        // line.
        if (strokeWidth > 0) {
            gd.setStroke(strokeWidth,
                    getColor(a, R.styleable._RelativeLayout_lib_strokeColor, R.styleable._RelativeLayout_lib_strokeColor2, second),
                    a.getDimension(R.styleable._RelativeLayout_lib_strokeDashWidth, 0),
                    a.getDimension(R.styleable._RelativeLayout_lib_strokeDashGap, 0));
        }
        return gd;
    }

    /**
     * The "2" color in the state shape when given, otherwise the normal color (0 if neither).
     */
    private static int getColor(TypedArray a, int index, int index2, boolean second) {
        int color = a.getColor(index, 0);
        return second ? a.getColor(index2, color) : color;
    }

    public static void initImageDrawable(ImageView view, Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable._ImageView);
        Drawable src2 = a.getDrawable(R.styleable._ImageView_lib_src2);
        // Without lib_src2 the image is left untouched.
        if (src2 != null) {
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{getStateAttr(a.getInt(R.styleable._ImageView_lib_status, 1))}, src2);
            // The drawable already set becomes the fallback for every other state; if there is
            // none, other states show nothing.
            if (view.getDrawable() != null) sld.addState(new int[]{}, view.getDrawable());
            view.setImageDrawable(sld);
        }
        a.recycle();
    }
}
