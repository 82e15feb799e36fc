/*
 * Draws a chart highlight marker as a label with the rounded value of the selected entry, centered
 * horizontally above the touched point. Its offsets move the view left by half its width and up by
 * its full height.
 */
package pl.zenteno.android.speedometer2.helpers;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.highlight.Highlight;

import pl.zenteno.android.speedometer2.R;

public class ChartMarkerView extends MarkerView
{
    public TextView valueLabel;
    public RelativeLayout markerContainer;

    public ChartMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);
        valueLabel = findViewById(R.id.labelTv);
        markerContainer = findViewById(R.id.containerRl);
    }

    @Override
    public int getXOffset(float xpos)
    {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos)
    {
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight)
    {
        // Rounds the entry value to a whole number; 37.6 shows as 38.
        valueLabel.setText(Math.round(entry.getVal()) + "");


        // Sets the container's minimum height to its width from the last layout, so the marker is
        // at least as tall as it is wide.
        int width = markerContainer.getWidth();
        markerContainer.setMinimumHeight(width);
    }
}
