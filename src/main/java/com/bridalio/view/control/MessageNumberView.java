/*
 * Draws a red circular badge with a white count. setMessageNumber stores the number and
 * invalidates the view, so onDraw repaints it; counts of 10 or more are shown as "9+".
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class MessageNumberView extends View {
    
    int messageNumber;
    Paint pBackground;
    Paint pNumber;
    int width;
    int height;

    public MessageNumberView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        pBackground = new Paint();
        pBackground.setColor(Color.RED);
        
        pNumber = new Paint();
        pNumber.setColor(Color.WHITE);
        pNumber.setAntiAlias(true);
        pBackground.setAntiAlias(true);
        pNumber.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size is two thirds of the width: 30 px gives 20 px.
        pNumber.setTextSize(width * 2 / 3);
        
       
    }
    
    public void setMessageNumber(int number){
        this.messageNumber = number;
        invalidate( );
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        
        // The circle is centred with a radius of half the width, so it fits the view only when the
        // height is at least the width.
        float x = width/2.0f;
        float y = height / 2.0f;
        float radius = width/2.0f;
        canvas.drawCircle(x, y, radius, pBackground);
        
        if(messageNumber < 10){
            // Text starts a quarter of the way across with its baseline at three quarters of the
            // height: a 40 by 40 view draws at (10, 30). Any number below 10, negative ones
            // included, is drawn as it is.
            canvas.drawText("" + messageNumber, x / 2.0f, 3 * y / 2.0f, pNumber);
        }else{
            canvas.drawText("9+", x / 2.0f, 3 * y / 2.0f, pNumber);
        }
        super.onDraw(canvas);
    }
}
