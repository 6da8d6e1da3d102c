/*
 * Activity started with a dumpPath extra after a crash. It snapshots logcat, offers the snapshot
 * by mail together with the dump file, checks whether the dump exists, and then clears the log
 * buffer. The helpers are static, so the mail intent can be built from any Context. An IOException
 * from running logcat ends in a toast instead of a crash.
 */
package com.zensatra.dnd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

public class CrashHandler extends Activity {

	private static final String TAG = "CRASHTEST";
	private static final String EMAIL_ADDRESS = "crash-reports@mail.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String dumpFilePath = intent.getStringExtra("dumpPath");



		Log.d(TAG, "onCreate");

		try {

			// The -d option makes logcat dump the buffer and exit instead of streaming, which lets
			// readAllOf reach the end of the stream.
			String logcat = readAllOf(Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-v", "threadtime" })
					.getInputStream());
			tryEmailAuthor(this, true, logcat, dumpFilePath);
			sendErrorToGMServer(dumpFilePath);
			// Clears the device log buffer only after it has been captured and passed to the mail
			// step.
			Runtime.getRuntime().exec(
					new String[] { "logcat", "-c" });
			
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void sendErrorToGMServer(String dumpFilePath)
	{
		Log.d(TAG, "sendErrorToGMServer");
		File dumpFile = new File(dumpFilePath);
		if (dumpFile.exists())
		{
			Log.d(TAG, "error file exist");
		}
		else
		{
			Log.d(TAG, "error file not exist");
		}
	}

	private void restartApplication()
	{
		PackageManager packageManager = getPackageManager();
		Intent intent =packageManager.getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Builds an ACTION_SEND mail intent. The subject carries the app version, device model,
	 * ro.modversion (or 'original' when empty or unreadable) and build fingerprint; the body is
	 * the logcat text, and the dump file is a content: attachment. Returns true only when the
	 * direct start succeeds; the chooser fallback still returns false.
	 */
	static boolean tryEmailAuthor(Context ctxt, boolean withAttachments, String logcat, String dumpFile) {
		Intent i = new Intent(Intent.ACTION_SEND);
		String carrier = "";

		try {
			carrier = readAllOf(Runtime.getRuntime()
				.exec(new String[] { "getprop", "ro.modversion" })
				.getInputStream()).trim();
		} catch (Exception ex) {
			// doesn't matter
		}

		if (carrier.length() == 0) {
			carrier = "original";
		}

		i.putExtra(
				Intent.EXTRA_EMAIL,
				new String[] { EMAIL_ADDRESS,
						"" });
		i.putExtra(Intent.EXTRA_SUBJECT,
				MessageFormat.format("Crash: ppyz v{0} on {1} / {2} / {3}",
						getVersion(ctxt), Build.MODEL, carrier,
						Build.FINGERPRINT));
		i.setType("message/rfc822");

		if (logcat == null)
			logcat = "";
		i.putExtra(Intent.EXTRA_TEXT, logcat);
		// A file: URI may not leave the app since Android 7; startActivity grants the mail app
		// read access to this content: one.
		i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctxt, ctxt.getPackageName() + ".fileprovider", new File(dumpFile)));

		try {
			ctxt.startActivity(i);
			return true;
		} catch (ActivityNotFoundException e) {
			try {
				ctxt.startActivity(Intent.createChooser(i, null));
			} catch (Exception ex)
			{
				ex.printStackTrace();
				Toast.makeText(ctxt, ex.toString(), Toast.LENGTH_LONG).show();
			}
		}

		return false;
	}

	/**
	 * Reads the stream line by line, ending each line with '\n', and closes the reader even when
	 * reading fails.
	 */
	static String readAllOf(InputStream is) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder builder = new StringBuilder();
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				builder.append(line).append('\n');
			}
		} finally {
			rd.close();
		}
		return builder.toString();
	}

	/**
	 * Falls back to 'unknown' if the package lookup throws.
	 */
	static String getVersion(Context ctxt) {
		String version = "unknown";
		try {
			PackageInfo pi = ctxt.getPackageManager().getPackageInfo(
					ctxt.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception ex) {
		}

		return version;
	}

}
