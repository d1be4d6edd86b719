/*
 * Stand-in for the tree list library's TreeStateManager (pl.polidea.treeview): which nodes the
 * tree holds, how they nest and which are expanded. Only the members that the app and the other
 * stand-ins call.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {

	TreeNodeInfo<T> getNodeInfo(T id);

	List<T> getChildren(T id);

	/** Null for a top-level node. */
	T getParent(T id);

	/** 0 for a top-level node. */
	int getLevel(T id);

	boolean isInTree(T id);

	/** Adds id under parent, or at the top level when parent is null; the parent shows it at once. */
	void addNode(T parent, T id);

	void removeNodeRecursively(T id);

	void expandDirectChildren(T id);

	void collapseChildren(T id);

	/** The nodes a list shows, in order: every top-level node and the children of expanded ones. */
	List<T> getVisibleList();

	void clear();

	/** Redraws the lists that show this tree. */
	void refresh();

	void registerDataSetObserver(DataSetObserver observer);
}
