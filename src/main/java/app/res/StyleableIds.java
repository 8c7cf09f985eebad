/*
 * Small int codes and int arrays kept in static fields that are not final, so any code may
 * reassign them at run time, and each array is one shared, mutable object.
 */
package app.res;

public abstract class StyleableIds {

	public static int modeOne = 1;
	public static int modeTwo = 2;
	public static int stateOne = 1;
	public static int stateTwo = 2;
	public static int stateThree = 3;
	public static int optionOne = 1;
	public static int optionTwo = 2;

	public static int attrC = 0;
	public static int attrL = 0;
	public static int attrG = 0;
	
	/**
	 * All four arrays begin with the same two entries and differ only after them.
	 */
	public static int[] styleableA = {16842996, 16842997, 2130903156, 2130904178};
	public static int[] styleableB = {16842996, 16842997, 2130903040};
	public static int[] styleableF = {16842996, 16842997, 2130903040, 2130903041};
	public static int[] styleableK = {16842996, 16842997, 2130903040};
	
}
