/*
 * Gives touched views pressed-state feedback by changing colours on touch down and restoring them
 * on touch up. The constructor's mode picks which view type and which properties change. Modes 0
 * to 2 recolour only the text of a Button. Mode 4 changes only the background of any View. Mode 3
 * and every other value change both background and text of a TextView.
 */
package app.handlers;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class ButtonHighlightTouchListener implements View.OnTouchListener
{
   /**
    * Set once when the listener is built, so one instance always applies the same style.
    */
   public final int mode;

   public ButtonHighlightTouchListener(int mode)
   {
      this.mode=mode;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP; moves and every other action leave
      // the colours as they are.
      switch(mode)
      {
         // The view must be a Button here, otherwise the cast throws ClassCastException.
         case 0:if (event.getAction()==0)
               ((Button)view).setTextColor(Color.WHITE);
            if (event.getAction()==1)
               ((Button)view).setTextColor(0xff707070);
            break;
         case 1:if (event.getAction()==0)
               ((Button)view).setTextColor(Color.WHITE);
            if (event.getAction()==1)
               ((Button)view).setTextColor(0xff707070);
            break;
         case 2:if (event.getAction()==0)
               ((Button)view).setTextColor(Color.WHITE);
            if (event.getAction()==1)
               ((Button)view).setTextColor(0xff707070);
            break;
         // While pressed, the background is light grey and the text white; on release the
         // background becomes fully transparent (alpha 0) and the text returns to dark grey.
         case 3:TextView menuButton = (TextView)view;

            if (event.getAction()==0)
            {
               menuButton.setBackgroundColor(0xffaaaaaa);
               menuButton.setTextColor(Color.WHITE);
            }

            if (event.getAction()==1)
            {
               menuButton.setBackgroundColor(0x00000000);
               menuButton.setTextColor(0xff303030);
            }

            break;
         case 4:if (event.getAction()==0)
               view.setBackgroundColor(0xffaaaaaa);
            if (event.getAction()==1)
               view.setBackgroundColor(0x00000000);
            break;
         default:TextView menuButton2 = (TextView)view;

            if (event.getAction()==0)
            {
               menuButton2.setBackgroundColor(0xffaaaaaa);
               menuButton2.setTextColor(Color.WHITE);
            }

            if (event.getAction()==1)
            {
               menuButton2.setBackgroundColor(0x00000000);
               menuButton2.setTextColor(0xff303030);
            }
      }
      // Returning false leaves the event unconsumed, so the view still handles it itself, for
      // example by firing its click listener.
      return false;
   }
}
