/*
 * Copies one file from the app's assets into a directory on disk under the same name. CopyAsset
 * opens both streams and copies through copyFile. It closes the streams in finally whether or not
 * the copy succeeded, and an IOException is logged and rethrown to the caller.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetHelper {
	
	public static void CopyAsset(Context ctx, File path, String filename)
			throws IOException {
		AssetManager assetManager = ctx.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			// The target is path + "/" + filename, so a name such as "db/a.sqlite" needs the "db"
			// folder to exist already.
			out = new FileOutputStream(path.toString() + "/" + filename);
			copyFile(in, out);
		} catch (IOException e) {
			Log.e("IOException: " + e.getMessage());
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// read returns -1 at end of stream. Only the bytes actually read are written, e.g. 300 of
		// the 1024 on a short last chunk.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
