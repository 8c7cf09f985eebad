/*
 * Holds the layout id that LockActivity.onCreate passes to setContentView.
 */
package app.res;

public abstract class MenuLayoutIds {

	public static int mainLayout = 2131427356;
	
}
