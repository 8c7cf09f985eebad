/*
 * Twenty-one static int fields named as message ids. None is final, so any code may reassign them
 * at run time.
 */
package string.ids;

public abstract class StringIds {

	/**
	 * The values rise from field to field but have gaps, for example between msgThird and
	 * msgFourth. Code cannot reach the next message by adding one.
	 */
	public static int msgStart= 2131755193;
	public static int msgSecond = 2131755194;
	public static int msgThird = 2131755195;
	public static int msgFourth = 2131755197;
	public static int msgFifth = 2131755198;
	public static int msgSixth = 2131755199;
	public static int msgSeventh = 2131755200;
	public static int msgEighth = 2131755201;
	public static int msgNinth = 2131755202;
	public static int msgTenth = 2131755203;
	public static int msgEleventh = 2131755204;
	public static int msgTwelfth = 2131755205;
	public static int msgThirteenth = 2131755206;
	public static int msgFourteenth = 2131755222;
	public static int msgFifteenth = 2131755223;
	public static int msgSixteenth = 2131755224;
	public static int msgSeventeenth = 2131755225;
	public static int msgEighteenth = 2131755226;
	public static int msgNineteenth = 2131755227;
	public static int msgTwentieth = 2131755228;
	public static int msgTwentyFirst = 2131755239;
	
}
