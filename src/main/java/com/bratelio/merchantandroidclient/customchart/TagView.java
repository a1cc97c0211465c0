/*
 * A right-aligned grey TextView given a 130 by 60 size by its own layout call, so its drawing
 * cache can be rendered onto the chart without a parent.
 */
package com.bratelio.merchantandroidclient.customchart;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView{

	public TagView(Context context,String txt) {
		 super(context);
		 this.setTextSize(16);
		 this.setText(txt);
		 this.setTextColor(Color.rgb(210, 209, 209));
		 this.layout(0, 0, 130, 60);
		 this.setDrawingCacheEnabled(true);
		 this.setGravity(Gravity.RIGHT);
		
	}

}
