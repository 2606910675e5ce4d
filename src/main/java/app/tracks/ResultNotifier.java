/*
 * Runnable that applies a result value, and optionally a new title, to a progress dialog; every
 * kind takes the same branch.
 */
package app.tracks;

import app.dialog.ProgressDialog;

public final class ResultNotifier implements Runnable
   {
   public final int     kind;
   public final ProgressDialog owner;
   public final int     value;
   public final String  text;

   public ResultNotifier(ProgressDialog owner, int value, String text, int kind)
      {
      this.kind = kind;
      this.owner = owner;
      this.value = value;
      this.text = text;
      }

   @Override
   public final void run()
      {
      ProgressDialog dialog;

      switch (kind)
         {
         case 0:
         default:
            dialog = owner;
            dialog.setProgress(value);

            // With text, the dialog switches to a titled state with an empty progress format and
            // progress reset to 0, so the value set just above is replaced.
            if (text != null)
               {
               dialog.setProgressFormat("");
               dialog.setTitle(text);
               dialog.setProgress(0);
               }

            break;
         }
      }
   }
