/*
 * Plain app bar with back, options and confirm buttons and one title, inflated from a layout into
 * this frame. Only the back button has a visibility setter; callers reach the other buttons and
 * the title view through getters to attach handlers or change them.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldenex.urnik.R;

public class NormalAppBar extends FrameLayout {

    private View rootView;
    private ImageButton optionsButton;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView title;

    public NormalAppBar(@NonNull Context context) {
        super(context);
        init();
    }

    public NormalAppBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NormalAppBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        // With a null parent the layout root's layout_ attributes are ignored, and addView below
        // gives it this frame's default params.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.appbar_normal, null);

        backButton = rootView.findViewById(R.id.btnBack);
        optionsButton = rootView.findViewById(R.id.btnOptions);
        confirmButton = rootView.findViewById(R.id.btnConfirm);
        title = rootView.findViewById(R.id.title);

        addView(rootView);

    }

    public void setBackButtonVisible(boolean backButtonVisible){
        backButton.setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
    }

    public ImageButton getBackBtn(){
        return backButton;
    }

    public ImageButton getConfirmBtn(){
        return confirmButton;
    }

    public ImageButton getOptionsBtn(){
        return optionsButton;
    }

    /**
     * Returns the TextView itself, so changes made through it bypass the null-hiding rule of
     * setTitle.
     */
    public TextView getTitle(){
        return title;
    }

    /**
     * null hides the title, while any other string, including an empty one, shows it.
     */
    public void setTitle(String text){

        if (text != null) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

    }

}
