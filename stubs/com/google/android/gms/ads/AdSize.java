/* Stand-in for the Google Mobile Ads SDK, a service not served here: only what GoogleServiceManager calls. */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50, "320x50_mb");
	public static final AdSize FULL_BANNER = new AdSize(468, 60, "468x60_as");
	public static final AdSize LEADERBOARD = new AdSize(728, 90, "728x90_as");

	private final int width;
	private final int height;
	private final String name;

	private AdSize(int width, int height, String name) {
		this.width = width;
		this.height = height;
		this.name = name;
	}

	/** Width in dp. */
	public int getWidth() {
		return width;
	}

	/** Height in dp. */
	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return name;
	}
}
