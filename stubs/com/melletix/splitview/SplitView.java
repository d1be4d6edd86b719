/*
 * Stand-in for the SplitView widget (com.melletix.splitview): a vertical LinearLayout holding a
 * primary pane, a handle and a secondary pane, named by its handle, primaryContent and
 * secondaryContent attributes. Dragging the handle resizes the primary pane.
 */
package com.melletix.splitview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SplitView extends LinearLayout {

	private final int handleId;
	private final int primaryId;
	private final int secondaryId;
	private View primary;
	private View secondary;
	private float lastY;

	public SplitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplitView);
		handleId = a.getResourceId(R.styleable.SplitView_handle, 0);
		primaryId = a.getResourceId(R.styleable.SplitView_primaryContent, 0);
		secondaryId = a.getResourceId(R.styleable.SplitView_secondaryContent, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		primary = findViewById(primaryId);
		secondary = findViewById(secondaryId);
		findViewById(handleId).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The primary pane grows by the drag, never past the secondary pane's height.
					int delta = Math.min((int) (event.getRawY() - lastY), secondary.getHeight());
					LayoutParams params = (LayoutParams) primary.getLayoutParams();
					params.height = Math.max(0, (params.height > 0 ? params.height : primary.getHeight()) + delta);
					primary.setLayoutParams(params);
				}
				lastY = event.getRawY();
				return true;
			}
		});
	}
}
