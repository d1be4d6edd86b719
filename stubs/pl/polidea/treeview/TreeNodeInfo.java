/*
 * Stand-in for the tree list library's TreeNodeInfo (pl.polidea.treeview): what a list row needs
 * to know of its node, taken when the row is drawn or clicked.
 */
package pl.polidea.treeview;

public class TreeNodeInfo<T> {

	private final T id;
	private final int level;
	private final boolean withChildren;
	private final boolean expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.expanded = expanded;
	}

	public T getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public boolean isWithChildren() {
		return withChildren;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
