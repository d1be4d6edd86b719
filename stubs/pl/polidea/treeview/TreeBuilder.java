/*
 * Stand-in for the tree list library's TreeBuilder (pl.polidea.treeview): adds nodes to a
 * TreeStateManager.
 */
package pl.polidea.treeview;

public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	private T lastAdded = null;

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	public synchronized void clear() {
		manager.clear();
		lastAdded = null;
	}

	/** Adds child under parent; it shows at once. */
	public synchronized void addRelation(T parent, T child) {
		manager.addNode(parent, child);
		lastAdded = child;
	}

	/** Adds id at the given level, under the last added node's ancestor one level up (level 0: top). */
	public synchronized void sequentiallyAddNextNode(T id, int level) {
		T parent = lastAdded != null && manager.isInTree(lastAdded) ? lastAdded : null;
		while (parent != null && manager.getLevel(parent) >= level) {
			parent = manager.getParent(parent);
		}
		manager.addNode(parent, id);
		lastAdded = id;
	}
}
