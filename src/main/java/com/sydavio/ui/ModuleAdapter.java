/*
 * Feeds an expandable list of Module groups, each having the modules from its getChild list as
 * children. The constructor splits the input into two parallel structures, the group list and one
 * child list per group, and loads the colors and logos once so binding rows reuses them.
 * getGroupView and getChildView read these by position and choose label, logo and separator style
 * from each module's type string, with "eday", "search" and "qr_code" as the cases handled.
 */
package com.sydavio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavio.model.Module;
import com.ralratia.www.R;

import java.util.ArrayList;
import java.util.List;

public class ModuleAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the group list as passed in; submodule.get(i) holds the children of module.get(i).
	 */
	private List<Module> module;
    private final ArrayList<ArrayList<Module>> submodule = new ArrayList<ArrayList<Module>>();
    protected LayoutInflater inflater;
    
	private final int green, black, blue, grey;
	private final Drawable logoSearch, logoQRCode;
	
	public ModuleAdapter(Context c, List<Module> listModule) {
		implementList(listModule);
		
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		green = c.getResources().getColor(R.color.green_382);
		black = c.getResources().getColor(R.color.black);
		blue = c.getResources().getColor(R.color.blue_2935);
		grey = c.getResources().getColor(R.color.grey_2);
		
		logoSearch = c.getResources().getDrawable(R.drawable.logo_search);
		logoQRCode = c.getResources().getDrawable(R.drawable.logo_qr_code);
	}
	
	/**
	 * Appends one child list per module in input order, left empty when getChild is null, so group
	 * index i and submodule index i refer to the same module.
	 */
	public void implementList(List<Module> listModule) {
		module = listModule;
		for(Module m : listModule) {
			this.submodule.add(new ArrayList<Module>());
			if (m.getChild() != null) for(Module child : m.getChild()) {
				this.submodule.get(this.submodule.size() - 1).add(child);
			}
		}
	}

    @Override
    public int getGroupCount() { return module.size(); }

    @Override
    public int getChildrenCount(int groupPosition) { return this.submodule.get(groupPosition).size(); }

    @Override
    public Module getGroup(int groupPosition) { return module.get(groupPosition); }

    @Override
    public Module getChild(int groupPosition, int childPosition) { return this.submodule.get(groupPosition).get(childPosition); }

    @Override
    public long getGroupId(int groupPosition) { return groupPosition; }

    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	ViewModuleHolder holder;
        
        if (convertView == null) {
        	holder = new ViewModuleHolder();
            
        	convertView = inflater.inflate(R.layout.cell_module, null);
        	holder.label = (TextView)convertView.findViewById(R.id.module_label);
        	holder.labelEday = (LinearLayout)convertView.findViewById(R.id.title_energy_day);
        	holder.moduleLogo = (ImageView)convertView.findViewById(R.id.module_logo);
        	holder.moduleSeparator = convertView.findViewById(R.id.module_separator);
        	
            convertView.setTag(holder);
        } else holder = (ViewModuleHolder)convertView.getTag();
        
        // The type must be non-null, because every branch below calls equals on it.
        Module g = this.getGroup(groupPosition);        
        
        holder.label.setText(g.getLabel());
        
        // An eday group hides the plain label and shows the title_energy_day layout instead, and
        // INVISIBLE keeps the label's space. Other groups reset both views, since the row may be
        // reused from an eday group.
        if (g.getType().equals("eday")) {
        	holder.label.setVisibility(View.INVISIBLE);
        	holder.labelEday.setVisibility(View.VISIBLE);
        } else {
        	holder.label.setText(g.getLabel());
        	holder.label.setVisibility(View.VISIBLE);
        	holder.labelEday.setVisibility(View.INVISIBLE);
        }
        
        // Only search groups get the blue label; every other group is set back to black.
        if (g.getType().equals("search")) {
        	holder.label.setTextColor(blue);
        } else holder.label.setTextColor(black);
        
        // Groups that are neither search nor qr_code get a null drawable, which clears any logo
        // left by a reused row.
        if (g.getType().equals("search")) {
        	holder.moduleLogo.setImageDrawable(logoSearch);
        } else if (g.getType().equals("qr_code")) {
        	holder.moduleLogo.setImageDrawable(logoQRCode);
        } else holder.moduleLogo.setImageDrawable(null);

        // The first group has no separator above it.
        if (groupPosition == 0) {
        	holder.moduleSeparator.setVisibility(View.INVISIBLE);
        } else holder.moduleSeparator.setVisibility(View.VISIBLE);
        
        // A separator is green when it touches an eday group from either side. For types [search,
        // eday, qr_code, search], group 0 is hidden, group 1 is green because it is eday, group 2
        // is green because the previous group is eday, and group 3 is grey.
        if (g.getType().equals("eday") || (groupPosition > 0 && getGroup(groupPosition - 1).getType().equals("eday"))) {
        	holder.moduleSeparator.setBackgroundColor(green);
        } else holder.moduleSeparator.setBackgroundColor(grey);
        
        return convertView;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	ViewModuleHolder holder;
        
        if (convertView == null) {
        	holder = new ViewModuleHolder();
            
        	// Child rows use their own layout, and the holder's labelEday field is not looked up,
        	// so it stays null for them.
        	convertView = inflater.inflate(R.layout.cell_module_eday, null);
        	holder.label = (TextView)convertView.findViewById(R.id.module_label);
        	holder.moduleLogo = (ImageView)convertView.findViewById(R.id.module_logo);
        	holder.moduleSeparator = convertView.findViewById(R.id.module_separator);
        	
            convertView.setTag(holder);
        } else holder = (ViewModuleHolder)convertView.getTag();
        
        Module child = this.getChild(groupPosition, childPosition);
        
        holder.label.setText(child.getLabel());
        
        // Only qr_code children get a logo; any other type clears it.
        if (child.getType().equals("qr_code")) {
        	holder.moduleLogo.setImageDrawable(logoQRCode);
        } else holder.moduleLogo.setImageDrawable(null);
        
        return convertView;
    }
	
	private static class ViewModuleHolder {
		public TextView label;
		public LinearLayout labelEday;
		public ImageView moduleLogo;
		public View moduleSeparator;
	}
	
}
