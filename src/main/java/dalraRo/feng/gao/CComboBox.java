/*
 * Wraps an AutoCompleteTextView and an arrow ImageButton in one horizontal row; pressing the
 * button opens the text field's dropdown. setSuggestionSource copies the given strings into the
 * internal list and attaches an adapter built on that list. The adapter's filter does nothing, so
 * the dropdown always lists every entry, whatever has been typed. removeSelectedItem deletes the
 * entry equal to the current text from that same list and refreshes the adapter.
 */
package dalraRo.feng.gao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class CComboBox extends LinearLayout{
	private AutoCompleteTextView _text;
	private ImageButton _button;
	private ArrayList<String> _items;
	public CComboBox(Context context)
	{
		super(context);
		createChildControls(context);
		
		// Both constructors create this list; setSuggestionSource and removeSelectedItem both
		// assume it exists.
		_items= new ArrayList<String>();
	}
	public CComboBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createChildControls(context);
		
		_items= new ArrayList<String>();
	}
	
	private void createChildControls(Context context)
	{
		setOrientation(HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		_text= new AutoCompleteTextView(context);
		_text.setSingleLine();
		// The weight of 1.0 gives the text field all the width the button does not use.
		LinearLayout.LayoutParams textParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		addView(_text, textParams);
		
		_button= new ImageButton(context);
		_button.setImageResource(android.R.drawable.arrow_down_float);
		_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_text.showDropDown();
			}
		});
		addView(_button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * The entries are copied into _items, which backs the adapter, so removeSelectedItem can later
	 * edit that list and refresh the dropdown.
	 */
	public void setSuggestionSource(ArrayList<String> items)
	{
		_items.clear();
		_items.addAll(items);
		
		
		/*
		 * 设置automcompletetextview显示下拉列表
		 */
		UnconditionalArrayAdapter<String> adapter= new UnconditionalArrayAdapter<String>(getContext(), 
				android.R.layout.simple_spinner_item, _items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		_text.setAdapter(adapter);
	}
	
	/**
	 * This moves the text cursor to the given character index; it does not pick a list entry.
	 */
	public void setSelection(int index)
	{
		_text.setSelection(index);
	}
	
	public void setTextColor(int color)
	{
		_text.setTextColor(color);
	}
	
	public String getText(){
		return _text.getText().toString();
	}
	
	public void setText(String text)
	{
		_text.setText(text);
	}
	
	public String[] getItems()
	{
		// An adapter is attached only by setSuggestionSource, so that method must run before this
		// one.
		ArrayAdapter<String> adapter= (ArrayAdapter<String>) _text.getAdapter();
		String[] vals= new String[adapter.getCount()];
		for(int i=0; i< vals.length; i++)
			vals[i]= adapter.getItem(i);
		return vals;
	}
	
	public void removeSelectedItem()
	{
		String host= getText();
		
		// The trim is only used to reject blank text; matching below uses the untrimmed text, so "
		// a" does not remove "a".
		if (host == null || host.trim().length() == 0)
			return;
		
		UnconditionalArrayAdapter<String> adapter= (UnconditionalArrayAdapter<String>)_text.getAdapter();
		if (_items.contains(host))
		{
			_text.setText("");
			_items.remove(host);					// 从列表中删除
			adapter.notifyDataSetChanged();		// 通知更新
		}
		else
		{
			Toast toast= Toast.makeText(getContext(),getContext().getString(R.string.msg_no_remove),Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	class UnconditionalArrayAdapter<T> extends ArrayAdapter<String>{

		public UnconditionalArrayAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}
		
		/**
		 * Swapping in a filter that returns no results keeps typing from narrowing the dropdown.
		 */
		@Override
		public Filter getFilter(){
			return new NullFilter();
		}
		
		class NullFilter extends Filter{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return null;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
			}
			
		}
	}
}
