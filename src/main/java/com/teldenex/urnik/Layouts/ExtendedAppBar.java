/*
 * App bar with a back button, an options button, big and small titles and an optional tab strip,
 * inflated from a layout and added as the frame's child. Callers show or hide parts through the
 * setters, and attach click handling or tabs through the getters. Tabs start hidden, and the tab
 * strip and a bottom padding view are always switched opposite each other, so one of them is shown
 * at a time.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldenex.urnik.R;

public class ExtendedAppBar extends FrameLayout {

    private View rootView;
    private ImageButton optionsButton;
    private ImageButton backButton;
    private TextView titleBig;
    private TextView titleSmall;
    private TabLayout tabLayout;
    private View paddingBottom;

    public ExtendedAppBar(@NonNull Context context) {
        super(context);
        init();
    }

    public ExtendedAppBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendedAppBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        // Inflated with a null parent, so the layout root's own layout_ attributes are dropped and
        // addView gives it FrameLayout's default params.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.appbar_extended, null);
        tabLayout = rootView.findViewById(R.id.tabs);
        paddingBottom = rootView.findViewById(R.id.paddingBottom);
        optionsButton = rootView.findViewById(R.id.btnOptions);
        backButton = rootView.findViewById(R.id.btnBack);
        titleBig = rootView.findViewById(R.id.titleBig);
        titleSmall = rootView.findViewById(R.id.titleSmall);

        // Starting with tabs hidden also makes the bottom padding view visible.
        setTabsVisible(false);

        addView(rootView);

    }

    /**
     * The padding view takes the tab strip's place: it is visible while the tabs are hidden and
     * gone while they show.
     */
    public void setTabsVisible(boolean visible){
        if (visible) {
            tabLayout.setVisibility(View.VISIBLE);
            paddingBottom.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.GONE);
            paddingBottom.setVisibility(View.VISIBLE);
        }
    }

    public void setBackButtonVisible(boolean backButtonVisible) {
        backButton.setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
    }

    public void setOptionsButtonVisible(boolean optionsButtonVisible) {
        optionsButton.setVisibility(optionsButtonVisible ? View.VISIBLE : View.GONE);
    }

    public ImageButton getBackBtn(){
        return backButton;
    }

    public ImageButton getOptionsBtn(){
        return optionsButton;
    }

    public TabLayout getTabLayout(){
        return tabLayout;
    }

    /**
     * null hides the big title completely, while an empty string keeps it visible with no text.
     */
    public void setTitleBig(String text){

        if (text != null) {
            titleBig.setText(text);
            titleBig.setVisibility(View.VISIBLE);
        } else {
            titleBig.setVisibility(View.GONE);
        }

    }

    /**
     * The small title follows the same null rule as setTitleBig.
     */
    public void setTitleSmall(String text){

        if (text != null) {
            titleSmall.setText(text);
            titleSmall.setVisibility(View.VISIBLE);
        } else {
            titleSmall.setVisibility(View.GONE);
        }

    }

}
