/*
 * Stand-in for the tree list library's AbstractTreeViewAdapter (pl.polidea.treeview): a list
 * adapter over the visible nodes of a TreeStateManager. Each row is the list's direct child and
 * carries its tree id as tag: the node's icon, indented by level, then the subclass's view.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	private final int numberOfLevels;
	private final int indentWidth;
	private List<T> visibleList;
	private int indicatorGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	private boolean collapsible = true;
	private TextView selectedView = null;

	public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> treeStateManager,
			final int numberOfLevels) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		this.indentWidth = (int) (20 * activity.getResources().getDisplayMetrics().density);
		this.visibleList = treeStateManager.getVisibleList();
		treeStateManager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						visibleList = treeStateManager.getVisibleList();
						notifyDataSetChanged();
					}
				});
			}
		});
	}

	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	/** The row's width; 0 leaves it to the list. */
	public abstract int setListItemWidth(View itemview, TreeNodeInfo<T> treeNodeInfo);

	/** The row's icon; null draws none. */
	protected Drawable getCustomDrawable(TreeNodeInfo<T> treeNodeInfo) {
		return null;
	}

	/** Called with each touch on a row; true consumes it. */
	protected boolean handleOnTouch(View view, MotionEvent event) {
		return false;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setIndicatorGravity(int indicatorGravity) {
		this.indicatorGravity = indicatorGravity;
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public T getTreeId(int position) {
		return visibleList.get(position);
	}

	/** The text of the row clicked last. */
	public TextView getSelectedView() {
		return selectedView;
	}

	/** Expands or folds a node that has children, and remembers the row. */
	@SuppressWarnings("unchecked")
	public void handleItemClick(View view, Object id) {
		TreeNodeInfo<T> info = treeStateManager.getNodeInfo((T) id);
		if (info.isWithChildren()) {
			if (!info.isExpanded()) {
				treeStateManager.expandDirectChildren((T) id);
			} else if (collapsible) {
				treeStateManager.collapseChildren((T) id);
			}
		}
		selectedView = findTextView(view);
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return visibleList.size();
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
		LinearLayout row;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
			row = (LinearLayout) convertView;
			updateView(row.getChildAt(1), info);
		} else {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(new ImageView(activity));
			row.addView(getNewChildView(info));
			row.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return handleOnTouch(v, event);
				}
			});
		}
		ImageView icon = (ImageView) row.getChildAt(0);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = indicatorGravity;
		icon.setLayoutParams(iconParams);
		icon.setPadding(indentWidth * Math.min(info.getLevel(), numberOfLevels), 0, 0, 0);
		icon.setImageDrawable(getCustomDrawable(info));
		int width = setListItemWidth(row, info);
		row.setLayoutParams(new AbsListView.LayoutParams(width > 0 ? width : AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		row.setTag(info.getId());
		return row;
	}
}
