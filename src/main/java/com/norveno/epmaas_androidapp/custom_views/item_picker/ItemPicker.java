/*
 * Displays a tappable label that opens an ItemListDialog to pick one or several objects from a
 * list. Objects are kept in mItems and their display names in mItemNames, built by the subclass's
 * getItemDisplayName. A tap creates and configures the dialog on first use, then shows it with the
 * activity given to setItems. The picker listens to the dialog's index-based callbacks. It maps
 * those indices back to objects, rewrites the label and forwards the results, with mSelf as the
 * view, to its own EventListener.
 */
package com.norveno.epmaas_androidapp.custom_views.item_picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

import java.util.ArrayList;

public abstract class ItemPicker extends LinearLayout implements View.OnClickListener, ItemListDialog.EventListener{

	protected String TAG = AppLog.getTAG(this);
	
	
	protected TextView mTxtItemName;
	
	protected String mSearchString;
	
	/**
	 * Parallel to mItems: index i holds the display name of mItems at i, and indices from the
	 * dialog refer to both.
	 */
	protected ArrayList<String> mItemNames;
	
	protected ItemListDialog mItemListDialog;
	
	protected Activity mActivity;
	
	protected String mTitle = new String();

	protected EventListener mEventListener;
	
	protected boolean mMultiChoice;
	
	protected ArrayList<Object> mItems;
	/**
	 * -1 means nothing selected; every setItems and updateItems call resets to it.
	 */
	protected int mSelectedItemIndex = -1;
	
	/**
	 * The dialog's own list instance, so it can change whenever the dialog's checks change.
	 */
	protected ArrayList<Integer> mSelectedItemIndices;
	
	protected View mSelf;
	
	/**
	 * Captured before any selection so a selected label always gets back the layout's original
	 * text colour, even after setTitleColor.
	 */
	protected int mActualTextColor;
	
	private boolean mSearchField = true;
	
	public interface EventListener{
		
		public void onItemSelected(View self, Object item, int position);
		public void onScrolledToEnd(View self);
		public void onSearchedForItem(View self, String searchString);
		public void onMultipleItemsSelected(View self, ArrayList<Object> items);
		
	}

	public abstract String getItemDisplayName(Object item);
	
	public abstract ItemListDialog getItemListDialog();
	
	public ItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_item_picker, this, true);

        // The inflated layout is expected to hold a LinearLayout whose first child is the label
        // TextView.
        LinearLayout layout = (LinearLayout) getChildAt(0);
        // At construction the picker has no parent yet, so the root found here is the picker
        // itself.
        mSelf = layout.getRootView();
        mTxtItemName = (TextView) layout.getChildAt(0);
        mActualTextColor = mTxtItemName.getCurrentTextColor();
        mTxtItemName.setOnClickListener(this);
        
        mSearchString = new String();
        
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ItemPicker, 0, 0);
        try {
        	mTitle = typedArr.getString(R.styleable.ItemPicker_pickerTitle);
        	// Missing attributes fall back to the drop-down icon and the theme colour; the
        	// TypedArray is recycled in finally even if a read fails.
        	int rid = typedArr.getResourceId(R.styleable.ItemPicker_pickerTitleIcon, R.drawable.ic_arrow_drop_down_circle_20dp);
        	setIcon(rid, typedArr.getColor(R.styleable.ItemPicker_pickerTitleIconColor, getResources().getColor(R.color.theme)));
        	setTitle(mTitle);
        } finally {
        	typedArr.recycle();
        }

	}
	
	public void setTitle(String title){
		this.mTitle = title;
		this.mTxtItemName.setText(title);
	}
	
	public void setTitleColor(int colorId){
		this.mTxtItemName.setTextColor(getResources().getColor(colorId));
	}
	
	public void setIcon(int resId, int color){
		
		mTxtItemName.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		if(mTxtItemName.getCompoundDrawables()[0] != null){
			// mutate gives this label its own drawable state, so the colour filter does not tint
			// other users of the same resource.
			mTxtItemName.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		
	}
	
	public void setItems(Activity activity, ArrayList<Object> items){
		
		mSelectedItemIndex = -1;
		// An existing dialog gets the new names first; the lists are then rebuilt again below.
		if(mItemListDialog != null){
			updateItems(items);
		}
		
		mActivity = activity;
		
		// Null or empty input leaves empty lists, and the label falls back to the title.
		if(items == null || items.size() == 0){
			mItems = new ArrayList<>();
			mItemNames = new ArrayList<>();
			setTitle(mTitle);
		}else{
			mItems = items;
			mItemNames = new ArrayList<>();
			for(int i = 0; i < mItems.size(); i++){
				mItemNames.add(getItemDisplayName(mItems.get(i)));
			}
		}
		
	}
	
	public void setItems(Activity activity, Object[] items){
		mSelectedItemIndex = -1;
		if(mItemListDialog != null){
			updateItems(items);
		}
		
		mActivity = activity;
		
		if(items == null || items.length == 0){
			mItems = new ArrayList<>();
			mItemNames = new ArrayList<>();
			setTitle(mTitle);
		}else{
			ArrayList<Object> itemList = new ArrayList<>();
			for(int i = 0; i < items.length; i++){
				itemList.add(items[i]);
			}
			mItems = itemList;
			mItemNames = new ArrayList<>();
			for(int i = 0; i < mItems.size(); i++){
				mItemNames.add(getItemDisplayName(mItems.get(i)));
			}
		}
		
	}
	
	public void updateItems(Object[] items){
		// No-op until the dialog has been created by a first click, or when items is null;
		// afterwards the label returns to the title because the selection is reset.
		if(mItemListDialog != null && items != null){
			
			mSelectedItemIndex = -1;
			ArrayList<Object> itemList = new ArrayList<>();
			for(int i = 0; i < items.length; i++){
				itemList.add(items[i]);
			}
			
			mItems = itemList;
			
			mItemNames = new ArrayList<>();
			for(int i = 0; i < mItems.size(); i++){
				mItemNames.add(getItemDisplayName(mItems.get(i)));
			}
			
			mItemListDialog.updateItemList(mItemNames);
			
			setTitle(mTitle);
		}
	}
	
	public void updateItems(ArrayList<Object> items){
		if(mItemListDialog != null && items != null){
			
			mSelectedItemIndex = -1;
			mItems = items;
			
			mItemNames = new ArrayList<>();
			for(int i = 0; i < mItems.size(); i++){
				mItemNames.add(getItemDisplayName(mItems.get(i)));
			}
			
			mItemListDialog.updateItemList(mItemNames);
			
			setTitle(mTitle);
		}
	}
	
	public boolean isMultiChoice(){
		return mMultiChoice;
	}
	
	public void setMultiChoice(boolean multiChoice){
		this.mMultiChoice = multiChoice;
	}
	
	@Override
	public void onClick(View view) {
		
			// Nothing opens until setItems has supplied an activity and at least one item.
			if(mItems != null && mActivity != null && mItems.size() != 0){
				if(mItemListDialog == null){
					// Configured only on this first creation; later changes to the mode, title or
					// search setting do not reach the existing dialog, only new item lists via
					// updateItems.
					mItemListDialog = getItemListDialog();
					mItemListDialog.setMultiChoice(isMultiChoice());
					mItemListDialog.setTitle(mTitle);
					mItemListDialog.setItemList(mItemNames);
					mItemListDialog.setSearchString(mSearchString);
					mItemListDialog.setSearchField(isSearchField());
					mItemListDialog.setEventListener(this);
				}
				
				mItemListDialog.show(mActivity.getFragmentManager(), mActivity.getLocalClassName());
		}
		
	}
	
	public Object getSelectedItem(){
		
		if(mItems != null && mSelectedItemIndex >= 0 && mSelectedItemIndex < mItems.size()){
			return mItems.get(mSelectedItemIndex);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns null until a multi-choice result has been received.
	 */
	public ArrayList<Object> getSelectedItems(){
		ArrayList<Object> items = null;
		if(mItems != null && mSelectedItemIndices != null){
			items = new ArrayList<>();
			for(int i = 0; i < mSelectedItemIndices.size(); i++){
				items.add(mItems.get(mSelectedItemIndices.get(i)));
			}
		}
		return items;
	}
	
	public void setSelectedItem(int position){
		mSelectedItemIndex = position;
		// Positions at or past the item count only store the index, without touching the label or
		// notifying.
		if(mItems != null && mSelectedItemIndex < mItems.size()){
			mTxtItemName.setText(getItemDisplayName(mItems.get(mSelectedItemIndex)));
			mTxtItemName.setTextColor(mActualTextColor);
			
			if(mEventListener!=null){
				mEventListener.onItemSelected(mSelf, mItems.get(mSelectedItemIndex), position);
			}
		}
		
	}

	@Override
	public void onItemSelect(Dialog dialog, int position) {
		AppLog.d(TAG, "In onItemSelect");
		// The dialog is dismissed before the label and listener are updated, matching
		// setSelectedItem otherwise.
		dialog.dismiss();
		
		mSelectedItemIndex = position;
		if(mItems != null && mSelectedItemIndex < mItems.size()){
			mTxtItemName.setText(getItemDisplayName(mItems.get(mSelectedItemIndex)));
			mTxtItemName.setTextColor(mActualTextColor);
			
			if(mEventListener!=null){
				mEventListener.onItemSelected(mSelf, mItems.get(mSelectedItemIndex), position);
			}
		}
		
	}

	@Override
	public void onScrolledToEnd() {
		AppLog.d(TAG, "In onScrolledToEnd");
		if(mEventListener!=null){
			mEventListener.onScrolledToEnd(mSelf);
		}
		
	}

	@Override
	public void onSearchForItem(String searchString) {
		AppLog.d(TAG, "In onSearchForItem");
		// Stored here, but handed to the dialog only when the dialog is first created.
		mSearchString = searchString;
		if(mEventListener!=null){
			mEventListener.onSearchedForItem(mSelf, searchString);
		}
		
	}
	
	@Override
	public void onMultipleItemsSelected(ArrayList<Integer> selectedItemsIndex) {
		AppLog.d(TAG, "In onMultipleItemsSelected");
		mSelectedItemIndices = selectedItemsIndex;
		
		ArrayList<Object> selectedItems = new ArrayList<>();
		if(selectedItemsIndex != null && selectedItemsIndex.size() > 0){
			for(int i = 0; i < selectedItemsIndex.size(); i++){
				selectedItems.add(mItems.get(selectedItemsIndex.get(i)));
			}
		}
		
		String selectedItemNames = new String();
		// Label from the selection count: 0 gives the title, 1 gives one name, 2 or 3 gives names
		// joined by ", ", and more gives the first three plus "...". For example, A, B, C, D, E
		// becomes "A, B, C...". Order follows the order of checking, not list order.
		if(selectedItems.size() == 0){
			selectedItemNames = mTitle;
		}else if(selectedItems.size() == 1){
			selectedItemNames += getItemDisplayName(selectedItems.get(0));
		}else if(selectedItems.size() <= 3){
			for(int i = 0; i < selectedItems.size(); i++){
				if(i > 0){
					selectedItemNames += ", ";
				}
				selectedItemNames += getItemDisplayName(selectedItems.get(i));
			}
		}else if(selectedItems.size() > 3){
			for(int i = 0; i < 3; i++){
				if(i > 0){
					selectedItemNames += ", ";
				}
				selectedItemNames += getItemDisplayName(selectedItems.get(i));
			}
			selectedItemNames += "...";
		}
		mTxtItemName.setText(selectedItemNames);
		mTxtItemName.setTextColor(mActualTextColor);
		
		if(mEventListener!=null){
			mEventListener.onMultipleItemsSelected(mSelf, selectedItems);
		}
		
	}
	
	
	public void setEventListener(EventListener listener){
		this.mEventListener = listener;
	}

	public boolean isSearchField() {
		return mSearchField;
	}

	public void setSearchField(boolean searchField) {
		this.mSearchField = searchField;
	}
	
	
	
}
