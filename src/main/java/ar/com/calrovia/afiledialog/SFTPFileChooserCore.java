package ar.com.calrovia.afiledialog;

import android.os.Environment;

import ar.com.calrovia.afiledialog.view.FileItem;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Clase que administra el listado de archivos de una carpet para ser visualizada por pantalla
 * 
 */
public class SFTPFileChooserCore {

	// Miembros
	private FileChooser chooser;
	private List<OnFileSelectedListener> listeners;
	/**
	 * Shared by every instance; a successful load stores its folder here, so later choosers
	 * without a usable path start where the last one stopped.
	 */
	private static File defaultFolder = null;
	private String filter;
	private boolean showOnlySelectable;
	private boolean folderMode;
	private boolean canCreateFiles;
	private File currentFolder;
	private FileChooserLabels labels;
	private boolean showConfirmationOnSelect;
	private boolean showConfirmationOnCreate;
	private boolean showFullPathInTitle;

	/**
	 * Constructor
	 * 
	 * @param fileChooser
	 *            Selector que muestra los archivos cargados.
	 */
	public SFTPFileChooserCore(FileChooser fileChooser) {
		this.chooser = fileChooser;

		listeners = new LinkedList<OnFileSelectedListener>();
		this.filter = null;
		this.showOnlySelectable = false;
		this.setCanCreateFiles(false);
		this.setFolderMode(false);
		this.currentFolder = null;
		this.labels = null;
		this.showConfirmationOnCreate = false;
		this.showConfirmationOnSelect = false;
		this.showFullPathInTitle = false;
	}

	/**
	 * Agrega un listener para escuchar cuando un archivo es seleccionado
	 * 
	 * @param listener
	 *            Listener a agregar
	 */
	public void addListener(OnFileSelectedListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Remueve un listener para escuchar cuando un archivo es seleccionado
	 * 
	 * @param listener
	 *            Listener a remover
	 */
	public void removeListener(OnFileSelectedListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Remueve todos los listeners agregados
	 */
	public void removeAllListeners() {
		this.listeners.clear();
	}

	/**
	 * Indica si se muestra o no un mensaje de confirmación cuando se selecciona un archivo
	 * 
	 * @param show
	 *            Indica se muestra un mensaje de confirmación
	 */
	public void setShowConfirmationOnSelect(boolean show) {
		this.showConfirmationOnSelect = show;
	}

	/**
	 * Indica si se muestra o no un mensaje de confirmación cuando se crea un archivo/carpeta
	 * 
	 * @param show
	 *            Indica se muestra un mensaje de confirmación
	 */
	public void setShowConfirmationOnCreate(boolean show) {
		this.showConfirmationOnCreate = show;
	}

	/**
	 * Indica si se muestra el path completo en el titulo del dialogo. De lo contrario muestra solamente el nombre del
	 * directorio actual.
	 * 
	 * @param show
	 *            Indica se completo o no el path en el titulo
	 */
	public void setShowFullPathInTitle(boolean show) {
		this.showFullPathInTitle = show;
	}

	/**
	 * Establece el modo de selección de carpeta
	 * 
	 * @param folderMode
	 *            Indica el modo de seleccion carpetas en lugar de archivos.
	 */
	public void setFolderMode(boolean folderMode) {
		this.folderMode = folderMode;
	}

	/**
	 * Establece si se puede o no crear archivos carpeta.
	 * 
	 * @param canCreate
	 *            Flag para habilitar / deshabilitar la creación de archivos/carpetas.
	 */
	public void setCanCreateFiles(boolean canCreate) {
		this.canCreateFiles = canCreate;
	}

	/**
	 * Establece si se muestran solamente los archivos que cumplen con el filtro
	 * 
	 * @param show
	 *            Indica el modo del filtro de archivos.
	 */
	public void setShowOnlySelectable(boolean show) {
		this.showOnlySelectable = show;
		// Reloads at once so the new setting applies; before any load currentFolder is null, so
		// this falls back to defaultFolder or external storage.
		this.loadFolder(currentFolder);
	}

	/**
	 * Obtiene la ruta a la carpeta actual.
	 * 
	 * @return Ruta del folder actual.
	 */
	public File getCurrentFolder() {
		return this.currentFolder;
	}

	/**
	 * Actualiza la lista con los archivos.
	 */
	public void loadFolder() {
		// With no explicit folder this reopens the last folder any instance loaded, or external
		// storage when none has been loaded yet.
		this.loadFolder(defaultFolder);
	}

	/**
	 * Actualiza la lista con los archivos.
	 * 
	 * @param folderPath
	 *            Path de la carpeta a cargar.
	 */
	public List<FileItem> loadFolder(String folderPath) {
		File folder = null;
		// A null or empty path leaves folder null, which makes the other overload use the fallback
		// folder.
		if (folderPath != null && folderPath.length() > 0)
			folder = new File(folderPath);

		return this.loadFolder(folder);
	}

	/**
	 * Actualiza la lista con los archivos.
	 * 
	 * @param folder
	 *            Carpeta a cargar.
	 */
	public List<FileItem> loadFolder(File folder) {
		LinkedList<FileItem> fileItems = new LinkedList<FileItem>();

		// A folder that is missing is not an error: currentFolder silently becomes defaultFolder,
		// or external storage when no default exists.
		if (folder != null && folder.exists())
			currentFolder = folder;
		else {
			if (defaultFolder != null)
				currentFolder = defaultFolder;
			else
				currentFolder = Environment.getExternalStorageDirectory();
		}

		// The fallback may not exist either; then the list comes back empty and neither the title
		// nor defaultFolder changes.
		if (currentFolder.exists()) {
			if (currentFolder.isDirectory()) {
				// listFiles returns null on an I/O error or a denied read, so the items are
				// skipped but the title is still set.
				File[] files = currentFolder.listFiles();
				if (files != null) {
					// Ordenamos la lista.
					Arrays.sort(files, new Comparator<File>() {
						public int compare(File f1, File f2) {
							int result = 0;

							// Null entries compare as equal to everything, so they keep no defined
							// position.
							if (f1 != null && f2 != null) {
								// Los folders primero !!!
								if (f1.isDirectory() && !f2.isDirectory())
									result = -1;
								else if (f2.isDirectory() && !f1.isDirectory())
									result = 1;
								else
									result = f1.getName().compareTo(f2.getName());
							}
							return result;
						}
					});

					// Directories are always selectable, and the filter applies to file names
					// only; "matches" needs the whole name to fit, so ".*\\.txt" matches "a.txt"
					// but "txt" does not.
					for (int i = 0; i < files.length; i++) {
						boolean selectable = true;

						if (!files[i].isDirectory()) {
							if (folderMode) {
								selectable = false;
							} else {
								// Cumple con el filtro?
								selectable = (filter == null || files[i].getName().matches(filter));
							}
						}

						// Si es seleccionable o se muestran todos los archivos
						// se agregan
						if (selectable || !showOnlySelectable) {
							FileItem fileItem = new FileItem(chooser.getContext(), files[i]);
							fileItem.setSelectable(selectable);

							fileItems.add(fileItem);
						}
					}
				}

				String titleText = showFullPathInTitle ? currentFolder.getPath() : currentFolder.getName();
				chooser.setCurrentFolderName(titleText);
			} else {
				// A path that points at a file yields a one-item list holding that file, and the
				// title is left as it was.
				fileItems.add(new FileItem(chooser.getContext(), currentFolder));
			}

			// Establecemos el defaultFolder para la proxima vuelta.
			defaultFolder = currentFolder;
		}

		return fileItems;
	}

	/**
	 * Interfaz para escuchar la selección de un archivo.
	 */
	public interface OnFileSelectedListener {
		/**
		 * Se invoca cuando se selecciona un archivo.
		 * 
		 * @param file
		 *            Ir del archivo seleccionado.
		 */
		public void onFileSelected(File file);

		/**
		 * Se invoca cuando se crea un nuevo archivo o carpeta.
		 * 
		 * @param folder
		 *            Ruta donde se creó el nuevo archivo/folder.
		 * @param name
		 *            Nombre del nuevo archivo/folder.
		 */
		public void onFileSelected(File folder, String name);
	}
}
