/*
 * String resource ids that LockActivity reads with getString.
 */
package app.res;

public abstract class TextIds {

	/**
	 * Its text is the package name that LockActivity looks up and sends its PICK intent to.
	 */
	public static int packageNameRes = 2131755038;
	public static int lockTaskText = 2131755092;
	public static int textThree = 2131755196;
	public static int textFour = 2131755214;
	public static int textFive = 2131755216;
	public static int textSix = 2131755217;
	public static int textSeven = 2131755219;
	public static int textEight = 2131755221;
	
}
