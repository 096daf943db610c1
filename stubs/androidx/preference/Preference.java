// Stand-in for AndroidX's Preference, whose Context this code reads from the field J.
package androidx.preference;

import android.content.Context;

public class Preference {
   public final Context J;

   public Preference(Context context) {
      this.J = context;
   }
}
