/*
 * Binds FeedData items to list rows and keeps each row's child views in a ViewHolder stored as the
 * row's tag. Each row shows the date, view count, title and blog name. Text colors depend on the
 * item's read state and on MainActivity's theme flag. The adapter also listens to each row's
 * bookmark checkbox and to the area around it. A tap on the area toggles the checkbox, and every
 * check change is passed, with the row's FeedData, to the OnChangedBookmark callback given to the
 * constructor.
 */
package com.lantaro.rssreader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantaro.rssreader.data.FeedData;

public class RssListArrayAdapter extends ArrayAdapter<FeedData> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	
	/**
	 * Child views are looked up once per inflated row and then reused through the row tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ViewGroup bookmarkCheckArea;
		CheckBox  bookmarkCheckbox;
		TextView  dateView;
		TextView  usersView;
		TextView  titleView;
		TextView  blogView;
	}

    /**
     * Receives the item whose bookmark checkbox changed and its new state. When the listener
     * passed to the constructor is null, changes are not reported.
     */
    public interface OnChangedBookmark {
        public void onChanged(FeedData item, boolean isChecked);
    }

    private LayoutInflater     inflater;
	private int                layoutId;
    private OnChangedBookmark mOnChangedBookmark;

	/**
	 * layoutId is passed to ArrayAdapter and also kept for inflating rows in getView, so the
	 * layout must contain all six ids looked up there.
	 */
	public RssListArrayAdapter(Context context, int layoutId, OnChangedBookmark listener) {
        super(context, layoutId);
        mOnChangedBookmark = listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View targetView;
        if(convertView == null){
    		targetView = inflater.inflate(layoutId, parent, false);
    		
    		holder = new ViewHolder();
    		holder.bookmarkCheckbox = (CheckBox)targetView.findViewById(R.id.rss_item_bookmark_checkbox);
    		holder.bookmarkCheckArea = (ViewGroup)targetView.findViewById(R.id.rss_item_bookmark_area);
    		holder.dateView    = (TextView)targetView.findViewById(R.id.rss_item_date);
    		holder.usersView   = (TextView)targetView.findViewById(R.id.rss_item_users);
    		holder.titleView   = (TextView)targetView.findViewById(R.id.rss_item_title);
    		holder.blogView    = (TextView)targetView.findViewById(R.id.rss_item_blog);
            targetView.setTag(holder);
    	}else{
    		targetView = convertView;
    		holder = (ViewHolder)targetView.getTag();
    	}
		
    	FeedData item = getItem(position);
    	holder.dateView.setText(item.getDate());
    	// The view count is formatted into the rss_item_viewcnt string resource, so that string
    	// must hold a format specifier that fits getViewCount's value.
    	holder.usersView.setText(String.format(getContext().getString(R.string.rss_item_viewcnt), item.getViewCount()));
    	holder.titleView.setText(item.getFeedTitle());
    	holder.blogView.setText(item.getBlogTitle());

        // A recycled row may still have hidden bookmark views and listeners from its previous
        // item, so visibility is restored and listeners are detached first. Detaching before
        // setChecked keeps the new item's stored state from being reported as a user change.
        holder.bookmarkCheckbox.setVisibility(View.VISIBLE);
        holder.bookmarkCheckbox.setOnCheckedChangeListener(null);
        holder.bookmarkCheckArea.setVisibility(View.VISIBLE);
        holder.bookmarkCheckArea.setOnClickListener(null);
        // A feed id of -1 marks an item with no bookmark. INVISIBLE keeps the space of the
        // bookmark views, so the row layout does not shift.
        if(item.getFeedId() != -1){
            holder.bookmarkCheckbox.setChecked(item.isBookmark());
            holder.bookmarkCheckbox.setOnCheckedChangeListener(this);
            holder.bookmarkCheckArea.setOnClickListener(this);
        }else{
            // フィードIDが無い項目はブックマーク欄を非表示にする
            holder.bookmarkCheckbox.setVisibility(View.INVISIBLE);
            holder.bookmarkCheckArea.setVisibility(View.INVISIBLE);
        }
        // チェック変更時にリスナーへ渡す項目データ
        holder.bookmarkCheckbox.setTag(item);
        // Every branch sets all four text colors, because a recycled row keeps the colors of the
        // item it showed before.
        if(item.isAlreadyRead()){
    	    setAlreadyReadColor(targetView);
    	} else {
    		if(MainActivity.SKIN_THEME_FLG){
    			//日付
    	    	holder.dateView.setTextColor(Color.argb(255, 56, 56, 56));
    			//閲覧数
    	    	holder.usersView.setTextColor(Color.argb(255, 56, 56, 56));
    			//Title
    	    	holder.titleView.setTextColor(Color.BLACK);
    			//Blog名
    	    	holder.blogView.setTextColor(Color.argb(255, 56, 56, 56));
    	    	
    		}else{
    			//日付
    	    	holder.dateView.setTextColor(Color.argb(255, 190, 190, 190));
    			//閲覧数
    	    	holder.usersView.setTextColor(Color.argb(255, 190, 190, 190));
    			//Title
    	    	holder.titleView.setTextColor(Color.WHITE);
    			//Blog名
    	    	holder.blogView.setTextColor(Color.argb(255, 190, 190, 190));
    	    	
    		}

    	}
        return targetView;
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the FeedData bound in getView, so the callback gets the current item even
        // when the checkbox belongs to a recycled row.
        if(mOnChangedBookmark != null){
            mOnChangedBookmark.onChanged((FeedData)buttonView.getTag(), isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // v is the bookmark area. Toggling its checkbox fires onCheckedChanged, so a tap on the
        // area is reported like a tap on the box.
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.rss_item_bookmark_checkbox);
        if(checkbox != null){
            checkbox.setChecked(!checkbox.isChecked());
        }
    }

	/**
	 * Reads the ViewHolder from the tag, so it only works on a row built by getView.
	 */
	public void setAlreadyReadColor(View targetView) {

		// 既読の場合は色をグレーに
		ViewHolder viewHolder = (ViewHolder) targetView.getTag();
		// 日付
		viewHolder.dateView.setTextColor(Color.GRAY);
		// 閲覧数
		viewHolder.usersView.setTextColor(Color.GRAY);
		// Title
		viewHolder.titleView.setTextColor(Color.GRAY);
		// Blog名
		viewHolder.blogView.setTextColor(Color.GRAY);

	}
}
