// Stand-in for the support library's MultiDex: on the JVM host every class is already on the class path.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
	public static void install(Context context) {
	}
}
