/*
 * Uses the platform single-choice row, which is a TextView, and adds a start-side icon for each
 * position from the parallel icons array.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Single-choice dialog rows, each with its icon when one is given. */
public class OptionsAdapter extends ArrayAdapter<String> {
    private final int[] icons;

    public OptionsAdapter(Context context, String[] items, int[] icons) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Set on every call, so a recycled row drops its previous icon; positions past the end of
        // the icons array get 0, which means no drawable.
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(position < icons.length ? icons[position] : 0, 0, 0, 0);
        return row;
    }
}
