/*
 * Lists stored traces in a RecyclerView and shows a message when there are none. onCreateView
 * inflates the layout, and setupRecycler configures the list, adds a decoration that paints gaps
 * during item animations, attaches a TraceListAdapter and loads the traces through updateList. The
 * host activity must implement SettingsListener, and an UPDATE_HISTORY flag passed to
 * onStateChanged reloads the list.
 */
package pl.zenteno.android.speedometer2.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.models.Trace;

import unnamed.AnalyticsTracker;
import unnamed.LogUtils;
import unnamed.SettingsListener;
import unnamed.SettingsUpdateListener;
import unnamed.TraceListAdapter;

public class HistoryFragment extends Fragment implements SettingsUpdateListener {

    private static final String logTag = LogUtils.makeLogTag(HistoryFragment.class);

    /**
     * Created in setupRecycler; the decoration and updateList both rely on it and on rootView
     * being set first.
     */
    private RecyclerView recycler;
    private TraceListAdapter adapter;
    private View rootView;
    private SettingsListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // rootView must be set before setupRecycler, which finds the list and the empty-list
        // message inside it.
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement SettingsListener, otherwise attaching fails at once.
        if (context instanceof SettingsListener) {
            // The listener is held only between onAttach and onDetach.
            listener = (SettingsListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement SettingsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void setupRecycler(){
        recycler = rootView.findViewById(R.id.recycler_view);
        recycler.setHasFixedSize(true);

        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        // Together with stack-from-end, this shows the adapter's traces in reverse order, last
        // item first.
        recyclerLayoutManager.setReverseLayout(true);
        recyclerLayoutManager.setStackFromEnd(true);

        recycler.setLayoutManager(recyclerLayoutManager);
        setupDecoration();

        // The lambda given to the adapter only makes the empty-list message visible; updateList
        // hides it again when traces exist.
        adapter = new TraceListAdapter(getActivity(), new ArrayList<>(),
                () -> rootView.findViewById(R.id.no_logs_message).setVisibility(View.VISIBLE));

        recycler.setAdapter(adapter);

        // Loads traces right away, so the adapter and message are current on every view creation.
        updateList();
    }

    // fills the gap left by items that are animating away
    private void setupDecoration(){
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable drawable;
            boolean initialized = false;

            private void initDrawable(){
                // The drawable is created on first draw rather than in the constructor, since it
                // needs the fragment's context.
                drawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.tile_details_layout));
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if(!initialized) initDrawable();
                // Painting happens only while the item animator is running; at rest nothing is
                // drawn here.
                if(parent.getItemAnimator().isRunning()){
                    int left = 0;
                    int right = parent.getWidth();
                    int top = 0;
                    int bottom = 0;

                    int childCount = parent.getLayoutManager().getChildCount();

                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // Keeps the last child drawn above its layout spot (negative translation) and
                    // the first child drawn below it (positive translation); the gap lies between
                    // them.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            lastViewComingDown = child;
                        }
                        else if (child.getTranslationY() > 0) {
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // Both found: fill from the moving-down view's drawn bottom to the moving-up
                    // view's drawn top.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    else if (lastViewComingDown != null) {
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    }
                    else if (firstViewComingUp != null) {
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    // With no translated child, top and bottom stay 0 and the bounds are empty.
                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }

    private void updateList(){
        // Every call replaces the adapter's whole list with a fresh load.
        ArrayList<Trace> list = AnalyticsTracker.getTraces(getContext());

        adapter.replaceTraces(list);
        // The message is shown for an empty list and hidden otherwise, so it matches each reload.
        if(list.size() == 0){
            rootView.findViewById(R.id.no_logs_message).setVisibility(View.VISIBLE);
        }
        else rootView.findViewById(R.id.no_logs_message).setVisibility(View.GONE);

    }

    // listeners

    @Override
    public void onStateChanged(Bundle state) {
        if(state != null) {
            // The list reloads only when the flag is present and true.
            if(state.containsKey("pl.zenteno.android.speedometer2.UPDATE_HISTORY")){
                if(state.getBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY")){
                    updateList();
                }
            }
            if(state.containsKey("pl.zenteno.android.speedometer2.STATE_NAVIGATION")) {
                state.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION");
            }
        }
    }
}
