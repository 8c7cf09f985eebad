/*
 * Three static int fields named as icon ids, not final.
 */
package drawable.ids;

public abstract class DrawableIds {

	public static int homeIconId = 2131230908;
	public static int backIconId = 2131231118;
	public static int nextIconId = 2131231196;
}
