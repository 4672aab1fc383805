/*
 * Adapter for MainActivity's chat list, backed by the public cts list of ChatItems. getView picks
 * a left or right row layout by role, fills the bubble according to the item type, and sets the
 * avatar from myhead.jpg or otherhead.jpg through the ImageUtil bitmap cache. Tapping an avatar
 * opens one of two PicChoseDialogs built once in the constructor. Picture items missing from the
 * cache start a LoadImageAsyncTask, which is given this adapter, and show a placeholder until a
 * later getView call finds the bitmap in the cache.
 */
package com.dravinex.dialoguemaker.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.activity.MainActivity;
import com.dravinex.dialoguemaker.entity.ChatData;
import com.dravinex.dialoguemaker.entity.ChatData.ChatItem;
import com.dravinex.dialoguemaker.util.ImageUtil;
import com.dravinex.dialoguemaker.util.LoadImageAsyncTask;
import com.dravinex.dialoguemaker.util.PicChoseDialogFactory;
import com.dravinex.dialoguemaker.view.PicChoseDialog;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	private static final String TAG = "MESSAGEADAPTER";
	public static final int IMAGE_CODE = 1;
	public static final int MYHEAD_CODE = 2;
	public static final int HISHEAD_CODE = 3;
	@SuppressLint("NewApi")
    public ArrayList<ChatItem> cts = new ArrayList<ChatItem>();
	private LayoutInflater layoutInflater;
	public static final int CHAT_SIZE = 20;
	private PicChoseDialog owenDialog;
	private PicChoseDialog noneOwenDialog;
	public MainActivity activity;
	/**
	 * Shared by every getView call; it holds whichever avatar bitmap was handled last.
	 */
	private Bitmap tempBitmap;
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public MessageAdapter(MainActivity activity){
		this.activity = activity;
		this.layoutInflater=LayoutInflater.from(activity);
		// The fields start null, so each new adapter builds its own owner and non-owner dialogs
		// here.
		if(this.owenDialog == null){
			owenDialog = PicChoseDialogFactory.getInstance().createOwenDialog(activity);
		}
		if(this.noneOwenDialog == null){
			noneOwenDialog = PicChoseDialogFactory.getInstance().createNoneOwenDialog(activity);
		}
	}
	 public ArrayList<ChatItem> getCts() {
			return cts;
	    }

	@Override
	public int getCount() {
		return cts.size();
	}
	@Override
	public boolean isEnabled(int position) {
		//禁用除EditText外的所有listView
		return false;
	}
	
	public void setChatS(ArrayList<ChatItem> cts){
		this.cts = cts;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the ChatItem.
		return position;
	}
	@Override
    public long getItemId(int position) {
        return position;
    }
	
	private void showOwenDialog() {
		owenDialog.show();
	}

	private void showNoneOwenDialog() {
		noneOwenDialog.show();
	}

	@SuppressLint("NewApi")
	@Override
    public View getView( final int position, View convertView,final  ViewGroup parent) {
		ImageHolder imageHolder;
		// position indexes cts directly, so it must be below cts.size().
		final ChatItem chatItem =cts.get(position);
		Log.e(TAG,"position="+position);
		// holders are tagged per position and keep their item, so a recycled view is only reused for
		// the same item at the same row
		if (convertView != null && convertView.getTag(R.id.livePlyAnim + position) != null
				&& ((ImageHolder) convertView.getTag(R.id.livePlyAnim + position)).chatData == chatItem) {
			imageHolder = (ImageHolder) convertView.getTag(R.id.livePlyAnim + position);
		} else {
			// OTHER_CHAT uses the left layout, and every other role uses the right layout.
			if(chatItem.role == ChatData.OTHER_CHAT){
			  convertView = layoutInflater.inflate(R.layout.chat_item_left, null);
			}else{
			  convertView = layoutInflater.inflate(R.layout.chat_item_right, null);
			}
			imageHolder = new ImageHolder();
			imageHolder.chatData = chatItem;
			imageHolder.chatAddContent = (FrameLayout) convertView.findViewById(R.id.chat_add_content);
			imageHolder.chatHeadView = (ImageView) convertView.findViewById(R.id.chat_head);
			imageHolder.chatItem = (ImageView) convertView.findViewById(R.id.chat_item);
			imageHolder.chatEdit = (TextView) convertView.findViewById(R.id.chat_text_edit);
			// The listener captures the chatItem from when the holder was built, which stays valid
			// because the holder is only reused for the same item.
			imageHolder.chatHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                     // chatItem here is the one captured when the holder was built.
                     if(chatItem.role == ChatData.MY_CHAT){
                    	 showOwenDialog();
                     }else{
                    	 showNoneOwenDialog();
                     }
				}
			});
			// The key is the livePlyAnim id offset by position; for example, position 3 is stored
			// under livePlyAnim + 3.
			convertView.setTag(R.id.livePlyAnim + position, imageHolder);
		}
		// TEXT_TYPE shows chatEdit and hides the chatItem image. Every other listed type does the
		// reverse. An unlisted type leaves visibility as the layout inflated it.
		switch(chatItem.type){
		case ChatData.TEXT_TYPE:
			//文字聊天信息
			imageHolder.chatEdit.setVisibility(View.VISIBLE);
			imageHolder.chatItem.setVisibility(View.GONE);
			imageHolder.chatEdit.setText(chatItem.content);
			break;
		case ChatData.PICTURE_TYPE:
			//图片聊天信息
			Log.i("Message", "chatpicture"+position);
			imageHolder.chatEdit.setVisibility(View.GONE);
			imageHolder.chatItem.setVisibility(View.VISIBLE);
			// For pictures, content is the image path and also the cache key.
			Bitmap tempBitmap = ImageUtil.getBitmapFromCache(chatItem.content);
			if( tempBitmap != null){
				if(chatItem.role == ChatData.MY_CHAT){
					// The second argument to toRoundCorner is 0 for MY_CHAT bubbles and 1 for all
					// others.
					imageHolder.chatItem.setImageBitmap(ImageUtil.toRoundCorner(tempBitmap,0,activity));
				}else{
					imageHolder.chatItem.setImageBitmap(ImageUtil.toRoundCorner(tempBitmap,1,activity));
				}
			}else{
				// Each miss starts a new task, so repeated binds before the image is cached each
				// launch another load.
				new LoadImageAsyncTask(activity,MessageAdapter.this).execute(chatItem.content);
				imageHolder.chatItem.setImageResource(R.drawable.icon_add_picture);
			}
			break;
		case ChatData.REDPAPER_TYPE:
			imageHolder.chatEdit.setVisibility(View.GONE);
			imageHolder.chatItem.setVisibility(View.VISIBLE);
			if(chatItem.role == ChatData.MY_CHAT){
				// These types set a background resource instead of an image bitmap, choosing the
				// right or left drawable by role.
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_redpaper_right);
			}else{
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_redpaper_left);
			}
			break;
		case ChatData.TRANSFER_TYPE:
			imageHolder.chatEdit.setVisibility(View.GONE);
			imageHolder.chatItem.setVisibility(View.VISIBLE);
			if(chatItem.role == ChatData.MY_CHAT){
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_transfer_send_right);
			}else{
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_transfer_send_left);
			}
			break;
		case ChatData.RECEIVE_TYPE:
			imageHolder.chatEdit.setVisibility(View.GONE);
			imageHolder.chatItem.setVisibility(View.VISIBLE);
			if(chatItem.role == ChatData.MY_CHAT){
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_transfer_receive_right);
			}else{
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_transfer_receive_left);
			}
			break;
		case ChatData.VOICE_TYPE:
			imageHolder.chatEdit.setVisibility(View.GONE);
			imageHolder.chatItem.setVisibility(View.VISIBLE);
			if(chatItem.role == ChatData.MY_CHAT){
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_voice_right);
			}else{
				imageHolder.chatItem.setBackgroundResource(R.drawable.icon_voice_left);
			}
			break;
		default:
				break;
		}
		// Both head paths are resolved on every bind, and only the one matching the role is used.
		String myHeadPath = ImageUtil.getSavePath("myhead.jpg", activity);
		String otherHeadPath = ImageUtil.getSavePath("otherhead.jpg", activity);
		if(chatItem.role == ChatData.MY_CHAT){
			//用户
			if(ImageUtil.isFileHave(myHeadPath)){
				Log.e("MESSAGEADAPTER", "savaPath="+myHeadPath);
				// On a cache miss, the file is decoded, passed through covertBitmapToHead and
				// cached under its path, so later rows skip decoding. The view then gets
				// covertBitmapToHead applied to whatever the cache returned.
				tempBitmap = ImageUtil.getBitmapFromCache(myHeadPath);
				if(tempBitmap == null){
					tempBitmap = ImageUtil.getBitmap(myHeadPath);
					tempBitmap = ImageUtil.covertBitmapToHead(tempBitmap,activity);
					ImageUtil.addBitmapToCache(myHeadPath, tempBitmap);
				}
				imageHolder.chatHeadView.setImageBitmap(ImageUtil.covertBitmapToHead(tempBitmap,activity));
			}else{
				// Without a saved head file, the user's rows fall back to head01 and other rows to
				// head02.
				imageHolder.chatHeadView.setImageResource(R.drawable.head01);
			}
		}else{
			if(ImageUtil.isFileHave(otherHeadPath)){
				Log.e("MESSAGEADAPTER", "savaPath="+otherHeadPath);
				tempBitmap = ImageUtil.getBitmapFromCache(otherHeadPath);
				if(tempBitmap == null){
					tempBitmap = ImageUtil.getBitmap(otherHeadPath);
					tempBitmap = ImageUtil.covertBitmapToHead(tempBitmap,activity);
					ImageUtil.addBitmapToCache(otherHeadPath, tempBitmap);
				}
				imageHolder.chatHeadView.setImageBitmap(ImageUtil.covertBitmapToHead(tempBitmap,activity));
			}else{
				imageHolder.chatHeadView.setImageResource(R.drawable.head02);
			}
		}
		return convertView;
	}
	/**
	 * Only chatData, chatAddContent, chatHeadView, chatItem and chatEdit are assigned in getView;
	 * the other fields stay null.
	 */
	class ImageHolder {
		public ChatItem chatData; // the item this row was built for
		public TextView chatTextView; // 文字内容
		public TextView chatPictureView; // 图片内容
		public TextView chatVoiceView;
		public TextView chatTransferView; // 转账内容
		public TextView chatRedPaperView; // 红包内容

		public ImageView chatDelete; // 删除按钮
		public ImageView chatItem;
		
		public ImageView chatHeadView; // 头像
		public FrameLayout chatAddContent; // chat_left或chat_right布局

		public RelativeLayout chatChat;

		public TextView chatEdit;
		public FrameLayout chatContent; // 正文
	}
}
