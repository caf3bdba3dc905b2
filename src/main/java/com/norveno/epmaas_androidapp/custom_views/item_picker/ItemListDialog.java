/*
 * Shows a list of strings as a dialog in one of two modes, chosen by the multi-choice flag before
 * the dialog is created. In single-choice mode onCreateDialog keeps the base Dialog, and
 * onCreateView inflates a custom layout with a title, an optional search field and a ListView. Row
 * taps, search edits and scrolling to the end are reported to the EventListener. In multi-choice
 * mode onCreateDialog builds an AlertDialog with checkable rows and OK, clear-all and select-all
 * buttons, each reporting the index list. Callers set the items, title, mode and listener before
 * showing; updateItemList refreshes an open single-choice list.
 */
package com.norveno.epmaas_androidapp.custom_views.item_picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

import java.util.ArrayList;

public abstract class ItemListDialog extends DialogFragment{


	/**
	 * Log tag is derived from this instance.
	 */
	protected String TAG = AppLog.getTAG(this);
	protected boolean mMultiChoice = false;

	protected String mSearchString;
	
	protected ArrayAdapter mItemAdapter;
	protected ArrayList<String> mItems;
	protected ListView mItemList;
	protected EventListener mEventListener;
	
	protected EditText mSearchField;
	
	/**
	 * Positions of the checked rows in multi-choice mode, in the order they were checked; null
	 * until the first multi-choice dialog is built.
	 */
	protected ArrayList<Integer> mSelectedItems; 
	
	protected String mTitle;

	private boolean mShowSearchField;

	/**
	 * Supplied by subclasses and called from onCreateView once mItems is non-null, so the adapter
	 * can be built over mItems.
	 */
	public abstract ArrayAdapter getItemListAdapter();
	
    
    public DialogFragment setItemList(ArrayList<String> items){
		
		this.mItems = items;
		
		return this;
	}
    
    /**
     * In single-choice mode this needs mItemAdapter, which exists only after onCreateView has run.
     * In multi-choice mode it drops the checked positions, so the next onCreateDialog starts from
     * a fresh empty list that matches the new items.
     */
    public void updateItemList(ArrayList<String> items){
		
		this.mItems = items;
		if(!mMultiChoice){
			mItemAdapter.clear();
			mItemAdapter.addAll(mItems);
			mItemAdapter.notifyDataSetChanged();
		}else{
			mSelectedItems = null;
		}
		
	}
    
    public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public void setSearchString(String searchString){
		this.mSearchString = searchString;
	}
	
	public boolean isMultiChoice(){
		return mMultiChoice;
	}
	
	public void setMultiChoice(boolean multiChoice){
		this.mMultiChoice = multiChoice;
	}
	
	public void setSearchField(boolean searchField){
		this.mShowSearchField = searchField;
	}
	
	public boolean isSearchField(){
		return this.mShowSearchField;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AppLog.d(TAG, "In onCreateDialog()");
		
		Dialog dialog = null;
		if(!mMultiChoice){
			dialog = super.onCreateDialog(savedInstanceState);
		} else{
			// The list survives between showings, so reopening the dialog restores the earlier
			// checks.
			if(mSelectedItems == null){
				mSelectedItems = new ArrayList<>();  // Where we track the selected items
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppDialog);
			// Specify the list array, the items to be selected by default (null for none),
			// and the listener through which to receive callbacks when items are selected
			
			CharSequence itemNames[] = new CharSequence[mItems.size()];
			for(int i = 0; i < mItems.size(); i++){
				itemNames[i] = mItems.get(i);
			}
			
			boolean possibleSelectedItems [] = null;
			// mSelectedItems is non-null at this point, so the array is always built; each stored
			// position is marked, e.g. stored [0, 2] over 4 items gives {true, false, true,
			// false}.
			if(mSelectedItems!= null || mSelectedItems.size() > 0){
				possibleSelectedItems = new boolean[itemNames.length];
			
				for(int i = 0; i < mSelectedItems.size(); i++){
					possibleSelectedItems[mSelectedItems.get(i)] = true;
				}
				
			}
			LayoutInflater inflater = getActivity().getLayoutInflater();
			TextView customTitle = (TextView) inflater.inflate(R.layout.custom_layout_title, null);
			customTitle.setText(getTitle());
			builder.setCustomTitle(customTitle);
			
			builder.setMultiChoiceItems(itemNames, possibleSelectedItems, new DialogInterface.OnMultiChoiceClickListener() {
	    	           @Override
					public void onClick(DialogInterface dialog, int which,
	    	                       boolean isChecked) {
	    	               if (isChecked) {
	    	                   // If the user checked the item, add it to the selected items
	    	                        mSelectedItems.add(which);
	    	                   } else if (mSelectedItems.contains(which)) {
	    	                   // Else, if the item is already in the array, remove it 
	    	                        mSelectedItems.remove(Integer.valueOf(which));
	    	                   }
	    	           }
	    	    });
	       // Set the action buttons
	       builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           @Override
			public void onClick(DialogInterface dialog, int id) {
	               // User clicked OK, so pass the selected items on to the listener
	               AppLog.d(TAG, "Ok Clicked");
	               // The same list instance is handed over, and ItemPicker keeps that reference,
	               // so later checks in this dialog change the picker's stored indices too.
	               mEventListener.onMultipleItemsSelected(mSelectedItems);
	           }
	       })
	       .setNegativeButton(R.string.clear_all, new DialogInterface.OnClickListener() {
	               @Override
	           public void onClick(DialogInterface dialog, int id) {
	               AppLog.d(TAG, "Clear all Clicked");
	               AlertDialog alertDialog = (AlertDialog) dialog;
	               ListView listView = alertDialog.getListView();
	               // Only rows recorded as checked are unchecked before the list is emptied, and
	               // the empty list is reported at once.
	               for(int i = 0; i < mSelectedItems.size(); i++){
	            	   listView.setItemChecked(mSelectedItems.get(i), false);
	               }
	               mSelectedItems.clear();
	           	   mEventListener.onMultipleItemsSelected(mSelectedItems);
	           }
	       })
	       .setNeutralButton(R.string.select_all, new DialogInterface.OnClickListener() {
	               @Override
	           public void onClick(DialogInterface dialog, int which) {
	               AppLog.d(TAG, "Select all Clicked");
	        	   AlertDialog alertDialog = (AlertDialog) dialog;
	               ListView listView = alertDialog.getListView();
	               for(int i = 0; i < listView.getCount(); i++){
	            	   listView.setItemChecked(i, true);
	            	   // Skipping positions already present keeps each index once, e.g. with [2]
	            	   // checked over 4 rows the list becomes [2, 0, 1, 3].
	            	   if(!mSelectedItems.contains(i)){
            	           mSelectedItems.add(i);
	            	   }
	               }
	           	   mEventListener.onMultipleItemsSelected(mSelectedItems);
	           }
	       });
	       
	       dialog = builder.create();
		}
		return dialog;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;
		// In multi-choice mode the AlertDialog from onCreateDialog supplies all content, so the
		// base view is used.
		if(mMultiChoice){
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}else{
			rootView = inflater.inflate(R.layout.custom_layout_item_picker_dialog, null);
	
			// requestFeature must run before the dialog's content is set, which DialogFragment
			// does after this method returns.
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	
			TextView title = (TextView) rootView.findViewById(R.id.custom_title);
			title.setText(mTitle);
	
			mSearchField = (EditText) rootView.findViewById(R.id.search_field);
			// With the field hidden, no text is ever typed into it, so search callbacks are not
			// raised.
			if(isSearchField()){
				mSearchField.setText(mSearchString);
			}else{
				mSearchField.setVisibility(View.GONE);
			}
	
			mItemList = (ListView) rootView.findViewById(R.id.client_list);
			if(mItems == null){
				mItems = new ArrayList<>();
			}
			mItemAdapter = getItemListAdapter();
	
			mItemList.setAdapter(mItemAdapter);
			mItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
					mEventListener.onItemSelect(getDialog(), position);
				}
			});
			mItemList.setOnScrollListener(new AbsListView.OnScrollListener() {
	
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	
	
				}
	
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// No children means no layout yet, so getChildAt below would have nothing to
					// measure.
					if (mItemList.getChildCount() == 0) return;
	
					// True when the last adapter row is visible and its bottom fits inside the
					// list, e.g. 20 rows, last visible position 19, bottom 480 and height 500. It
					// fires on every scroll callback while that holds.
					boolean loadMore = mItemList.getLastVisiblePosition() == mItemList.getAdapter().getCount() - 1 &&
							mItemList.getChildAt(mItemList.getChildCount() - 1).getBottom() <= mItemList.getHeight();
	
					if(loadMore) {
						mEventListener.onScrolledToEnd();
					}
	
				}
			});
	
			mSearchField.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	
	
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AppLog.d(TAG, "Searching.... : " + s);
					// Fires on every character change, including the initial setText of
					// mSearchString once the watcher is added.
					mEventListener.onSearchForItem(s.toString());
				}
	
				@Override
				public void afterTextChanged(Editable s) {
	
	
	
	
				}
			});
		}
		return rootView;
	}
	

	public DialogFragment setEventListener(EventListener clickListener) {

		this.mEventListener = clickListener;

		return this;
	}

	public interface EventListener {

		void onItemSelect(Dialog dialog, int position);

		void onScrolledToEnd();

		void onSearchForItem(String searchString);
		
		void onMultipleItemsSelected(ArrayList<Integer> selectedItemsIndex);

	}
	
	/**
	 * Inner (non-static) so getResources() resolves to the enclosing fragment, which therefore
	 * must be attached when rows are drawn.
	 */
	public class ItemListAdapter extends ArrayAdapter<String> {
		
		public ItemListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			TextView itemName = (TextView) v.findViewById(android.R.id.text1);
			// Each row's text is recoloured and resized after the base ArrayAdapter fills it,
			// including recycled rows.
			itemName.setTextColor(getResources().getColor(R.color.theme));
			itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_micro));
			return v;
		}

	}

}
