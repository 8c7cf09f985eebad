/*
 * One static int field named as a layout id.
 */
package layout.ids;

public abstract class LayoutIds {

	public static int mainLayoutId = 2131231191;

}
