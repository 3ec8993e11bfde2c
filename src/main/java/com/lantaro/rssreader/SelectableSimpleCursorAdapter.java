/*
 * Extends a cursor adapter with a checkbox in every row and keeps the selection as a list of feed
 * ids rather than in the views, so the selection survives row recycling. The superclass binds the
 * from/to columns. getView then attaches a ViewHolder, restores the check state from mCheckedList
 * using the row's feed_id, and picks text colors after asking the already-read provider about that
 * id. A check change updates the list and is passed to an optional listener. getCheckedIds,
 * getCheckedSize and clearChecked read and reset the selection.
 */
package com.lantaro.rssreader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantaro.rssreader.data.DBManager;

import java.util.ArrayList;
import java.util.List;

public class SelectableSimpleCursorAdapter extends SimpleCursorAdapter implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	public interface OnCheckedChangedItemListener{
		void onCheckedChangedItem(CompoundButton buttonView, boolean isChecked, int feedId);
	}

	/**
	 * Holds the selected feed ids in the order they were last checked. onCheckedChanged keeps each
	 * id at most once.
	 */
	private List<Integer> mCheckedList = new ArrayList<Integer>();
	private OnCheckedChangedItemListener mCheckedListener;

	private static class ViewHolder {
		ViewGroup checkBoxArea;
		CheckBox  checkBox;
	}

	public SelectableSimpleCursorAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView binds the columns and reuses convertView, so a row with no tag yet is a
		// newly created one.
		View targetView= super.getView(position, convertView, parent);
		ViewHolder holder;
		if(targetView.getTag() == null){
			//null:新規に生成されたビューの場合
			holder = new ViewHolder();
            holder.checkBox = (CheckBox)targetView.findViewById(R.id.rss_item_checkbox);
            holder.checkBoxArea = (ViewGroup)targetView.findViewById(R.id.rss_item_checkbox_area);
            // Listeners are attached once per row. They read the feed id from the checkbox tag,
            // which is updated on every bind.
            holder.checkBox.setOnCheckedChangeListener(this);
            holder.checkBoxArea.setOnClickListener(this);
            
            targetView.setTag(holder);
		}else{
			//not null:再利用されたビュー。既にTagが設定されている
			holder = (ViewHolder)targetView.getTag();
		}
		Cursor cursor = (Cursor)getItem(position);
		// The cursor must have the bookmark table's feed_id column, or getColumnIndexOrThrow
		// throws.
		int feedId = cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.FeedBookMarkTables.FEED_ID));
		holder.checkBox.setTag(feedId);
		// The check state comes from mCheckedList, not from the reused view. For example, a row
		// reused for feed id 7 shows checked only if 7 is in the list.
		holder.checkBox.setChecked(mCheckedList.indexOf(feedId) != -1);
        
		// 既読判定をして、既読だったら既読の色のみ適用して終了
		// 未読の場合のみ下の処理を実行
    	Cursor check;
    	// Runs one provider query per bound row. Any match on feed_id in the already-read table
    	// counts the item as read.
    	check = mContext.getContentResolver().query(DBManager.FeedAlreadyReadTables.CONTENT_URI,
				new String[]{DBManager.FeedAlreadyReadTables.FEED_ID},
                               DBManager.FeedAlreadyReadTables.FEED_ID+" = ?",
                               new String[]{String.valueOf(feedId)},
                               null);
    	if(check.moveToFirst()){
    		setAlreadyReadColor(targetView);
        } else {
    	    if(MainActivity.SKIN_THEME_FLG) {
    	    	// 背景テーマが白の場合
    			//日付
    			TextView users = (TextView) targetView
    					.findViewById(R.id.rss_item_date);
    			users.setTextColor(Color.argb(255, 56, 56, 56));
    			//Title
    			TextView title = (TextView) targetView
    					.findViewById(R.id.rss_item_title);
    			title.setTextColor(Color.BLACK);
    			//Blog名
    			TextView blog = (TextView) targetView
    					.findViewById(R.id.rss_item_blog);
    			blog.setTextColor(Color.argb(255, 56, 56, 56));

    	    	} else {
            	// 背景テーマが黒の場合
    			//日付
    			TextView users = (TextView) targetView
    					.findViewById(R.id.rss_item_date);
    			users.setTextColor(Color.argb(255, 190, 190, 190));
    			//Title
    			TextView title = (TextView) targetView
    					.findViewById(R.id.rss_item_title);
    			title.setTextColor(Color.WHITE);
    			//Blog名
    			TextView blog = (TextView) targetView
    					.findViewById(R.id.rss_item_blog);
    			blog.setTextColor(Color.argb(255, 190, 190, 190));

            }
        }
        // The query cursor is closed on both the read and the unread path.
        check.close();
    	return targetView;
	}

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag holds the Integer set in getView and is read back through its string form.
		int feedId = Integer.valueOf(buttonView.getTag().toString());
		if(isChecked) {
			// Removing first keeps the id from appearing twice when it is checked again, and moves
			// it to the end of the list.
			mCheckedList.remove(Integer.valueOf(feedId));
			mCheckedList.add(Integer.valueOf(feedId));
		}else{
			mCheckedList.remove(Integer.valueOf(feedId));
		}
		if(mCheckedListener != null){
		    mCheckedListener.onCheckedChangedItem(buttonView, isChecked, feedId);
		}
	}

    @Override
    public void onClick(View v) {
        // v is the checkbox area. Toggling the box fires onCheckedChanged, so taps on the area
        // update the selection the same way as taps on the box.
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.rss_item_checkbox);
        if(checkbox != null){
        	checkbox.setChecked(!checkbox.isChecked());
        }
    }

	public Integer[] getCheckedIds() {
		return mCheckedList.toArray(new Integer[0]);
	}
	public int getCheckedSize() {
		return mCheckedList.size();
	}

	public void clearChecked() {
		mCheckedList.clear();
		// Redraws the rows so that every visible checkbox is bound again as unchecked.
		notifyDataSetChanged();	//checkbox再描画
	}

	public void setCheckedChangedItemListener(OnCheckedChangedItemListener listener) {
        mCheckedListener = listener;
	}
	
	/**
	 * Grays the date, title and blog text, finding them by id rather than through the ViewHolder.
	 */
	public void setAlreadyReadColor(View targetView) {

		// 既読の場合は色をグレーに
		//日付
		TextView users = (TextView) targetView.findViewById(R.id.rss_item_date);
		users.setTextColor(Color.GRAY);
		//Title
		TextView title = (TextView) targetView.findViewById(R.id.rss_item_title);
        title.setTextColor(Color.GRAY);
	    //Blog名
		TextView blog = (TextView) targetView.findViewById(R.id.rss_item_blog);
		blog.setTextColor(Color.GRAY);

	}

}
