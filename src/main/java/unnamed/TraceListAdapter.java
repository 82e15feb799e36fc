/*
 * Feeds a RecyclerView with saved traces in reverse of the list's order, with advertisement rows
 * inserted among them. Two lists are kept: traces, the list object the constructor received, and
 * items, the displayed rows that buildItems derives from it. Each rebuild reverses traces in
 * place, so code that rebuilds must first put traces back in the order buildItems expects.
 * Positions from the RecyclerView index items, not traces, so clicks and deletes read the trace
 * from items. Layout ids serve as view types, which ties getItemViewType to onCreateViewHolder and
 * onBindViewHolder.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.speedometer2.activities.TrackActivity;
import pl.zenteno.android.speedometer2.models.Trace;
import pl.zenteno.android.speedometer2.views.CustomTextView;

public class TraceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type tags stored in each TraceListItem; getItemViewType turns them into layout ids.
     */
    private static final int TYPE_ADVERTISEMENT = 1;
    private static final int TYPE_TRACE = 0;
    public Activity activity;
    public Context context;
    /**
     * Rows actually displayed: traces in reversed order with advertisement rows mixed in.
     */
    public ArrayList<TraceListItem> items;
    public EmptyListListener listener;
    /**
     * After every rebuild this holds the traces in the same order as the trace rows, because
     * buildItems reverses it in place.
     */
    public ArrayList<Trace> traces;
    /**
     * Index into the speed_units array, also passed to SpeedCalculator.convertSpeed; reread from
     * settings only in the constructor and in replaceTraces.
     */
    public int unitIndex;

    public class TraceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public CustomTextView dateText;
        public CustomTextView distanceText;
        public View divider;
        public ImageView expandIcon;
        public CustomTextView maxSpeedText;
        public CustomTextView traceJourneyTime;
        public TraceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.trace_item_container);
            divider = view.findViewById(R.id.divider);
            expandIcon = view.findViewById(R.id.trace_item_expand_icon);
            traceJourneyTime 	= view.findViewById(R.id.text_value_average);
            maxSpeedText 		= view.findViewById(R.id.text_value_max);
            distanceText 		= view.findViewById(R.id.text_value_distance);
            dateText 			= view.findViewById(R.id.text_value_date);
        }

        private void onItemClicked(Trace trace, View view) {
            // A visible delete icon means the row is expanded, so a tap only collapses it; only a
            // collapsed row opens TrackActivity with the trace id.
            int isVisible = expandIcon.getVisibility();
            if(isVisible == View.GONE) {
                Intent intent = new Intent(context, TrackActivity.class);
                intent.putExtra("pl.zenteno.android.speedometer2.TRACE_ID", trace.getId());
                activity.startActivity(intent);
            } else {
                expandIcon.setVisibility(View.GONE);
            }
        }

        private boolean onItemLongClicked(View view) {
            // While updates are on and this row shows the last trace (the newest, the one being
            // recorded), the long press is not consumed and the icon stays as it is.
            if (isUpdatesOn() && items.get(getAdapterPosition()).getTrace() == traces.get(traces.size() - 1)) {
                return false;
            }
            // Otherwise the long press toggles the delete icon and returns true to consume the
            // event, so no click follows.
            if (expandIcon.getVisibility() == View.GONE) {
                expandIcon.setVisibility(View.VISIBLE);
            } else {
                expandIcon.setVisibility(View.GONE);
            }
            return true;
        }

        private void onExpandClicked(View view) {
            // The adapter position is used as an items position, which is the index onDeleteConfirmed reads.
            showDeleteDialog(getAdapterPosition());
        }

        public void bindTrace(Trace trace, int position) {
            double averageSpeed;
            String unit = context.getResources().getStringArray(R.array.speed_units)[unitIndex];
            // A zero duration would divide by zero, so the average is set to 0. Otherwise distance
            // over seconds is capped at the max speed: 1000 over 50 gives 20, and with a max speed
            // of 15 the row shows 15.
            if (trace.getDurationSeconds() != 0) {
                averageSpeed = trace.getDistance() / trace.getDurationSeconds();
                if (averageSpeed > trace.getMaxSpeed()) {
                    averageSpeed = trace.getMaxSpeed();
                }
            } else {
                averageSpeed = 0.0d;
            }
            // Holders are recycled and may still show the icon from another row, so each bind
            // collapses it again.
            expandIcon.setVisibility(View.GONE);
            traceJourneyTime.setText(context.getString(R.string.value_speed_unit,
                    Math.round(SpeedCalculator.convertSpeed(averageSpeed, unitIndex)), unit));
            maxSpeedText.setText(context.getString(R.string.value_speed_unit,
                    Math.round(SpeedCalculator.convertSpeed(trace.getMaxSpeed(), unitIndex)), unit));
            // Distance is divided by 1000 and rounded to one decimal place, e.g. 12345 gives
            // 12.345 before rounding.
            distanceText.setText(String.valueOf(SpeedCalculator.round(trace.getDistance() / 1000.0d, 1)));
            dateText.setText(trace.getDate().toString("dd.MM.yy") + "\n" + SpeedCalculator.formatDuration(context, trace.getDurationSeconds()));
            // Listeners are set again on every bind so that they capture this row's trace rather
            // than one from an earlier binding.
            container.setOnClickListener((v) -> onItemClicked(trace, v));
            container.setOnLongClickListener((v) -> onItemLongClicked(v));
            expandIcon.setOnClickListener((v) -> onExpandClicked(v));
            dateText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdManagerAdView adView;
        public LinearLayout adContainer;

        public AdViewHolder(View view) {
            super(view);
            this.adView = view.findViewById(R.id.ad_view);
            this.adContainer = view.findViewById(R.id.adContainer);
        }

        public void bindAd() {
            // The container stays hidden until the listener below reports a loaded ad, so a
            // request that fails shows no empty space.
            this.adContainer.setVisibility(View.GONE);
            Pair targeting = RodoAppConnector.getInstance(context).getAdTargeting();

            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            AdManagerAdRequest request = builder
                    .addCustomTargeting((String) targeting.first, (String) targeting.second)
                    .addCustomTargeting("struktura", MobileServices.INSTANCE.isHmsAvailable() ? "hms" : "gms").build();
            adView.loadAd(request);

            this.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public interface EmptyListListener {
        void onListEmpty();
    }

    public TraceListAdapter(Activity activity, ArrayList<Trace> arrayList, EmptyListListener emptyListListener) {
        this.traces = arrayList;
        // buildItems reverses arrayList in place, so the caller's list is reordered as well and
        // traces holds it in that reversed order.
        this.items = buildItems(arrayList);
        this.listener = emptyListListener;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.unitIndex = SettingsStorage.getUnit(this.context);
    }

    // Reverses the given list in place and inserts advertisement items between the traces.
    public static ArrayList<TraceListItem> buildItems(List<Trace> list) {
        ArrayList<TraceListItem> arrayList = new ArrayList<>();
        Collections.reverse(list);
        // An empty list yields no rows at all, not even an ad, which is what lets
        // onDeleteConfirmed detect that the last trace is gone.
        if (!list.isEmpty()) {
            for (Trace trace : list) {
                arrayList.add(new TraceListItem(TYPE_TRACE, trace));
            }
            if (arrayList.size() > 1) {
                // size counts the extra ads after the one at index 1, one for each 14 traces
                // beyond the first. Before the i-th extra ad the list holds n + i rows and 15i + 1
                // ≤ n + i, so add never goes out of range. For n = 15, size is 1: the ad at 1
                // gives T, ad, 14 T, and the extra ad at 16 lands at the end. For n = 2 the result
                // is T, ad, T.
                int size = (arrayList.size() - 1) / 14;
                arrayList.add(1, new TraceListItem(TYPE_ADVERTISEMENT));
                for (int i = 1; i <= size; i++) {
                    arrayList.add((i * 15) + 1, new TraceListItem(TYPE_ADVERTISEMENT));
                }
            } else {
                arrayList.add(1, new TraceListItem(TYPE_ADVERTISEMENT));
            }
        }
        return arrayList;
    }


    public final boolean isUpdatesOn() {
        // Read on each call, so a long press sees the current setting; false when the key was
        // never written.
        return this.context.getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE).getBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", false);
    }

    private void onDeleteConfirmed(int position, DialogInterface dialogInterface, int which) {
        // position is an items position that can count ad rows, so the trace is taken from items and not
        // from traces.
        Trace trace = this.items.get(position).getTrace();
        AnalyticsTracker.deleteTrace(this.context, trace.getId());
        // The Trace taken from items is the same object held in traces, so remove finds it there.
        this.traces.remove(trace);
        // buildItems reverses the list again, so restore the original order first
        Collections.reverse(this.traces);
        this.items = buildItems(this.traces);
        if (this.items.isEmpty()) {
            this.listener.onListEmpty();
        }
        // A full refresh is needed because removing one trace can shift the position of every
        // later ad.
        notifyDataSetChanged();
    }

    private void onDeleteCancelled(int position, DialogInterface dialogInterface, int which) {
        // Rebinding the row hides its delete icon again, since bindTrace collapses it.
        notifyItemChanged(position);
        dialogInterface.cancel();
    }

    public final void showDeleteDialog(int position) {
        // The position is captured when the dialog opens but is only used when a button is
        // pressed, against the items list as it is at that time.
        new AlertDialog.Builder(this.activity, R.style.AlertDialogStyle).setMessage(R.string.check_confirmation)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onDeleteConfirmed(position, dialogInterface, which))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onDeleteCancelled(position, dialogInterface, which)).create().show();
    }

    public void replaceTraces(List<Trace> list) {
        // The traces object is refilled rather than replaced, so it stays the same list the
        // constructor received; buildItems then reverses it in place.
        this.traces.clear();
        this.traces.addAll(list);
        this.unitIndex = SettingsStorage.getUnit(this.context);
        this.items = buildItems(this.traces);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types so onCreateViewHolder can inflate directly from the
        // type; any other stored type throws.
        int type = this.items.get(position).getType();
        if (type == TYPE_TRACE) {
            return R.layout.adapter_trace;
        }
        if (type == TYPE_ADVERTISEMENT) {
            return R.layout.adapter_advertisement;
        }
        throw new IllegalArgumentException("unknown view type " + position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == R.layout.adapter_trace) {
            ((TraceViewHolder) holder).bindTrace(this.items.get(position).getTrace(), position);
        } else if (itemViewType == R.layout.adapter_advertisement) {
            ((AdViewHolder) holder).bindAd();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == R.layout.adapter_trace) {
            return new TraceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_trace, viewGroup, false));
        } else if (viewType == R.layout.adapter_advertisement) {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_advertisement, viewGroup, false));
        } else {
            throw new IllegalArgumentException("unknown view type " + viewType);
        }
    }

}
