/*
 * Stand-in for the tree list library's TreeViewList (pl.polidea.treeview): a ListView, usable from
 * XML, that hands each clicked row to its AbstractTreeViewAdapter.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

	private AbstractTreeViewAdapter<?> treeAdapter = null;
	private boolean collapsible = true;

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
		treeAdapter.setCollapsible(collapsible);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
			}
		});
	}

	/** Whether clicking an expanded node folds it. */
	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		if (treeAdapter != null) {
			treeAdapter.setCollapsible(collapsible);
		}
	}
}
