/*
 * Animation resource ids; MelodyPlayer loads slideInAnim for each key press.
 */
package app.res;

public abstract class AnimationIds {

	public static int fadeInAnim = 2130771980;
	public static int slideInAnim = 2130772013;
	
}
