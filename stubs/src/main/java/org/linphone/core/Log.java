// Stand-in for Linphone's Log: joins its arguments and writes them to Android's log.
package org.linphone.core;

public final class Log {

	private static String tekst(Object... obiekty) {
		StringBuilder sb = new StringBuilder();
		for (Object o : obiekty) {
			sb.append(o);
		}
		return sb.toString();
	}

	public static void i(Object... obiekty) {
		android.util.Log.i("Linphone", tekst(obiekty));
	}

	public static void d(Object... obiekty) {
		android.util.Log.d("Linphone", tekst(obiekty));
	}
}
