/*
 * Persists one measurement session as an ActiveAndroid row. Scalar columns are public fields,
 * while the analysis results are stored as Gson JSON text and the two interval lists as strings
 * built by ListConverter. Each of these is reached only through a setter and getter pair that
 * converts on every call. Static queries load sessions by time window, all rows, or id, and
 * getLabels finds the Label rows that point back at this session.
 */
package net.pellara.models.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.util.List;

import net.pellara.export.ListConverter;
import net.pellara.models.SessionType;
import net.pellara.models.analysis.HistogramStats;
import net.pellara.models.analysis.SpectralAnalysis;
import net.pellara.models.analysis.TimeDomainStatistics;

@Table(name = "sessions")
public class Session extends Model {

    @Column(name = "time_created")
    public long timeCreated;

    @Column(name = "duration")
    public int duration;

    @Column(name = "list_rr")
    private String listIntervals;

    @Column(name = "list_rr_time")
    private String listIntervalsTime;

    @Column(name = "statistical")
    private String statistical;

    @Column(name = "spectral")
    private String spectral;

    @Column(name = "geometric")
    private String geometric;

    @Column(name = "source")
    public int source;

    @Column(name = "pulse")
    public int pulse;

    @Column(name = "note")
    public String note;

    @Column(name = "type")
    public int type; //use SessionType

    @Column(name = "accuracy")
    public int accuracy;

    public static List<Session> get(long start, long end) {
        // Both bounds are inclusive and only GENERAL sessions are returned, oldest first. The
        // arguments go end then start to match the placeholder order: start=100, end=200 matches
        // time_created 100 through 200.
        return new Select()
                .from(Session.class)
                .where("time_created <= ? AND time_created >= ? AND type=?",
                        end, start, SessionType.GENERAL.getCode())
                .orderBy("time_created ASC")
                .execute();
    }

    public static List<Session> getAll() {
        // Returns sessions of every type, highest id first.
        return new Select()
                .from(Session.class)
                .orderBy("id DESC")
                .execute();
    }

    public static Session get(long id) {
        // Looks up a single row by primary key through executeSingle.
        return (Session) new Select().from(Session.class).where("id = ?", id).executeSingle();
    }


    public void setStatistical(TimeDomainStatistics stats) {
        // Each setter serializes with a new Gson into the private JSON column, and the matching
        // getter parses it back into a new object; an unset column reads back as null, since Gson
        // returns null for null input.
        statistical = new Gson().toJson(stats);
    }

    public TimeDomainStatistics getStatistical() {
        return new Gson().fromJson(statistical, TimeDomainStatistics.class);
    }

    public void setGeometric(HistogramStats stats) {
        geometric = new Gson().toJson(stats);
    }

    public HistogramStats getGeometric() {
        return new Gson().fromJson(geometric, HistogramStats.class);
    }


    public void setSpectral(SpectralAnalysis analysis) {
        spectral = new Gson().toJson(analysis);
    }

    public SpectralAnalysis getSpectral() {
        return new Gson().fromJson(spectral, SpectralAnalysis.class);
    }


    public void setListIntervals(List<Integer> list) {
        // The list is stored as one string, so edits to a list returned by the getter reach the
        // column only when it is passed back to the setter.
        listIntervals = ListConverter.joinToString(list);
    }

    public List<Integer> getListIntervals() {
        return ListConverter.parseIntegerList(listIntervals);
    }

    public void setListIntervalsTime(List<Long> list) {
        listIntervalsTime = ListConverter.joinToString(list);
    }

    public List<Long> getListIntervalsTime() {
        return ListConverter.parseLongList(listIntervalsTime);
    }

    public List<Label> getLabels() {
        // getMany selects Label rows whose measurement column refers to this session's id.
        return getMany(Label.class, "measurement");
    }
}
