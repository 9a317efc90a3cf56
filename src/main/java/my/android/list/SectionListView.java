/*
 * Turns a ListView into a sectioned list driven by overridable hooks for section count, rows per
 * section, header and footer text and heights, body views and body selectability. setup installs
 * an adapter that flattens the sections into the shared rows list of ranges. View lookup, view
 * types, enablement and clicks all find the range holding a flat position and convert it to a
 * section plus offset. setup must run before anything shows, and refresh rebuilds the ranges after
 * the hook data changes.
 */
package my.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public class SectionListView extends ListView {
	private class SectionAdapter extends BaseAdapter {
		
		private Context context;
		private int bodyTypeCount;
		private int[] bodyTypes;
		private int rowCount=0;
		private int viewTypeCount=0;
		public SectionAdapter(Context context, int bodyTypeCount, int[] bodyTypes){
			super();
			this.context=context;
			load(bodyTypeCount, bodyTypes);
		}
		
		public void reload(){
			load(bodyTypeCount, bodyTypes);
		}
		/**
		 * Rebuilds the row ranges from the section hooks. bodyTypes needs an entry, a body view
		 * type below bodyTypeCount, for every section index below getSectionCount().
		 */
		public void load(int bodyTypeCount, int[] bodyTypes){
			this.bodyTypeCount=bodyTypeCount;
			this.bodyTypes=bodyTypes;
			boolean hasHeader=false; boolean hasFooter=false;
			int sectionCount=getSectionCount();
			// Body types are 0 to bodyTypeCount - 1, the header type is bodyTypeCount and the
			// footer type bodyTypeCount + 1, so a footer needs both counted.
			rowCount=0; viewTypeCount=bodyTypeCount;
			rows.clear();
			// Example: one section with a header, 3 body rows and a footer yields HEADER 0-0, BODY
			// 1-3 and FOOTER 4-4, for a rowCount of 5; a section with 0 rows adds a BODY range
			// whose end is below its start, which no position matches.
			for (int i = 0; i<sectionCount; i++){
				if (getHeaderText(i)!=null){
					rows.add(new Row(rowCount, rowCount, "HEADER", i, bodyTypeCount));
					rowCount++;
					hasHeader=true;
				}
				int count=getRowCount(i);
				rows.add(new Row(rowCount, rowCount+count-1, "BODY", i, bodyTypes[i]));
				rowCount+=count;
				if (getFooterText(i)!=null){
					rows.add(new Row(rowCount, rowCount, "FOOTER", i, bodyTypeCount+1));
					rowCount++;
					hasFooter=true;
				}
			}
			// With bodyTypeCount 2 and both headers and footers present, viewTypeCount ends at 4.
			if (hasHeader || hasFooter) viewTypeCount++;
			if (hasFooter) viewTypeCount++;
		}
		@Override
		public boolean areAllItemsEnabled() {return false;}

		@Override
		public int getCount() {
			return rowCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Row row=findRow(position);
			// Rows with equal view types share recycled views.
			return row.viewType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row=findRow(position);
			View v=null;
			if (row.type.equals("BODY")){
				// The offset is relative to the range start, so position 3 in a body starting at 1
				// becomes offset 2.
				return getBodyView(convertView, parent, new Position(row.section, position-row.start));
			} else if (row.type.equals("HEADER")){
				HeaderView header=null;
				// Header views are recycled across sections, and getHeaderHeight is read only when
				// a new one is built, so a reused header keeps the height it was created with.
				if (convertView!=null&&convertView instanceof HeaderView) header=(HeaderView)convertView;
				else header=new HeaderView(context, getHeaderHeight(row.section));
				v=header; header.setText(getHeaderText(row.section));
			} else if (row.type.equals("FOOTER")){
				FooterView footer=null;
				if (convertView!=null&&convertView instanceof FooterView) footer=(FooterView)convertView;
				else footer=new FooterView(context, getFooterHeight(row.section));
				v=footer; footer.setText(getFooterText(row.section));
			}
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return viewTypeCount;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			Row row=findRow(position);
			// Header and footer rows are never enabled; body rows defer to isBodySelectable.
			if (!row.type.equals("HEADER")&&!row.type.equals("FOOTER")){
				Position pos=new Position(row.section, position-row.start);
				return isBodySelectable(pos);
			}
			return false;			
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {}
		
	}
	
	private class Row {
		int start;
		int end;
		String type;
		int section;
		int viewType;
		public Row(int start, int end, String type, int section, int viewType) {
			super();
			this.start = start;
			this.end = end;
			this.type = type;
			this.section = section;
			this.viewType=viewType;
		}
		
	}
	private SectionAdapter adapter;
	
	/**
	 * Shared by the adapter and the click listener; ordered by start and rebuilt from scratch on
	 * every load.
	 */
	private ArrayList<Row> rows=new ArrayList<Row>();
	public SectionListView(Context context) {
		super(context);
	}

	/**
	 * Linear scan for the range that contains rowIndex; returns null when none does, such as for a
	 * position past the last row.
	 */
	private Row findRow(int rowIndex){
		for (Iterator<Row> iterator=rows.iterator(); iterator.hasNext();){
			Row row=iterator.next();
			if (row.start<=rowIndex && rowIndex <= row.end){
				return row;
			}
		}
		return null;
	}
	
	/**
	 * Defaults give 40 dp footers and 50 dp headers; override these to vary the size by section.
	 */
	public int getFooterHeight(int sectionIndex) {
		return 40;
	}

	public int getHeaderHeight(int sectionIndex) {
		return 50;
	}
	
	/**
	 * The default hooks describe an empty list: no sections, no rows, and no headers or footers.
	 */
	public int getRowCount(int sectionIndex){
		return 0;
	}
	
	public int getSectionCount(){
		return 0;
	}
	
	public String getFooterText(int sectionIndex){
		return null;
	}
	
	public String getHeaderText(int sectionIndex){
		return null;
	}

	/*
	 * body view
	 */
	public View getBodyView(View convertView, ViewGroup parent, Position pos){
		return null;
	}
	
	/*
	 * body view selectable
	 */
	public boolean isBodySelectable(Position pos){
	    return false;	
	}
	
	/*
	 * body selected event handler
	 */
	public void onBodyClick(View v, Position pos){
	}
	
	/**
	 * Must run before refresh or invalidateSection, which use the adapter created here; bodyTypes
	 * holds each section's body view type.
	 */
	protected void setup(Context context, int bodyTypeCount, int[] bodyTypes){	
		adapter=new SectionAdapter(context, bodyTypeCount, bodyTypes);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long id) {
				// Clicks on headers and footers are ignored, and a body click reaches onBodyClick
				// only when isBodySelectable agrees.
				Row row=findRow(pos);
				if (row.type.equals("BODY")){
					Position p = new Position(row.section, pos-row.start);
					if (isBodySelectable(p)){
						onBodyClick(v, p);
					}
				}
			}
		});
	}

	/*
	 * refresh all views
	 */
	public void refresh(){
		// Ranges are rebuilt with the stored bodyTypeCount and bodyTypes before the list re-reads
		// them.
		adapter.reload();
		adapter.notifyDataSetChanged();
		setAdapter(adapter);
	}
	
	/*
	 * refresh visible views
	 */
	public void invalidateSection(int section){
		// Redraws the visible rows without reloading the ranges, so it fits content changes that
		// keep the section and row counts.
		adapter.notifyDataSetChanged();
		invalidateViews();
	}
}
