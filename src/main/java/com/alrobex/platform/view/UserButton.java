/*
 * A Button that, on API levels below 16, ignores requests to enter the pressed state, so it never
 * draws as pressed there.
 */
package com.alrobex.platform.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class UserButton extends Button  {

    private static final boolean INTERCEPT_PRESS_TRUE_STATE = Build.VERSION.SDK_INT < 16;
    
    public UserButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserButton(Context context) {
        super(context);
    }
    
    @Override
    public void setPressed(boolean pressed) { 
        // Release (false) always passes through; true passes only on API 16 and above.
        if(!INTERCEPT_PRESS_TRUE_STATE || !pressed){
            super.setPressed(pressed);
        }
    }
    
}
