/*
 * Row of round color buttons for choosing an event color, one for each Event.Color except GRAY and
 * YELLOW, in enum order. addColorButton keeps three structures in step: colorButtons and colors
 * are indexed by position, and colorPositions maps a color back to that position. selectedPosition
 * holds the selection. setSelectedColor dims every button to half opacity and shows only the
 * chosen one at full opacity with its icon. A tap first asks the optional listener and changes the
 * selection only if the listener allows it.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class EventColorPicker extends FrameLayout {

    private ArrayList<View> colorButtons;
    private ArrayList<Event.Color> colors;
    private HashMap<Event.Color, Integer> colorPositions;
    private int selectedPosition;
    private OnColorChangedListener colorChangedListener;
    private LinearLayout wrapper;

    public EventColorPicker(Context context) {
        super(context);
        init();
    }

    public EventColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        selectedPosition = -1; // No color selected
        colorPositions = new HashMap<>();
        colors = new ArrayList<>();
        colorButtons = new ArrayList<>();

        // Inflated without a parent and added to the frame at the end of init, after every button
        // has been appended to it.
        wrapper = (LinearLayout)inflate(getContext(), R.layout.view_event_color_picker, null);

        for (Event.Color color : Event.Color.values()) {
            if (color == Event.Color.GRAY || color == Event.Color.YELLOW) continue; // Gray and yellow are not available for event color
            addColorButton(color);
        }

        // WHITE always gets a button because only GRAY and YELLOW are skipped, so the picker
        // starts with WHITE selected.
        setSelectedColor(Event.Color.WHITE);

        addView(wrapper);

    }

    private void addColorButton(Event.Color color) {

        // Determine button position (from +0 upwards)
        int elementPosition = colorButtons.size();

        // Each button is inflated on its own with no parent, then appended to wrapper at the end
        // of this method.
        View colorButton = inflate(getContext(), R.layout.view_event_color_picker_btn, null);

        // Fill the button background with selected color
        int mainColor = color == Event.Color.WHITE ? Color.WHITE : Utils.getColor(color.getDarkColorResource());
        // The buttonBg background must be a GradientDrawable, or this cast fails. It is mutated so
        // each button keeps its own color instead of sharing the resource's state.
        GradientDrawable backgroundDrawable = (GradientDrawable)colorButton.findViewById(R.id.buttonBg).getBackground().mutate();
        backgroundDrawable.setColor(mainColor);

        // Attach click listener
        colorButton.findViewById(R.id.button).setOnClickListener(new ColorClickListener(elementPosition));

        // Change the button symbol
        ImageView buttonIcon = colorButton.findViewById(R.id.buttonIcon);
        // Only WHITE gets the dark done icon; every other color keeps the icon the button layout
        // defines.
        if (color == Event.Color.WHITE) {
            buttonIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.svg_done_dark));
        }

        // All three collections gain their entry for elementPosition together. For example, the
        // fourth button added sits at index 3 in colorButtons and colors, and colorPositions maps
        // its color to 3.
        colorButtons.add(colorButton);
        colorPositions.put(color, elementPosition);
        colors.add(color);

        wrapper.addView(colorButton);

    }

    /**
     * Returns null when selectedPosition is -1 or otherwise out of range, because the index
     * exception from colors.get is caught and ignored.
     */
    public Event.Color getSelectedColor() {

        Event.Color ret = null;
        try {
            ret = colors.get(selectedPosition);
        } catch(Exception ignored) {} // Index out of range

        return ret;
    }

    public int getSelectedColorPosition() {
        return selectedPosition;
    }

    public void setOnColorChangedListener(OnColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    /**
     * Any int is stored as given. An out-of-range value such as -1 leaves every button dimmed with
     * its icon hidden, which means nothing is selected. The listener is not called here, only on
     * taps.
     */
    public void setSelectedColor(int position) {

        selectedPosition = position;

        // Make all color buttons transparent and hide their icons
        for (View button : colorButtons) {
            button.findViewById(R.id.buttonIcon).setVisibility(View.GONE);
            button.setAlpha(0.5f);
        }

        if (position >= 0 && position < colors.size()) {
            colorButtons.get(position).setAlpha(1f);
            colorButtons.get(position).findViewById(R.id.buttonIcon).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null color, or a color with no button such as GRAY or YELLOW, maps to -1 and clears the
     * selection.
     */
    public void setSelectedColor(Event.Color color) {

        Integer position = (color != null ? colorPositions.get(color) : null);

        if (position == null) position = -1;
        setSelectedColor(position);

    }

    // Increase visibility of the selected color and hide other colors
    // by listening to their click events
    private class ColorClickListener implements OnClickListener {
        private int position;

        public ColorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Check if this color is selectable
            boolean canChangeSelectedColor = true;
            // The listener can veto the change: returning false keeps the previous selection. With
            // no listener set, every tap selects its color.
            if (colorChangedListener != null) {
                canChangeSelectedColor = colorChangedListener.onColorChanged(position, colors.get(position));
            }

            if (canChangeSelectedColor) {
                setSelectedColor(position);
            }
        }
    }

    /**
     * Returning true lets the tapped color become selected, and false cancels the change. position
     * is the button's index in the row.
     */
    public static abstract class OnColorChangedListener {
        public abstract boolean onColorChanged(int position, Event.Color color);
    }


}
