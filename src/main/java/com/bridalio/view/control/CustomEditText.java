/*
 * Autocomplete text field that shows a search icon on the left while it is empty and a clear icon
 * on the right once it has text; releasing a touch over the clear icon empties the field. The
 * icons are sized in init. handleClearButton chooses the icons from the current text, and it runs
 * only at init, after a clear, or when called from outside, since no text watcher is attached
 * here.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;

public class CustomEditText extends AutoCompleteTextView {

    /**
     * These field initialisers run after the superclass constructor, so getResources is usable
     * here.
     */
    private Drawable imgCloseButton = getResources().getDrawable(R.drawable.ic_clear_search_api_holo_light);
    private Drawable imgSearchBtn = getResources().getDrawable(R.drawable.ic_btn_search);
    boolean bShowSearchBtn = false;
    int width, height; 
    int heightIcon;
    
    public CustomEditText(Context context, int width, int height, boolean bShowSearchBtn, int heightIcon) {

        super(context);
        this.width = width;
        this.height = height;
        this.heightIcon = heightIcon;
        this.bShowSearchBtn = bShowSearchBtn;
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        init();

    }

    public void showSearchBtn() {

        bShowSearchBtn = true;

    }

    void init() {
    	// setCompoundDrawables draws each drawable with its own bounds, so both icons are given a
    	// square bounds of heightIcon pixels first.
    	imgCloseButton.setBounds(0, 0, heightIcon, heightIcon);
        imgSearchBtn.setBounds(0, 0, heightIcon, heightIcon);
        
        handleClearButton();
        setCompoundDrawablePadding(DisplayUtils.dpToPixels(5));
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                CustomEditText et = CustomEditText.this;
                
                // Index 2 is the right-hand drawable; with no right icon the touch is ignored.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Touch released over the clear icon on the right side
                if (event.getX() > et.getWidth() - et.getPaddingRight() - height / 2) {

                    // Only the clear icon triggers the reset; any other right-hand drawable does
                    // nothing.
                    if (et.getCompoundDrawables()[2].equals(imgCloseButton)) {
                        et.setText("");
                        handleClearButton();
                    }

                }
                // Returning false lets the field's normal touch handling, such as focus and cursor
                // placement, still run.
                return false;
            }

        });
    }

    public void handleClearButton() {

        if (this.getText().toString().equals(""))

        {
            // When empty, the search icon goes on the left and the right slot is cleared, while
            // top and bottom are kept.
            this.setCompoundDrawables(imgSearchBtn, getCompoundDrawables()[1],
                    null, getCompoundDrawables()[3]);

        } else {
            // When there is text, the left slot is kept as it is, so a search icon set earlier
            // stays beside the clear icon.
            this.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], imgCloseButton,
                    getCompoundDrawables()[3]);
        }
    }
}
