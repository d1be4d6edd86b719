/*
 * Stand-in for the tree list library's InMemoryTreeStateManager (pl.polidea.treeview). The tree is
 * changed on the UI thread and read by worker threads, so every method is synchronized.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static class Node<T> {
		final T parent;
		final List<T> children = new ArrayList<T>();
		boolean expanded = false;

		Node(T parent) {
			this.parent = parent;
		}
	}

	private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
	private final List<T> topNodes = new ArrayList<T>();
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	private Node<T> getNode(T id) {
		Node<T> node = nodes.get(id);
		if (node == null) {
			// An id not in the tree throws IllegalArgumentException in this stub, unlike the
			// library, which throws its own NodeNotInTreeException.
			throw new IllegalArgumentException("Node " + id + " is not in the tree");
		}
		return node;
	}

	@Override
	public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = getNode(id);
		return new TreeNodeInfo<T>(id, getLevel(id), !node.children.isEmpty(), node.expanded);
	}

	@Override
	public synchronized List<T> getChildren(T id) {
		return new ArrayList<T>(getNode(id).children);
	}

	@Override
	public synchronized T getParent(T id) {
		return getNode(id).parent;
	}

	@Override
	public synchronized int getLevel(T id) {
		int level = 0;
		for (T parent = getNode(id).parent; parent != null; parent = getNode(parent).parent) {
			level++;
		}
		return level;
	}

	@Override
	public synchronized boolean isInTree(T id) {
		return nodes.containsKey(id);
	}

	@Override
	public synchronized void addNode(T parent, T id) {
		if (parent == null) {
			topNodes.add(id);
		} else {
			Node<T> parentNode = getNode(parent);
			parentNode.children.add(id);
			parentNode.expanded = true;
		}
		nodes.put(id, new Node<T>(parent));
		refresh();
	}

	@Override
	public synchronized void removeNodeRecursively(T id) {
		Node<T> node = nodes.get(id);
		if (node == null) {
			return;
		}
		removeSubtree(id);
		if (node.parent == null) {
			topNodes.remove(id);
		} else {
			getNode(node.parent).children.remove(id);
		}
		refresh();
	}

	private void removeSubtree(T id) {
		for (T child : nodes.remove(id).children) {
			removeSubtree(child);
		}
	}

	@Override
	public synchronized void expandDirectChildren(T id) {
		getNode(id).expanded = true;
		refresh();
	}

	@Override
	public synchronized void collapseChildren(T id) {
		getNode(id).expanded = false;
		refresh();
	}

	@Override
	public synchronized List<T> getVisibleList() {
		List<T> visible = new ArrayList<T>();
		addVisible(topNodes, visible);
		return visible;
	}

	private void addVisible(List<T> ids, List<T> visible) {
		for (T id : ids) {
			visible.add(id);
			Node<T> node = nodes.get(id);
			if (node.expanded) {
				addVisible(node.children, visible);
			}
		}
	}

	@Override
	public synchronized void clear() {
		nodes.clear();
		topNodes.clear();
		refresh();
	}

	@Override
	public synchronized void refresh() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}
}
