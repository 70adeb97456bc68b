/*
 * Feeds an expandable list where each group is a name string with an icon and its children are
 * Season or Team objects shown by their name. The full children map is never changed. filter
 * builds a narrowed copy into shownChildren, and every child count, child lookup and child view
 * reads that copy, so the list shows the filtered set until filter runs again.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renvato.liga1.model.Season;
import com.renvato.liga1.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The drawer's groups with their icons and their Season or Team children, which filter keeps by name. */
public class DrawerAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<String> groups;
    private final HashMap<String, List<Object>> children;
    /**
     * Starts as the very same map as children. After filter it is a new map holding one list per
     * group key, and a list may be empty.
     */
    private HashMap<String, List<Object>> shownChildren;

    public DrawerAdapter(Context context, List<String> groups, HashMap<String, List<Object>> children) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
        shownChildren = children;
    }

    /** Keeps the children whose name holds the text, ignoring case; empty text keeps all. */
    public void filter(String text) {
        shownChildren = new HashMap<>();
        for (Map.Entry<String, List<Object>> group : children.entrySet()) {
            List<Object> kept = new ArrayList<>();
            for (Object child : group.getValue()) {
                // Both sides are lowercased, so the text "mil" keeps a child named "AC Milan". An
                // empty text is contained in every name, so every child is kept.
                if (name(child).toLowerCase().contains(text.toLowerCase())) kept.add(child);
            }
            shownChildren.put(group.getKey(), kept);
        }
        notifyDataSetChanged();
    }

    private static String name(Object child) {
        // Any child that is not a Season is cast to Team. String.valueOf turns a null name into
        // the text "null", so filter and the row views never get a null name.
        return String.valueOf(child instanceof Season ? ((Season) child).getName() : ((Team) child).getName());
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the shown map counts as having no children.
        List<Object> list = shownChildren.get(groups.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return shownChildren.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
        // staying the same across filters.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A fresh row is inflated on every call, and the recycled view passed in is not used.
        TextView title = (TextView) inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        title.setText(groups.get(groupPosition));
        // The group name is the key into the icon map, and the icon is drawn to the left of the
        // text.
        title.setCompoundDrawablesWithIntrinsicBounds(Liga1MainActivity.drawerIconIds.get(groups.get(groupPosition)), 0, 0, 0);
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        TextView title = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        title.setText(name(getChild(groupPosition, childPosition)));
        return title;
    }
}
