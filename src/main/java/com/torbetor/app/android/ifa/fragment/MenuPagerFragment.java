/*
 * Fragment showing one page of a five-slot navigation bar, with the page chosen by currentPage.
 * onCreateView and the click handler read isreal, currentPage, mMenuInfos and the activity
 * references, so these need values before the view is created. onCreateView picks the page's menu
 * items by fixed list offsets and wires each slot's touch area to clickListener, with the slot
 * index as the tag. In real mode it also starts a DownloadImageTask per slot, which fills that
 * slot's icon when its bitmap arrives. A click highlights the chosen slot and passes the page and
 * slot to the owning activity's changePage, while setMenu and selectMenu repaint the tabs through
 * the same root view.
 */
package com.torbetor.app.android.ifa.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.activity.LoginActivity;
import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.data.MenuItemInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MenuPagerFragment extends RootFragment implements View.OnClickListener{

	/**
	 * Layout inflated in onCreateView and null until then; clickListener, setMenu and selectMenu
	 * all look up tab views through it.
	 */
	private View root = null;
	
	/**
	 * Receives changePage calls when isreal is false, so it must be non-null by the first click in
	 * that mode.
	 */
	public LoginActivity 	mLoginActivity   = null;
	/**
	 * Receives changePage calls when isreal is true.
	 */
	public MainActivity 	mMainActivity	 = null;
	
	/**
	 * Page of the bar this fragment shows; 0 to 4 each have a branch in onCreateView and
	 * clickListener, and any other value leaves the slots unwired.
	 */
	public int 					currentPage   = 0;
	/**
	 * Full menu list across all pages when isreal is true; otherwise onCreateView replaces it with
	 * a new empty list.
	 */
	public ArrayList<MenuItemInfo> mMenuInfos;
	
	private LayoutInflater 		mInflater = null;
	
	/**
	 * Same length as names, eight entries each, and both end with an empty entry (0 and "").
	 */
	private int icons[] 		= {
			R.drawable.gnb_icon01,
			R.drawable.gnb_icon02,
			R.drawable.gnb_icon03,
			R.drawable.gnb_icon04,
			R.drawable.gnb_icon05,
			R.drawable.gnb_icon06,
			R.drawable.gnb_icon08,
			0
	};
	private int icons2[]= {
			R.drawable.gnb_icon01,
			R.drawable.gnb_icon02,
			R.drawable.gnb_icon03,
			R.drawable.gnb_icon04,
			R.drawable.gnb_icon05,
			R.drawable.gnb_icon06,
			R.drawable.gnb_icon07,
			R.drawable.gnb_icon08,
			R.drawable.gnb_icon09,	
			R.drawable.gnb_icon10,
			R.drawable.gnb_icon11
	};
	private String names[] 	= {
			"홈", 
			"고객상담", 
			"영업관리", 
			"교육지원", 
			"Ask Me", 
			"내정보", 
			"설정", 
			""
	};
	
	/**
	 * tabView, iconView and clickView are parallel: index i in each names the tab background, the
	 * icon and the touch area of slot i.
	 */
	private int tabView[] = {
			R.id.iv_tab1,
			R.id.iv_tab2,
			R.id.iv_tab3,
			R.id.iv_tab4,
			R.id.iv_tab5
	};
	
	private int iconView[] = {
			R.id.iv_icon1,
			R.id.iv_icon2,
			R.id.iv_icon3,
			R.id.iv_icon4,
			R.id.iv_icon5
	};
	
	private int clickView[] = {
			R.id.rl_click1,
			R.id.rl_click2,
			R.id.rl_click3,
			R.id.rl_click4,
			R.id.rl_click5
	};
	
	/**
	 * True reads mMenuInfos, downloads icons and reports clicks to mMainActivity; false starts
	 * from a fresh empty list and reports clicks to mLoginActivity.
	 */
	public boolean isreal = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the view is returned for the framework to attach.
		root = inflater.inflate(R.layout.frg_menu_list, container, false);
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// In non-real mode the list is replaced each time the view is created, so any earlier
		// contents are dropped.
		if(!isreal){
			mMenuInfos = new ArrayList<MenuItemInfo>();
		}
		
		if(currentPage==0){
			
			// Page 0 uses items 0-4, one per slot; in real mode the list needs at least five
			// entries, or get(i) throws.
			for(int i=0; i<5; i++){
				
				ImageView 	 ivTab 	 = (ImageView) root.findViewById(tabView[i]);
				ImageView 	 ivIcon  = (ImageView) root.findViewById(iconView[i]);
				RelativeLayout rlClick = (RelativeLayout) root.findViewById(clickView[i]);
				
				Log.e(">>>> ", "IS REAL : " + isreal);
				
				if(isreal){
					
					// Slot 0 keeps the background from the layout, while slots 1-4 get the normal
					// tab image.
					if(i == 0){
						
					}
					else{
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
					}
					
					// imageidx must parse as a decimal integer, because the parse sits outside the
					// try and a failure escapes onCreateView.
					int idx = Integer.parseInt(mMenuInfos.get(i).imageidx);
					Log.e(">>>> ", mMenuInfos.get(i).name);
					
					// The tag is the slot index 0-4, not the list index; clickListener reads it
					// back as an Integer.
					rlClick.setTag(i);
					rlClick.setOnClickListener(clickListener);
					
					try{
						// The task downloads on a background thread and sets ivIcon later, so the
						// loop does not wait for it.
						new DownloadImageTask(ivIcon).execute(mMenuInfos.get(i).imageUrl);
					}
					catch(Exception e){
						
						e.printStackTrace();
					}
				}
				else{
					
					if(i == 0){
						
					}
					else{
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
					}
					
					rlClick.setTag(i);
					rlClick.setOnClickListener(clickListener);
					
				}
			}
		}
		else if(currentPage ==1){
			
			// Page 1 shows items 5-9, or only the rest of the list when it has fewer than ten;
			// e.g. size 8 gives length 3, for items 5, 6 and 7. In non-real mode the list is
			// empty, so length is -5 and the loop does not run.
			int length = 5;
			if(mMenuInfos.size() < 10){
				length = mMenuInfos.size()-5;
			}
			
			for(int i=0; i<length; i++){
				
				ImageView 	 ivTab 	 = (ImageView) root.findViewById(tabView[i]);
				ImageView 	 ivIcon  = (ImageView) root.findViewById(iconView[i]);
				RelativeLayout rlClick = (RelativeLayout) root.findViewById(clickView[i]);
				
				if(isreal){
					
					ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
					
					int idx = Integer.parseInt(mMenuInfos.get(i+5).imageidx);
					
					rlClick.setTag(i);
					rlClick.setOnClickListener(clickListener);
					
					try{
						new DownloadImageTask(ivIcon).execute(mMenuInfos.get(i+5).imageUrl);
					}
					catch(Exception e){
						
						e.printStackTrace();
					}
				}
				else{
					
					ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
					
					rlClick.setTag(i);
					rlClick.setOnClickListener(clickListener);
					
				}
			}
		}		
		else{
			
			if(currentPage == 2){
				
				Log.e(">>>> ", "C : " + currentPage +", SIZE : " + mMenuInfos.size());
				// Page 2 starts at item 8 and shows four slots unless the size is 9, 10 or 11,
				// which give 1, 2 or 3; e.g. size 10 gives items 8 and 9. Non-real mode always
				// uses two slots.
				int length = 4;
				
				if(mMenuInfos.size() == 9){
					
					length = 1;
				}
				else if(mMenuInfos.size() == 10){
					
					length = 2;
				}
				else if(mMenuInfos.size() == 11){
					
					length = 3;
				}
				
				if(!isreal){
					
					length = 2;
				}
				
				for(int i=0; i<length; i++){
					
					ImageView 	 ivTab 	 = (ImageView) root.findViewById(tabView[i]);
					ImageView 	 ivIcon  = (ImageView) root.findViewById(iconView[i]);
					RelativeLayout rlClick = (RelativeLayout) root.findViewById(clickView[i]);
					
					if(isreal){
						
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
						
						int idx = Integer.parseInt(mMenuInfos.get(i+8).imageidx);
						
						rlClick.setTag(i);
						rlClick.setOnClickListener(clickListener);
						
						try{
							new DownloadImageTask(ivIcon).execute(mMenuInfos.get(i+8).imageUrl);
						}
						catch(Exception e){
							
							e.printStackTrace();
						}
					}
					else{
						
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
						
						rlClick.setTag(i);
						rlClick.setOnClickListener(clickListener);
					}
					
					// This download sits outside the isreal check, so it runs in both modes; any
					// exception from get or execute is caught and only printed.
					try{
						new DownloadImageTask(ivIcon).execute(mMenuInfos.get(i+8).imageUrl);
					}
					catch(Exception e){
						
						e.printStackTrace();
					}
				}
			}
			else if(currentPage == 3){
				
				Log.e(">>>> ", "C : " + currentPage +", SIZE : " + mMenuInfos.size());
				// Same rule as page 2 with offset 12: sizes 13, 14 and 15 give 1, 2 and 3 slots,
				// and any other size gives 4; e.g. size 14 shows items 12 and 13.
				int length = 4;
				
				if(mMenuInfos.size() == 13){
					
					length = 1;
				}
				else if(mMenuInfos.size() == 14){
					
					length = 2;
				}
				else if(mMenuInfos.size() == 15){
					
					length = 3;
				}
				
				if(!isreal){
					
					length = 2;
				}
				
				for(int i=0; i<length; i++){
					
					ImageView 	 ivTab 	 = (ImageView) root.findViewById(tabView[i]);
					ImageView 	 ivIcon  = (ImageView) root.findViewById(iconView[i]);
					RelativeLayout rlClick = (RelativeLayout) root.findViewById(clickView[i]);
					
					if(isreal){
						
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
						
						int idx = Integer.parseInt(mMenuInfos.get(i+12).imageidx);
						
						rlClick.setTag(i);
						rlClick.setOnClickListener(clickListener);
						
						try{
							new DownloadImageTask(ivIcon).execute(mMenuInfos.get(i+12).imageUrl);
						}
						catch(Exception e){
							
							e.printStackTrace();
						}
					}
					else{
						
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
						
						rlClick.setTag(i);
						rlClick.setOnClickListener(clickListener);
					}
				}
			}
			else if(currentPage == 4){
				
				Log.e(">>>> ", "C : " + currentPage +", SIZE : " + mMenuInfos.size());
				
				// Offset 16, with sizes 17, 18 and 19 giving 1, 2 and 3 slots; other sizes show
				// four slots, reading items 16 through 19.
				int length = 4;
				
				if(mMenuInfos.size() == 17){
					
					length = 1;
				}
				else if(mMenuInfos.size() == 18){
					
					length = 2;
				}
				else if(mMenuInfos.size() == 19){
					
					length = 3;
				}
				
				if(!isreal){
					
					length = 2;
				}
				
				for(int i=0; i<length; i++){
					
					ImageView 	 ivTab 	 = (ImageView) root.findViewById(tabView[i]);
					ImageView 	 ivIcon  = (ImageView) root.findViewById(iconView[i]);
					RelativeLayout rlClick = (RelativeLayout) root.findViewById(clickView[i]);
					
					if(isreal){
						
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
						
						int idx = Integer.parseInt(mMenuInfos.get(i+16).imageidx);
						
						rlClick.setTag(i);
						rlClick.setOnClickListener(clickListener);
						
						try{
							new DownloadImageTask(ivIcon).execute(mMenuInfos.get(i+16).imageUrl);
						}
						catch(Exception e){
							
							e.printStackTrace();
						}
					}
					else{
						
						ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
						
						rlClick.setTag(i);
						rlClick.setOnClickListener(clickListener);
					}
				}
			}
		}
		
		return root;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	/**
	 * Shared handler for every slot's touch area. It highlights the touched slot, resets the other
	 * four, and passes currentPage and the slot tag to changePage, so the activity must combine
	 * page and slot to find the item. A currentPage outside 0-4 makes no call.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only views tagged with an int in onCreateView reach here; a view with no tag would
			// fail the unboxing.
			int tag = (Integer) v.getTag();
			Log.d(">>>", "Tag : " + tag);
			
			for(int i=0; i<5; i++){
				
				ImageView ivTab = (ImageView) root.findViewById(tabView[i]);
				
				if(tag!=i) ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
				else	   ivTab.setBackgroundResource(R.drawable.img_navigation_section_select);
			}
			
			// Each page branch makes the same call, so only the mode decides which activity
			// receives it, and that reference must be set.
			if(isreal){
				
				if(currentPage == 0){
					
					mMainActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 1){
					
					mMainActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 2){
					
					mMainActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 3){
					
					mMainActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 4){
					
					mMainActivity.changePage("", currentPage, tag);
				}
			}
			else{
				
				if(currentPage == 0){
					
					mLoginActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 1){
					
					mLoginActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 2){
					
					mLoginActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 3){
					
					mLoginActivity.changePage("", currentPage, tag);
				}
				else if(currentPage == 4){
					
					mLoginActivity.changePage("", currentPage, tag);
				}
			}
		}
	};
	
	/**
	 * Resets all five tabs to normal. Needs onCreateView to have run so root is set.
	 */
	public void setMenu(){
		
		for(int i=0; i<5; i++){
			
			Log.e(">>>>", "setMenu : " + i + ", SIZE : 5" );
			Log.e(">>>>", "tabView : " + tabView[i]);
			
			ImageView tabItem = (ImageView) root.findViewById(tabView[i]);
			// Unlike selectMenu, this leaves no slot highlighted.
			tabItem.setBackgroundResource(R.drawable.img_navigation_section_normal);
		}
	}
	
	/**
	 * The parameter hides the field of the same name and is compared with slot indexes 0-4; any
	 * other value leaves all five normal.
	 */
	public void selectMenu(int currentPage){
		
		for(int i=0; i<5; i++){
			
			ImageView ivTab = (ImageView) root.findViewById(tabView[i]);
			
			if(currentPage == i) ivTab.setBackgroundResource(R.drawable.img_navigation_section_select);
			else				 ivTab.setBackgroundResource(R.drawable.img_navigation_section_normal);
		}
		
	}
	
	/**
	 * Loads one menu icon: the item's path is appended to a fixed host, fetched and decoded off
	 * the main thread, and then shown in the ImageView given at construction.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView mImageView;

		public DownloadImageTask(ImageView imageView){
			
			this.mImageView = imageView; //This is a constructor that allows to pass value.
		}

		protected Bitmap doInBackground(String... params) {
			
			Bitmap bitmap = null;
			String strUrl = "http://m.menu-host.example" + params[0];
			
			// try-with-resources closes the stream whether decoding succeeds or throws, and any
			// failure yields a null bitmap.
			try (InputStream isr = new URL(strUrl).openStream()) {
				
				bitmap = BitmapFactory.decodeStream(isr);
			}
			catch(Exception e){
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		/**
		 * Runs on the main thread, so the view can be touched here; a null result leaves the
		 * slot's current icon in place.
		 */
		protected void onPostExecute(Bitmap result) {
			
			if(result!=null){
				try{
					Log.w(">>>>", "Download Images Suc.");
					mImageView.setImageBitmap(result);
				}catch(Exception e){
					
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Required by View.OnClickListener; slot clicks go to clickListener, which onCreateView
	 * registers, so this body stays empty.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
