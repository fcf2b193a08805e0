/*
 * Extracts a zip archive into a target directory on a background thread and reports to an IZip
 * listener. The listener gets the entry count at the start, per-entry progress through a Handler,
 * then success or error. The listener must be set before unzip is called. The location is joined
 * to entry names by plain string concatenation, so it needs a trailing separator.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
	private String _zipFile;
	private String _location;

	private IZip zipListerner;
	
	public void setZipListerner(IZip zipListerner) {
		this.zipListerner = zipListerner;
	}

	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		// Creates the target directory up front so that later entries have a place to land.
		_dirChecker("");

		
	}

	public void unzip() {
			Thread backThread= new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
					
						// The archive is opened once only to count entries for zip_onStart, then
						// read again as a stream.
						ZipFile f = new ZipFile(_zipFile);
						zipListerner.zip_onStart(f.size());
						f.close();									
						
						FileInputStream fin = new FileInputStream(_zipFile);
						ZipInputStream zin = new ZipInputStream(fin);
						try {
						
						
						 ZipEntry ze = null;
						
						int i=0;
						
						while ((ze = zin.getNextEntry()) != null) {
							android.util.Log.v("Decompress", "Unzipping " + ze.getName());
							
							Message msg=new Message();
							// arg1 carries the zero-based index of the current entry. Skipped
							// entries are counted too, because i++ runs after every branch.
							msg.arg1=i;
							progressHandler.sendMessage(msg);
							
							if(!_isInsideLocation(ze.getName())) {
								// entries that would land outside the target directory are skipped
							} else if(ze.isDirectory()) {
								_dirChecker(ze.getName());
							} else {
								new File(_location + ze.getName()).getParentFile().mkdirs();
								FileOutputStream fout = new FileOutputStream(_location + ze.getName());
								try {
								byte[] buffer = new byte[10240];
								int count=0;
								
								while ((count = zin.read(buffer)) != -1) {
									fout.write(buffer, 0, count);
								}
								
								zin.closeEntry();
								} finally {
									fout.close();
								}
							}
                        i++;
							
						}
						} finally {
							zin.close();
						}
						zipListerner.zip_onSuccess();

					} catch(Exception e) {
						zipListerner.zip_onError(e);
					}

				}});
			backThread.start();
	}
	
	/**
	 * A Handler built with no Looper binds to the looper of the thread that constructs this
	 * object. Progress callbacks therefore run on that thread, while the start, success and error
	 * callbacks run on the background thread.
	 */
	Handler progressHandler=new Handler()
	  {
	  	public void handleMessage(Message msg)
	  	{
	  		
	  		int prg=msg.arg1;
	  		zipListerner.zip_onProgress(prg);
	  		
	  	}
	  };
	  

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}

	private boolean _isInsideLocation(String name) throws IOException {
		String base = new File(_location).getCanonicalPath();
		String path = new File(_location + name).getCanonicalPath();
		// With a base of /data/x, an entry named ../y resolves to /data/y and is rejected. Adding
		// the separator also rejects a sibling path such as /data/xy.
		return path.equals(base) || path.startsWith(base + File.separator);
	}
	
	public interface IZip {
		
		void zip_onStart(int size);
		
		void zip_onProgress(int currentCount);
		
		void zip_onSuccess();
		
		void zip_onError(Exception e);
		
	}
}
