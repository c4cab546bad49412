package com.rentadex.android.unionpay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Helpers for MyUnionPayHelper: finds an installed package, copies the plugin APK out of the app's
 * assets and asks the system to install it.
 */
public class UPPayUtils {

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Copies the asset to the app's files directory under the given name; false when it fails. */
	public static boolean retrieveApkFromAssets(Context context, String fileName, String path) {
		try {
			InputStream in = context.getAssets().open(fileName);
			FileOutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE);
			byte[] buff = new byte[8192];
			int l;
			while ((l = in.read(buff)) != -1)
				out.write(buff, 0, l);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void installApp(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
