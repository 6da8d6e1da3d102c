package com.wa.sdk.push;

public class WAPushVersion {
	public final static String BUILD = "3.8.0";
	/**
	 * Gives "PUSH3.8.0", which WAPushConstants.TAG builds on.
	 */
	public static String SDK_VER = "PUSH" + BUILD;
	/**
	 * The sdkVer that the push requests send and sign.
	 */
	public static String VERSION = SDK_VER;
	/**
	 * Set by WAPushCore.initialize, which then builds WAPushConstants.TAG from it.
	 */
	public static String versionName = SDK_VER;
}
