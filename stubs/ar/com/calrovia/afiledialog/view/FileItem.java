/*
 * Stand-in for the file dialog library's FileItem (ar.com.calrovia.afiledialog.view): one entry
 * of a folder's listing. It is made on worker threads, so it builds no view.
 */
package ar.com.calrovia.afiledialog.view;

import android.content.Context;

import java.io.File;

public class FileItem {

	private final File file;
	private boolean selectable = true;

	public FileItem(Context context, File file) {
		this.file = file;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public File getFile() {
		return file;
	}
}
