/*
 * Holds app-wide constants: intent extra keys, a developer-mode flag, a sample image address list,
 * a preference name and a log tag.
 */
package com.torbetor.app.android.ifa;

/**
 * Utility class contains project-scope constants. <br>
 *
 */
public final class Constants {

	/**
	 * The private constructor keeps the class from being instantiated, so its members are only
	 * reached statically.
	 */
	private Constants() {
	}

	/**
	 * Keys for passing data between {@link Activity}
	 */
	public static class Extra {
		public static final String IMAGES = "com.torbetor.app.android.IMAGES";
		public static final String IMAGE_POSITION = "com.torbetor.app.android.IMAGE_POSITION";
	}

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	public static final String[] IMAGES = new String[] {
		"https://lh6.googleusercontent.com/-jZgveEqb6pg/T3R4kXScycI/AAAAAAAAAE0/xQ7CvpfXDzc/s1024/sample_image_01.jpg",
		"http://tabletpcssource.com/wp-content/uploads/2011/05/android-logo.png",
		"",
		"http://wrong.site.com/corruptedLink"
			};

	public final static String USER_PREPER_NAME = "user_preference";
	public final static String LOG_TAG = "ifa";

}
