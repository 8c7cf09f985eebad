/*
 * Two static int fields named as color ids, not final.
 */
package app.res;

public abstract class ColorIds {

	public static int colorPrimary = 2131099732;
	public static int colorAccent = 2131099746;
}
