/*
 * Collects Android permission names and asks the system only for those not yet granted.
 * addPermission appends to preallocated arrays. requestMissing refreshes every grant state through
 * countDenied, then requests just the denied ones in a single call.
 */
package app.handlers;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class PermissionRequester
{
   public Activity activity;
   public PackageManager packageManager;
   public String title;
   public String tag;
   public String[] permissions;
   public int[] results;
   public int count;

   public final void requestMissing()
   {
      int n = countDenied();

      // Nothing is requested when every permission is already granted.
      if (n== 0) return;

      String[] denied=new String[n];
      n=0;

      // Relies on results just refreshed by countDenied; e.g. three permissions with only the
      // second denied give a one-element array holding that permission.
      for (int i=0; i<count; i++)
         if (results[i] != PackageManager.PERMISSION_GRANTED)
            denied[n++]=permissions[i];

      // The outcome arrives in the activity's onRequestPermissionsResult under this request code.
      activity.requestPermissions(denied, 7777);
   }

   public final void addPermission(String permission)
   {
      // Both arrays must already exist with room for one more entry; the result starts at 0, which
      // equals PERMISSION_GRANTED, until the next check.
      permissions[count]=permission;
      results[count]=0;
      ++count;
   }

   public final int countDenied()
   {
      int n=0;

      for (int i = 0; i < count; i++)
      {
         String permission = permissions[i];

         results[i] = activity.checkSelfPermission(permission);

         if (results[i] != PackageManager.PERMISSION_GRANTED)
            ++n;
      }

      return n;
   }
}
