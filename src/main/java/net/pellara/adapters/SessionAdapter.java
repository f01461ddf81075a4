/*
 * Feeds a RecyclerView with session history rows. Each row shows a day label, the time, an
 * optional note, a padded value with a unit and an icon chosen by session type, and a small chart
 * filled with the session's intervals. Rows fade in the first time each position is reached while
 * scrolling down. An empty list produces a toast when the adapter is built.
 */
package net.pellara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.pellara.demo.R;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.views.charts.CardiointervalogramList;

import app.ui.toast.ToastMaker;

public class SessionAdapter extends RecyclerView.Adapter {

    private Context appContext;

    private List<Session> sessions = null;
    private int lastAnimatedPosition = -1;

    /**
     * The toast is shown only once, at construction, when the given list is empty.
     */
    public SessionAdapter(Context context, List<Session> sessions) {
        this.sessions = sessions;
        this.appContext = context;
        if (this.sessions.isEmpty()) {
            ToastMaker.normal(context, context.getString(R.string.pusto), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns "dd.MM" for dates before yesterday's midnight, the yesterday string from yesterday's
     * midnight up to today's midnight, and the today string from today's midnight on, future times
     * included. For example, at 10:00 today, a session at 23:00 yesterday gives the yesterday
     * string, and one at noon two days ago gives the date.
     */
    private String formatDate(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
        String label = dateFormat.format(date);

        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);

        if (date.before(todayStart.getTime())) {
            Calendar yesterdayStart = Calendar.getInstance();
            yesterdayStart.set(Calendar.HOUR_OF_DAY, 0);
            yesterdayStart.set(Calendar.MINUTE, 0);
            yesterdayStart.set(Calendar.SECOND, 0);
            yesterdayStart.set(Calendar.MILLISECOND, 0);
            // Midnight today moved back one calendar day; Calendar handles month and year
            // boundaries.
            yesterdayStart.add(Calendar.DATE, -1);
            if (!date.before(yesterdayStart.getTime()))
                label = appContext.getString(R.string.yesterday);
        } else
            label = appContext.getString(R.string.today);
        return label;
    }

    /**
     * Each position fades in at most once, because lastAnimatedPosition only grows, so scrolling
     * back up shows rows without the 500 ms fade.
     */
    private void animateItem(View viewToAnimate, int position) {
        if (position > lastAnimatedPosition) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    private String formatTime(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return timeFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }

    /**
     * From here on, formatDate looks up its strings through the parent's application context
     * instead of the constructor's context.
     */
    public HistoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_listview_item, parent, false);
        appContext = parent.getContext().getApplicationContext();
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HistoryViewHolder)holder, position);
    }

    public void bindHolder(HistoryViewHolder holder, int position) {
        holder.date.setText(formatDate(sessions.get(position).timeCreated));
        holder.time.setText(formatTime(sessions.get(position).timeCreated));
        holder.title.setVisibility(View.GONE);
        holder.note.setText(sessions.get(position).note);
        // A null note hides the note view but keeps its space in the layout, so rows keep the same
        // height.
        if (sessions.get(position).note != null)
            holder.note.setVisibility(View.VISIBLE);
        else holder.note.setVisibility(View.INVISIBLE);

        // The value is left-padded with spaces to line up in the column. One digit gets four
        // spaces, two digits get two and longer values get none; for example, pulse 7 becomes four
        // spaces then 7, and 72 becomes two spaces then 72.
        if (sessions.get(position).type == SessionType.GENERAL.getCode()) {
            String val = sessions.get(position).pulse + "";
            if (val.length() == 1)
                val = "    " + val;
            if (val.length() == 2)
                val = "  " + val;
            holder.value.setText(val);
            holder.symbol.setText(R.string.ud_min);
            holder.icon.setImageResource(R.drawable.ic_heart2);
        } else if (sessions.get(position).type == SessionType.CONTINUOUS.getCode()){
            // Duration is shown in whole minutes by integer division, so 150 gives 2 and 59 gives
            // 0.
            String val = (sessions.get(position).duration / 60) + "";
            if (val.length() == 1)
                val = "    " + val;
            if (val.length() == 2)
                val = "  " + val;
            holder.value.setText(val);
            holder.symbol.setText(R.string.min);
            holder.icon.setImageResource(R.drawable.ic_cardiogram);
        }

        // The chart is rebuilt on each bind: createData runs first, then every stored interval is
        // added in order.
        holder.chart.createData();

        for (int val : sessions.get(position).getListIntervals())
            holder.chart.addValue(val);

        animateItem(holder.itemView, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public Session getSession(int i) {
        return sessions.get(i);
    }

    /**
     * Views are looked up in field initialisers, which run after super(itemLayoutView) has set
     * itemView, so itemView is already assigned when findViewById is called.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView time = (TextView) itemView.findViewById(R.id.time);
        TextView date = (TextView) itemView.findViewById(R.id.when);
        TextView note = (TextView) itemView.findViewById(R.id.note);
        TextView symbol = (TextView) itemView.findViewById(R.id.symbol);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        TextView value = (TextView) itemView.findViewById(R.id.value);
        CardiointervalogramList chart = (CardiointervalogramList) itemView.findViewById(R.id.chart);

        public HistoryViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }
}
