package ar.com.calrovia.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import ar.com.calrovia.afiledialog.view.FileItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * FileChooser without a dialog: it builds no views and passes its settings to an
 * SFTPFileChooserCore.
 */
public class SFTPLocalChooser implements FileChooser{

	private Context context;

	private SFTPFileChooserCore core;

	// Interfaz para los listener del selector
	public interface OnFileSelectedListener {
        /**
         * Se invoca cuando se selecciona un archivo.
         *
         * @param dialog Dialogo de selección de archivos que lanzo el evento.
         * @param file Ruta del archivo seleccionado.
         */
        public void onFileSelected(Dialog dialog, File file);

        /**
         * Se invoca cuando se crea un nuevo archivo o carpeta.
         *
         * @param dialog Dialogo de selección de archivos que lanzo el evento.
         * @param folder Ruta hasta carpeta donde se creo el nuevo archivo.
         * @param name   Nombre del nuevo archivo.
         */
        public void onFileSelected(Dialog dialog, File folder, String name);
    }

	/**
	 * Created only after core.loadFolder in the constructor, so nothing may add listeners before
	 * construction ends.
	 */
	private List<OnFileSelectedListener> listeners;

	public SFTPLocalChooser(Context context)
	{
		// A null path makes the core open the shared default folder or external storage.
		this(context, null);
	}

	public SFTPLocalChooser(Context context, String  folderPath){
		this.context = context;

		core = new SFTPFileChooserCore(this);
		// The list this load returns is discarded; callers get items through loadFolder(String).
		core.loadFolder(folderPath);

		listeners = new LinkedList<OnFileSelectedListener>();
	}

	public void addListener(OnFileSelectedListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(OnFileSelectedListener listener)
	{
		this.listeners.remove(listener);
	}

	public void removeAllListeners()
	{
		this.listeners.clear();
	}

	/**
	 * The filter is dropped here, so core.filter stays null and every file counts as selectable.
	 */
	public void setFilter(String filter)
	{
	}

	public void setShowOnlySelectable(boolean showOnlySelectable)
	{
		core.setShowOnlySelectable(showOnlySelectable);
	}

	public void loadFolder()
	{
		core.loadFolder();
	}
	public List<FileItem> loadFolder(String folderPath){
		return core.loadFolder(folderPath);
	}

	public void setFolderMode(boolean folderMode)
	{
		core.setFolderMode(folderMode);
	}

	public void setCanCreateFiles(boolean canCreateFiles)
	{
		core.setCanCreateFiles(canCreateFiles);
	}

	public void setLabels(FileChooserLabels labels)
	{
	}

	public void setShowConfirmation(boolean showConfirmationOnSelect, boolean showConfirmationOnCreate)
	{
		core.setShowConfirmationOnCreate(showConfirmationOnCreate);
		core.setShowConfirmationOnSelect(showConfirmationOnSelect);
	}

	public void setShowFullPath(boolean showFullPath)
	{
		core.setShowFullPathInTitle(showFullPath);
	}

	/**
	 * The core calls this on each directory load; the title text is dropped.
	 */
	@Override
	public void setCurrentFolderName(String titleText) {
		// No implementado.
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public LinearLayout getRootLayout() {
		// Callers of getRootLayout must handle null.
		return null;
	}
}
