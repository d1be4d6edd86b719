/*
 * Stand-in for the tree list library's TreeViewList (pl.polidea.treeview): a ListView, usable from
 * XML, that hands each clicked row to its AbstractTreeViewAdapter. Unless its width is fixed, it is
 * as wide as its widest row, so a HorizontalScrollView around it scrolls to the end of a long name.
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && getAdapter() != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			View row = null;
			for (int i = 0; i < getAdapter().getCount(); i++) {
				row = getAdapter().getView(i, row, this);
				row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				width = Math.max(width, row.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
