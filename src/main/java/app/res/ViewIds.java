/*
 * View ids passed to findViewById: LockActivity finds its buttons, root layout and background, and
 * MelodyPlayer finds its text display.
 */
package app.res;

public abstract class ViewIds {

	public static int imageBackground = 2131230798;
	public static int exitButton = 2131230818;
	public static int lockButton = 2131230819;
	public static int toggleVibe = 2131230821;
	public static int layoutRoot = 2131230890;
	public static int displayText = 2131231159;
	
	public static int viewOne = 2131230787;
	public static int viewThree = 2131230809;
	public static int viewSix = 2131230820;
	
}
