/*
 * Stand-in for the file dialog library's FileChooser (ar.com.calrovia.afiledialog): what a file
 * chooser offers its SFTPFileChooserCore.
 */
package ar.com.calrovia.afiledialog;

import android.content.Context;
import android.widget.LinearLayout;

public interface FileChooser {

	LinearLayout getRootLayout();

	void setCurrentFolderName(String name);

	Context getContext();
}
