/*
 * Binds a list of string maps to rows and then restyles each row: the line-name field is coloured
 * by network name, and position 0 is styled as a header except on the two filter screens.
 * Global.SpAdapterCallingActivity decides whether a row shows a ToggleButton or a CheckBox, and
 * each is checked from the row's hidden ON/OFF text. When a user flips one, the matching entries
 * in a shared Global list and its exclusion list are updated. The row's ON/OFF text is then
 * rewritten, so it always holds the row's latest state.
 */
package com.norlarix.londonunderground;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter {
	
	 private Context myContext;
	 /**
	  * Captured once from the first row built and kept for all later rows, so header rows can get
	  * back the layout's default text colours after recycled rows were turned white.
	  */
	 ColorStateList textCols;

	 public SpAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
		 
		super( context,items,resource, from, to );
		
	    this.myContext = context;

	
	 }


	 /**
	  * Recycled rows arrive through convertView with styling left from an earlier position, which
	  * is why backgrounds are reset to transparent and text colour is set again on every call.
	  */
	 public View getView(final int position,
			View convertView,
			ViewGroup parent)
	 {
		// call the superclass to do the creation
		View v = super.getView(position, convertView, parent);

		TextView line = v.findViewById(R.id.line);
		TextView fnam = v.findViewById(R.id.fnam);
		TextView tnam = v.findViewById(R.id.tnam);

		TextView onofftext =v.findViewById(R.id.onofftext);
		ToggleButton tb = v.findViewById(R.id.onoff);
		CheckBox cb = v.findViewById(R.id.checkBox);
		
		if (textCols == null) textCols=line.getTextColors();
		
		line.setBackgroundColor(Color.TRANSPARENT);


		
		// Rows after the first get white text; row 0 gets the saved default colours.
		if (position>0)
			line.setTextColor(myContext.getResources().getColor( R.color.white ));

		else
			line.setTextColor(textCols);

		fnam.setBackgroundColor(Color.TRANSPARENT);
		tnam.setBackgroundColor(Color.TRANSPARENT);

		// These values are the data SimpleAdapter has just bound for this position, so the styling
		// follows the row's data, not its position.
		String tmpline = line.getText().toString();
		String tmpfrom = fnam.getText().toString();
		String tmpto = tnam.getText().toString();
		
		
			// Each name is matched exactly by its own if, so a name not listed keeps the
			// transparent background.
			if (tmpline.equals("Bakerloo")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.bak ));
			if (tmpline.equals("Central")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.cen ));
			if (tmpline.equals("Circle")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.cir ));
			if (tmpline.equals("District")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.dis ));
			if (tmpline.equals("Hammersmith City")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.ham ));
			if (tmpline.equals("Jubilee")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.jub ));
			if (tmpline.equals("Metropolitan")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.met ));
			if (tmpline.equals("Northern")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.nor ));
			if (tmpline.equals("Piccadilly")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.pic ));
			if (tmpline.equals("Victoria")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.vic ));
			if (tmpline.equals("Waterloo City")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.wat ));
			if (tmpline.equals("Overground")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.ovr ));
			if (tmpline.equals("DLR")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.dlr ));
			if (tmpline.equals("London Trams")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.trm ));
			// Matched with contains, so any name that includes either phrase takes this colour.
			if (tmpline.contains("TfL Rail") || tmpline.contains("Elizabeth")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.elz ));
			if (tmpline.equals("Greater Anglia")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.ga ));
			if (tmpline.equals("Chiltern Railways")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.ch ));
			if (tmpline.equals("c2c")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.cc ));
			if (tmpline.equals("Great Western")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.gw ));
			if (tmpline.equals("Great Northern")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.gn ));
			if (tmpline.equals("Heathrow Connect")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.hc ));
			if (tmpline.equals("Heathrow Express")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.hx ));
			if (tmpline.equals("West Midlands")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.lm ));
			if (tmpline.equals("Southern")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.sn ));
			if (tmpline.equals("Southeastern")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.se ));
			if (tmpline.equals("South Western")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.sw ));
			if (tmpline.equals("Thameslink")) 
				line.setBackgroundColor(myContext.getResources().getColor( R.color.tl ));
			
			
		
		// On the two filter screens row 0 gets no header styling and is treated like every other
		// row.
		if (position==0 && !Global.SpAdapterCallingActivity.equals("FilterLines") && !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines"))
				{
				line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
				line.setTextColor(textCols);
				}
		else {
			// An empty line with a from-name gives a full-width band in the back colour. When both
			// line and from are set the text is small and white, and when line is set and to is
			// empty it is medium and white. The last rule wins when both apply: line "Central",
			// from "X", to "" ends up medium.
			if (tmpline.equals("") && !tmpfrom.equals("")) {
				line.setBackgroundColor(myContext.getResources().getColor( R.color.back ));
				fnam.setBackgroundColor(myContext.getResources().getColor( R.color.back ));
				tnam.setBackgroundColor(myContext.getResources().getColor( R.color.back ));
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);	
			}
			
			if (!tmpline.equals("") && !tmpfrom.equals("")){
				line.setTextAppearance(myContext, android.R.style.TextAppearance_Small);	
				line.setTextColor(myContext.getResources().getColor( R.color.white ));
			}
			
			if (!tmpline.equals("") && tmpto.equals("")){
				line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);	
				line.setTextColor(myContext.getResources().getColor( R.color.white ));
			}
				
		}

		
		// The hidden per-row state; any text other than "OFF" counts as on.
		String thisline = onofftext.getText().toString();
		
		// If the caller is neither filter screen, both controls keep the visibility set in the
		// layout.
		if (Global.SpAdapterCallingActivity.equals("FilterLines")) {
			tb.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);
			if (thisline.equals("OFF")) tb.setChecked(false);
			else tb.setChecked(true);
		}
		
		if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
			tb.setVisibility(View.GONE);
			cb.setVisibility(View.VISIBLE);
			if (thisline.equals("OFF")) cb.setChecked(false);
			else cb.setChecked(true);
		}


		// A new listener is attached on every call, so a recycled button drops the one bound to
		// its old row. The setChecked calls above run before this, while the old listener is still
		// attached. That call is a no-op because the button state already matches the row text
		// that onoffbefore reads.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	String line="",onoffnow="",onoffbefore="";
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	
		    	
		    	if (buttonView.isChecked()) onoffnow="ON"; else onoffnow="OFF";
		    	// The button's direct parent must be the row holding fnam and onofftext, and the
		    	// key matched in the list is the fnam text, not the line text.
		    	View view= (View) buttonView.getParent();
		    	line = ((TextView) view.findViewById(R.id.fnam)).getText().toString();
		    	onoffbefore = ((TextView) view.findViewById(R.id.onofftext)).getText().toString();

		    	if (!onoffnow.equals(onoffbefore)) {
			    	
			    	// Every entry whose "line" equals that key is updated and marked changed. The
			    	// contains checks keep linesExcluded free of duplicates, and the code does
			    	// nothing when the list is null or empty.
			    	if (Global.lineinclusion != null && Global.lineinclusion.size() > 0 ) {

			    	int i=Global.lineinclusion.size();
			    	
			    	for (int k=0;k<i;k++) {
			    		HashMap<String,String> pln = Global.lineinclusion.get(k);

			    		if (pln.get("line").equals(line)) {
			    			pln.put("include", onoffnow);
			    			
			    			pln.put("changed", "Y");

			    			if (onoffnow.equals("OFF") && !Global.linesExcluded.contains(line)) Global.linesExcluded.add(line);
	    			    			
		    				if (onoffnow.equals("ON") && Global.linesExcluded.contains(line)) Global.linesExcluded.remove(line);
		    			     			    			
			    		}
		    			
			    	}
			    	
			    	}

			    	if (Global.toggleToast.equals("ON")) {
				    	
				    	
				    	// Shown at most once while toastFilterOnce stays "done", and only when
				    	// toasts are on.
				    	if (Global.toastFilterOnce.equals("")) {
							Toast.makeText(myContext, myContext.getResources().getString(R.string.filterToast1)
							+ String.format(myContext.getResources().getString(R.string.filterToast2),
							myContext.getResources().getString(R.string.filterSave)), Toast.LENGTH_SHORT).show();
				    		Global.toastFilterOnce = "done";
				    	}
				    	
			    	}
			    	// The row now holds the new state, so flipping it back is a change too.
			    	((TextView) view.findViewById(R.id.onofftext)).setText(onoffnow);
		    	
		    	}
		    	
			}
		});
		
		
		
		// The CheckBox variant repeats the toggle logic against Global.linefiltration and
		// Global.routesLinesExcl and shows no toast.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	String line="",onoffnow="",onoffbefore="";
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	
		    	
		    	if (buttonView.isChecked()) onoffnow="ON"; else onoffnow="OFF";
		    	View view= (View) buttonView.getParent();
		    	line = ((TextView) view.findViewById(R.id.fnam)).getText().toString();
		    	onoffbefore = ((TextView) view.findViewById(R.id.onofftext)).getText().toString();
		    	
		    	if (!onoffnow.equals(onoffbefore)) {	    		
	
		    		if (Global.linefiltration != null &&  Global.linefiltration.size() > 0 ) {

		    			int i=Global.linefiltration.size();
		    			for (int k=0;k<i;k++) {
		    				HashMap<String,String> pln = Global.linefiltration.get(k);
		    				if (pln.get("line").equals(line)) {
		    					pln.put("include", onoffnow);
		    					pln.put("changed", "Y");
		    					if (onoffnow.equals("OFF") && !Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.add(line);
		    					if (onoffnow.equals("ON") && Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.remove(line);
		    				}
		    			}
		    		}		    		
		    		((TextView) view.findViewById(R.id.onofftext)).setText(onoffnow);

		    	}

			}
			
		
		});

		// The row is returned with the listeners it now holds, so later taps act on whichever row
		// currently owns the view.
		return v;
	
	   }

}
