/*
 * Extracts a zip archive into a target folder on a background thread and reports start, per-entry
 * progress, success or error to an IZip listener. The constructor creates the target folder.
 * unzip() first opens the archive as a ZipFile only to count its entries for zip_onStart, then
 * streams it again entry by entry. Progress goes through a Handler, so zip_onProgress runs on the
 * thread that created the Decompress, while the other callbacks run on the worker thread. Set the
 * listener before calling unzip().
 */
package com.cyvoria.fitnessbuddyandroid.UI.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class Decompress {

	private String _zipFile;
	private String _location;
	private IZip zipListerner;

	
	Handler progressHandler = new Handler() {
	       public void handleMessage(Message msg) {
	           int prg=msg.arg1;
	           zipListerner.zip_onProgress(prg);
	       }
	};

	
	public void setZipListerner(IZip zipListerner) {
		this.zipListerner = zipListerner;
	}


	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		_dirChecker("");
	}

	public void unzip() {
		Thread backThread = new Thread(new Runnable() {

			@Override
			public void run() {
				FileInputStream fin = null;
				ZipInputStream zin = null;
				FileOutputStream fout = null;
				try {
					ZipFile f = new ZipFile(_zipFile);
					zipListerner.zip_onStart(f.size());
					f.close();
					
					fin = new FileInputStream(_zipFile);
					zin = new ZipInputStream(fin);
					ZipEntry ze = null;
					int i=0;
					while ((ze = zin.getNextEntry()) != null) {

						Log.v("Decompress", "Unzipping " + ze.getName());

						Message msg = new Message();
				        // arg1 holds the zero-based index of the entry about to be extracted, so
				        // for a three-entry archive the listener sees 0, 1, 2.
				        msg.arg1 = i;
				        progressHandler.sendMessage(msg);

						if (ze.isDirectory()) {
							_dirChecker(ze.getName());
						} else {
							// The entry name is appended straight to _location, so _location needs
							// a trailing separator for entries to land inside it.
							File outFile = new File(_location + ze.getName());
							// entries that would resolve outside _location are skipped
							if (outFile.getCanonicalPath().startsWith(
									new File(_location).getCanonicalPath() + File.separator)) {
								outFile.getParentFile().mkdirs();
								fout = new FileOutputStream(outFile);
								byte[] buffer = new byte[10 * 1024];
								int count;

								while ((count = zin.read(buffer)) != -1) {
									fout.write(buffer, 0, count);
								}

								zin.closeEntry();
								fout.close();
							}

						}
						i++;
					}

					zin.close();
					zipListerner.zip_onSuccess();
				} catch (Exception e) {
					// Any failure stops the extraction; streams that are open at that point are
					// closed in the finally block.
					zipListerner.zip_onError(e);
				} finally {
					Globals.closeQuietly(fout);
					Globals.closeQuietly(zin);
					Globals.closeQuietly(fin);
				}

			}
		});

		backThread.start();
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
	
	public interface IZip
	{
		public void zip_onSuccess();
		public void zip_onError(Exception _ex);
		public void zip_onStart(int _numEntries);
		public void zip_onProgress(int _currentEntry);
	}
	
}
