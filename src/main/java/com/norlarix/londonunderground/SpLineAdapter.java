/*
 * Binds a list of string maps to rows of the listrowd layout, copying one map value into each text
 * view, and filters those rows by a case-insensitive substring match on the "name" entry. The
 * constructor points both the full list and the shown list at the same list object. The filter
 * builds a new shown list from the full one and swaps it in on publish. getCount, getItem and
 * getView all read the shown list, so they follow the latest filter result. The name view's
 * default text colours are captured on the first bind and restored on every bind before the
 * greying rule runs.
 */
package com.norlarix.londonunderground;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpLineAdapter extends SimpleAdapter implements Filterable{

	private Context myContext;
	/**
	 * OriginalList keeps the list passed in; FilteredList is what the adapter shows and is
	 * replaced by each filter result, and at construction both refer to the same list.
	 */
	private ArrayList<HashMap<String, String>> FilteredList, OriginalList;
	private LayoutInflater mInflater;
	/**
	 * Default text colours of the name view, taken from the first row bound, so a recycled row
	 * that was greyed can be reset.
	 */
	ColorStateList textCols;

	public SpLineAdapter(Context context, ArrayList<HashMap<String, String>> d,
			int resource, String[] from, int[] to) {

		super(context, d, resource, from, to);
		myContext = context;
		OriginalList = d;
		FilteredList = d;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return FilteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return FilteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, so the same row can get a different
		// id after the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		    // A recycled row is reused when given; otherwise listrowd is inflated with no parent.
		    if (convertView == null){
		    	view = mInflater.inflate(R.layout.listrowd, null);
		    }
		    else {
		    	view = convertView;
		    }
		
		TextView nam = view.findViewById(R.id.nam);
		TextView B = view.findViewById(R.id.B);
		TextView C = view.findViewById(R.id.C);
		TextView I = view.findViewById(R.id.I);
		TextView D = view.findViewById(R.id.D);
		TextView H = view.findViewById(R.id.H);
		TextView J = view.findViewById(R.id.J);
	    TextView M = view.findViewById(R.id.M);
	    TextView N = view.findViewById(R.id.N);
	    TextView P = view.findViewById(R.id.P);
	    TextView V = view.findViewById(R.id.V);
	    TextView W = view.findViewById(R.id.W);
	    TextView O = view.findViewById(R.id.O);
	    TextView L = view.findViewById(R.id.L);
	    TextView Z = view.findViewById(R.id.Z);
	    TextView ELZ = view.findViewById(R.id.ELZ);
	    TextView A = view.findViewById(R.id.A);
	    TextView E = view.findViewById(R.id.E);
	    TextView F = view.findViewById(R.id.F);
	    TextView G = view.findViewById(R.id.G);
	    TextView K = view.findViewById(R.id.K);
	    TextView Q = view.findViewById(R.id.Q);
	    TextView Rtv = view.findViewById(R.id.R);
	    TextView S = view.findViewById(R.id.S);
	    TextView T = view.findViewById(R.id.T);
	    TextView U = view.findViewById(R.id.U);
	    TextView X = view.findViewById(R.id.X);
	    TextView Y = view.findViewById(R.id.Y);
	    TextView LIVE = view.findViewById(R.id.live);
	    
	    // Taken before any colour change in this method, so the cached colours are the layout's
	    // own.
	    if(textCols==null) textCols = nam.getTextColors();
	    
		HashMap<String,String> data = FilteredList.get(position);
	    
	    nam.setText(data.get("name"));
		B.setText(data.get("B"));
		C.setText(data.get("C"));
		I.setText(data.get("I"));
		D.setText(data.get("D"));
		H.setText(data.get("H"));
		J.setText(data.get("J"));
		M.setText(data.get("M"));
		N.setText(data.get("N"));
		P.setText(data.get("P"));
		V.setText(data.get("V"));
		W.setText(data.get("W"));
		O.setText(data.get("O"));
		L.setText(data.get("L"));
		Z.setText(data.get("Z"));
		// The ELZ view reads the key "1", not "ELZ".
		ELZ.setText(data.get("1"));
		A.setText(data.get("A"));
		E.setText(data.get("E"));
		F.setText(data.get("F"));
		G.setText(data.get("G"));
		K.setText(data.get("K"));
		Q.setText(data.get("Q"));
		Rtv.setText(data.get("R"));
		S.setText(data.get("S"));
		T.setText(data.get("T"));
		U.setText(data.get("U"));
		X.setText(data.get("X"));
		Y.setText(data.get("Y"));
		LIVE.setText(data.get("live"));
		
		// Reset first, because a recycled view may still be grey from an earlier row that was not
		// live.
		nam.setTextColor(textCols);	
		String liveFlag = data.get("live");
		// lines that are not live are shown greyed out
		if (liveFlag != null) {														
			// Only the exact value "N" greys the name; a missing flag, "n" or any other value
			// keeps the colours restored above.
			if (liveFlag.equals("N")) nam.setTextColor(Color.LTGRAY);	  
		}
 	   
		return view;
	}

	@Override
	public Filter getFilter() {
	    // Each call returns a new Filter that reads this adapter's OriginalList and writes its
	    // FilteredList.
	    return new Filter() {

			@Override
	        protected FilterResults performFiltering(CharSequence constraint) {

	            FilterResults results = new FilterResults();
	            ArrayList<HashMap<String, String>> FilteredArrList = new ArrayList<HashMap<String, String>>();

	            // A null or empty constraint returns the original list itself, so clearing the
	            // search shows every row again.
	            if (constraint == null || constraint.length() == 0) {
	                results.values = OriginalList;
	                results.count = OriginalList.size();
	            }
	            else {
	            	int itemSize = OriginalList.size();
	            	// Matching rows keep their original order, and each is the same map object as
	            	// in the original list.
	            	for (int i=0; i<itemSize;i++) {
		            	HashMap<String,String> filterableRow = OriginalList.get(i);
	                    String filterableStringName = filterableRow.get("name");
	                    // Both the name and the constraint are lowercased, so "bank" and "Bank"
	                    // both match "Bank". Every row needs a "name" entry here.
	                    if (filterableStringName.toLowerCase().contains(constraint.toString().toLowerCase()))
	                        FilteredArrList.add(filterableRow);
	                }
		           results.values = FilteredArrList;
	               results.count = FilteredArrList.size();
	            }
	            
	            return results;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	// Runs after performFiltering; swapping the list and then notifying makes getCount
	        	// and getView use the new rows.
	        	FilteredList = (ArrayList<HashMap<String, String>>) results.values;
	            notifyDataSetChanged();
	        }
	    };
	}
}
