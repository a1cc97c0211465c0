/*
 * Attaches an empty-state view to a list and finds which row sits at the list's vertical centre.
 * Both setDefaultEmptyView overloads inflate the same layout, apply an optional image and title,
 * and add the view hidden to the list's parent. They then register it with setEmptyView, so the
 * list shows or hides it as the adapter empties or fills. The overloads differ only in using the
 * inner ListView of a PullToRefreshListView. The centre helpers compare on-screen coordinates, so
 * their results depend on the list already being laid out.
 */
package com.bratelio.merchantandroidclient.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratelio.merchantandroidclient.R;

public class ListViewUtil {
	
	/*空视图配置*/
	public static class EmptyViewConfig{
		/**
		 * The image is applied only when emptyImgRes is above 0, and the title only when
		 * emptyTitle is non-null; leaving either unset keeps the layout's own content.
		 */
		public String emptyTitle;
		public int emptyImgRes;
	}
	
	/**
	 * A null list is ignored. An inner list with no parent throws IllegalArgumentException.
	 */
	public static void setDefaultEmptyView(PullToRefreshListView mListView,EmptyViewConfig emptyViewConfig){
		if(mListView != null){
			View view = null;
			ViewGroup parentOfMlistViewObj = (ViewGroup) mListView.getRefreshableView().getParent();
			if(parentOfMlistViewObj!=null && parentOfMlistViewObj instanceof ViewGroup ){
				LayoutInflater inflater = LayoutInflater.from(mListView.getContext());
				// Inflated without a root, so its layout params are set below by parent type.
				view = inflater.inflate(R.layout.empty_view, null);
				if(emptyViewConfig != null&& emptyViewConfig.emptyImgRes>0){
					((ImageView)view.findViewById(R.id.empty_view_indicator)).setImageResource(emptyViewConfig.emptyImgRes);
				}
				if(emptyViewConfig != null && emptyViewConfig.emptyTitle != null){
					((TextView)view.findViewById(R.id.empty_view_text)).setText(emptyViewConfig.emptyTitle);
				}
				// Starting GONE leaves visibility to setEmptyView.
				view.setVisibility(View.GONE);

				// Each of the three parent types gets the same full-size LinearLayout params, and
				// any other type gets none.
				if(mListView.getParent() instanceof LinearLayout){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					view.setLayoutParams(lp);
				}else if(mListView.getParent() instanceof RelativeLayout){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					view.setLayoutParams(lp);
				}else if(mListView.getParent() instanceof FrameLayout){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					view.setLayoutParams(lp);
				}
				if(parentOfMlistViewObj!=null){
					// Appended as the parent's last child.
					parentOfMlistViewObj.addView(view);
				}
				mListView.getRefreshableView().setEmptyView(view);
			}else{
				throw new IllegalArgumentException("listView的parent必须是LinearLayout、RelativeLayout或者FrameLayout");
			}
		}
	}

	/**
	 * Same steps as the pull-to-refresh overload, using the ListView's own parent.
	 */
	public static void setDefaultEmptyView(ListView mListView,EmptyViewConfig emptyViewConfig){
		if(mListView != null){
			View view = null;
			ViewGroup parentOfMlistViewObj = (ViewGroup) mListView.getParent();
			if(parentOfMlistViewObj!=null && parentOfMlistViewObj instanceof ViewGroup ){
				LayoutInflater inflater = LayoutInflater.from(mListView.getContext());
				view = inflater.inflate(R.layout.empty_view, null);
				if(emptyViewConfig != null&& emptyViewConfig.emptyImgRes>0){
					((ImageView)view.findViewById(R.id.empty_view_indicator)).setImageResource(emptyViewConfig.emptyImgRes);
				}
				if(emptyViewConfig != null && emptyViewConfig.emptyTitle != null){
					((TextView)view.findViewById(R.id.empty_view_text)).setText(emptyViewConfig.emptyTitle);
				}
				view.setVisibility(View.GONE);

				if(mListView.getParent() instanceof LinearLayout){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					view.setLayoutParams(lp);
				}else if(mListView.getParent() instanceof RelativeLayout){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					view.setLayoutParams(lp);
				}else if(mListView.getParent() instanceof FrameLayout){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					view.setLayoutParams(lp);
				}
				if(mListView.getParent()!=null){
					((ViewGroup) mListView.getParent()).addView(view);
				}
				mListView.setEmptyView(view);
			}else{
				throw new IllegalArgumentException("listView的parent必须是LinearLayout、RelativeLayout或者FrameLayout");
			}
		}
	}
	
	/**
	 * Screen-Y difference between the target's top and the list's top. A list at 200 px and a row
	 * at 350 px give 150, and the result is negative when the target is above the list.
	 */
	public static int getOffsetFromTop(ListView listView,View targetView){
		int[] location = new int[2];
		int[] location1 = new int[2];
		listView.getLocationOnScreen(location);
		targetView.getLocationOnScreen(location1);
		return location1[1]-location[1];
	}
	
	public static View getCenterViewOfList(ListView listView){
		int count;
        count = listView.getChildCount();            
        int h=listView.getHeight();
        int[] lvLoc = new int[2];
        listView.getLocationOnScreen(lvLoc);
        int[] loc = new int[2]; 
        // y is the list's vertical midpoint in screen coordinates.
        int y = lvLoc[1]+listView.getHeight()/2;
        if(count>0){
		    for (int i = 0; i < count; ++i) {
		    	View v= listView.getChildAt(i);
		       	v.getLocationOnScreen(loc);
		    	// Both edges count, so on an exact boundary the earlier child wins. The method
		    	// returns null when no child spans the midpoint, including when the list is empty.
		    	if(loc[1]<=y && loc[1]+v.getHeight()>=y)
		    		return v;
			}
        }
        
        return null;
	}
	
	/**
	 * Adapter position of the centre row, or -1 when there is none.
	 */
	public static int getPositionOfCenterView(ListView listView){
		View v = getCenterViewOfList(listView);
		if(v==null)
			return -1;
		else{
			return listView.getPositionForView(v);
		}
    		
	}
}
