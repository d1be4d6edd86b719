/*
 * Stand-in for the file dialog library's FileChooserLabels (ar.com.calrovia.afiledialog): the
 * dialog's texts. The app only names the type, so it holds none.
 */
package ar.com.calrovia.afiledialog;

public class FileChooserLabels {
}
