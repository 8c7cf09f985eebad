/*
 * One static int field named as a banner image id.
 */
package image.ids;

public abstract class ImageIds {

	public static int bannerImageId = 2131231194;
}
