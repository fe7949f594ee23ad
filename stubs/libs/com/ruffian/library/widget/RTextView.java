// Stand-in for com.ruffian.library.widget.RTextView: a TextView whose helper sets per-state text
// colours and the border colour shown while the view is checked (selected).
package com.ruffian.library.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RTextView extends AppCompatTextView {

    private Helper helper;

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Helper getHelper() {
        if (helper == null) {
            helper = new Helper();
        }
        return helper;
    }

    public class Helper {

        private Drawable normalBackground;

        private Helper() {
            normalBackground = getBackground();
        }

        public Helper setTextColor(int normal, int pressed, int unable, int checked, int selected) {
            RTextView.this.setTextColor(new ColorStateList(new int[][]{
                    {android.R.attr.state_pressed},
                    {-android.R.attr.state_enabled},
                    {android.R.attr.state_checked},
                    {android.R.attr.state_selected},
                    {}
            }, new int[]{pressed, unable, checked, selected, normal}));
            return this;
        }

        /** Draws a 1dp border of this colour while the view is checked (or selected, as a tapped tag is). */
        public Helper setBorderColorChecked(int color) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            // The width here is fixed at about 1dp, while the library takes it from its own
            // border-width settings.
            border.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), color);
            if (normalBackground instanceof GradientDrawable) {
                border.setCornerRadius(((GradientDrawable) normalBackground).getCornerRadius());
            }
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked}, border);
            states.addState(new int[]{android.R.attr.state_selected}, border);
            states.addState(new int[]{}, normalBackground != null ? normalBackground : new GradientDrawable());
            setBackground(states);
            return this;
        }
    }
}
