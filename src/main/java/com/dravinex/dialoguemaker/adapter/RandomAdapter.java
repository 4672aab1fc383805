/*
 * Adapter for a chat list in MainActivity where each random_item row holds both a left and a right
 * head and text pair. The item's role decides which side is shown. Rows follow the usual
 * convertView recycling, with a ViewHolder stored as the view tag. Avatars come from myhead.jpg or
 * otherhead.jpg through the ImageUtil cache, and tapping a head opens the owner or non-owner
 * PicChoseDialog built in the constructor.
 */
package com.dravinex.dialoguemaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.activity.MainActivity;
import com.dravinex.dialoguemaker.entity.ChatData;
import com.dravinex.dialoguemaker.util.ImageUtil;
import com.dravinex.dialoguemaker.util.PicChoseDialogFactory;
import com.dravinex.dialoguemaker.view.PicChoseDialog;

import java.util.ArrayList;
import java.util.List;

public class RandomAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatData.ChatItem> myList;
	private PicChoseDialog owenDialog;
	private PicChoseDialog noneOwenDialog;
	private MainActivity activity;
	public RandomAdapter(MainActivity activity,List<ChatData.ChatItem> myList) {

		// The caller's list is stored by reference, and getCount and getView read it on each call.
		this.myList = myList;
		this.activity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(this.owenDialog == null){
			owenDialog = PicChoseDialogFactory.getInstance().createOwenDialog(activity);
		}
		if(this.noneOwenDialog == null){
			noneOwenDialog = PicChoseDialogFactory.getInstance().createNoneOwenDialog(activity);
		}
	}

	@Override
	public int getCount() {
		// Logs the size every time the list asks for the count.
		Log.e("RandomAdapter","size"+myList.size());
		return myList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the ChatItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 public void setChatS(ArrayList<ChatData.ChatItem> cts){
			// Replaces the backing list; the rows change on the next getCount and getView calls.
			this.myList = cts;
	}
	 
	 private void showOwenDialog() {
	 		owenDialog.show();
	 	}

	 private void showNoneOwenDialog() {
		 noneOwenDialog.show();
	 }
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final ChatData.ChatItem chatItem = myList.get(position);
				
		// Listeners are bound only when a row is inflated. They are fine for recycled rows because
		// they depend on the side, not the position: the right head always opens the owner dialog
		// and the left head the other one.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.random_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.mRandomLeftHead = (ImageView) convertView.findViewById(R.id.random_left_head);
			viewHolder.mRandomRightHead = (ImageView) convertView.findViewById(R.id.random_right_head);
			viewHolder.mRandomLeftText = (TextView) convertView.findViewById(R.id.random_left_text);
			viewHolder.mRandomRightText = (TextView) convertView.findViewById(R.id.random_right_text);
			
			viewHolder.mRandomRightHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOwenDialog();
				}
			});
			viewHolder.mRandomLeftHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showNoneOwenDialog();
				}
			});
			convertView.setTag(viewHolder);
		}
		else 
			viewHolder = (ViewHolder) convertView.getTag();
		String myHeadPath = ImageUtil.getSavePath("myhead.jpg", activity);
		String otherHeadPath = ImageUtil.getSavePath("otherhead.jpg", activity);
		// Both sides' visibility is set on every bind because a recycled row may still show the
		// side from its previous item. OTHER_CHAT shows the left side, and any other role shows
		// the right side.
		if(chatItem.role == ChatData.OTHER_CHAT){
			//控制 右側隱藏
			viewHolder.mRandomRightHead.setVisibility(View.GONE);
			viewHolder.mRandomRightText.setVisibility(View.GONE);
			//控制 左側顯示
			viewHolder.mRandomLeftHead.setVisibility(View.VISIBLE);
			viewHolder.mRandomLeftText.setVisibility(View.VISIBLE);
			
			viewHolder.mRandomLeftText.setText(chatItem.content);
			if(ImageUtil.isFileHave(otherHeadPath)){
				// On a miss, the raw decoded bitmap is cached and covertBitmapToHead runs each
				// time it is displayed. The same path key is used by StartActivity and
				// MessageAdapter.
				Bitmap tempBitmap = ImageUtil.getBitmapFromCache(otherHeadPath);
				 if(tempBitmap == null){
					 tempBitmap = ImageUtil.getBitmap(otherHeadPath);
					 ImageUtil.addBitmapToCache(otherHeadPath,tempBitmap);
				 }
				viewHolder.mRandomLeftHead.setImageBitmap(ImageUtil.covertBitmapToHead(tempBitmap,activity));
			 }else{
				viewHolder.mRandomLeftHead.setImageResource(R.drawable.head02);
			 }
		} else {
			//控制 左側隱藏
			 viewHolder.mRandomLeftHead.setVisibility(View.GONE);
			 viewHolder.mRandomLeftText.setVisibility(View.GONE); 
			 //控制 右側顯示
			 viewHolder.mRandomRightHead.setVisibility(View.VISIBLE);
			 viewHolder.mRandomRightText.setVisibility(View.VISIBLE);
			 
			 viewHolder.mRandomRightText.setText(chatItem.content);
			 // Without the user's head file, the right head falls back to head01, matching head02
			 // for the left side.
			 if(ImageUtil.isFileHave(myHeadPath)){
				 Bitmap tempBitmap = ImageUtil.getBitmapFromCache(myHeadPath);
				 if(tempBitmap == null){
					 tempBitmap = ImageUtil.getBitmap(myHeadPath);
					 ImageUtil.addBitmapToCache(myHeadPath,tempBitmap);
				 }
				 Log.e("RandomAdapter", "setMyHead");
				 viewHolder.mRandomRightHead.setImageBitmap(ImageUtil.covertBitmapToHead(tempBitmap,activity));
			 }else{
				 viewHolder.mRandomRightHead.setImageResource(R.drawable.head01);
			 }
		}
		// The log tag includes the position, so each bound row's content is logged under its own
		// tag.
		Log.e("Random Content"+position+" =",chatItem.content);
		return convertView;
	}
	
	// ViewHolder classes
	class ViewHolder {
		public TextView mRandomLeftText;
		public TextView mRandomRightText;
		public ImageView mRandomLeftHead;
		public ImageView mRandomRightHead;
	}

}
