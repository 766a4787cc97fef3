/*
 * Text view that replaces its font with one of the RSU faces loaded from the app's assets and
 * tightens its line spacing. The constructors that receive XML attributes pick the face from the
 * requested text style (bold, italic or bold-italic) combined with the style of the current
 * typeface. The context-only constructor always uses the regular face. Both paths skip all of this
 * in the layout editor below Lollipop, and they apply a negative extra line spacing of 5dp,
 * converted to pixels by getPixelFromDp, only above KitKat.
 */
package com.syvovik.queqboard.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class TextViewCustomRSU extends AppCompatTextView {

    Context context;

    public TextViewCustomRSU(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTypeface(attrs);
    }

    public TextViewCustomRSU(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(attrs);
    }

    public TextViewCustomRSU(Context context) {
        super(context);
        this.context = context;
        setTypeface();
    }

    private void setTypeface() {
        if (isInEditMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        String fontPath = "fonts/RSU_Regular.ttf";
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));

        // Tighten line spacing by 5dp
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(getContext(), -5), 1);
        }
    }

    private void setTypeface(AttributeSet attrs) {
        if (isInEditMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        int attrTextStyle = Typeface.NORMAL;
        if (attrs != null) {
            // Only android:textStyle is requested, so its value sits at index 0 of the returned
            // array; recycle returns the array to the framework's pool after use.
            int[] textStyleAttr = new int[]{android.R.attr.textStyle};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, textStyleAttr);
            attrTextStyle = typedArray.getInt(0, Typeface.NORMAL);
            typedArray.recycle();
        }

        String fontPath = "fonts/RSU_Regular.ttf";
        Typeface typeface = getTypeface();
        // getTypeface is the face the superclass set while handling the attributes; when it is
        // null the regular face stays, even if the attribute asks for bold or italic.
        if (typeface != null) {
            // Bold-italic is tested first: BOLD_ITALIC is BOLD|ITALIC, so it would also match the
            // italic and bold tests below. Italic maps to the Light face; the family has no
            // bold-italic face, so bold-italic takes the Bold one.
            if ((typeface.getStyle() & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC
                    || (attrTextStyle & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC) {
                fontPath = "fonts/RSU_BOLD.ttf";
            } else if ((typeface.getStyle() & Typeface.ITALIC) == Typeface.ITALIC
                    || (attrTextStyle & Typeface.ITALIC) == Typeface.ITALIC) {
                fontPath = "fonts/RSU_Light.ttf";
            } else if ((typeface.getStyle() & Typeface.BOLD) == Typeface.BOLD
                    || (attrTextStyle & Typeface.BOLD) == Typeface.BOLD) {
                fontPath = "fonts/RSU_BOLD.ttf";
            }
        }
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));


        // Tighten line spacing by 5dp
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(getContext(), -5), 1);
        }
    }

    public float getPixelFromDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales dp by density relative to the 160 dpi baseline: at 480 dpi, -5 dp gives -5 * 3 =
        // -15 pixels.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
