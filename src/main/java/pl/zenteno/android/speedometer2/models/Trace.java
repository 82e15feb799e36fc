/*
 * Holds one recorded trace (id, duration in milliseconds, start date, average and max speed,
 * distance) with Gson field names and Parcelable support. The default constructor builds an empty
 * trace that addDistance and addTime add to. writeToParcel and the Parcel constructor must write
 * and read the fields in the same order.
 */
package pl.zenteno.android.speedometer2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDateTime;

public class Trace implements Parcelable
{
    @SerializedName("id")
    private long id;
    @SerializedName("time")
    private long timeMillis;
    @SerializedName("date")
    private LocalDateTime date;
    @SerializedName("avgSpeed")
    private Double avgSpeed;
    @SerializedName("maxSpeed")
    private Double maxSpeed;
    @SerializedName("distance")
    private Double distance;

    public Trace()
    {
        // -1 means the trace has no id.
        this.id = -1;
        this.timeMillis = 0;
        // The date defaults to the moment of construction.
        this.date = new LocalDateTime();
        this.avgSpeed = 0.0;
        this.maxSpeed = 0.0;
        this.distance = 0.0;
    }


    public Double getAvgSpeed()
    {
        return avgSpeed;
    }

    public LocalDateTime getDate()
    {
        return date;
    }

    public Double getDistance()
    {
        return distance;
    }

    public long getId()
    {
        return id;
    }

    public Double getMaxSpeed()
    {
        return maxSpeed;
    }

    public long getTimeMillis()
    {
        return timeMillis;
    }

    public void setAvgSpeed(Double avgSpeed)
    {
        this.avgSpeed = avgSpeed;
    }

    public void setDate(LocalDateTime date)
    {
        this.date = date;
    }

    public void setDistance(Double distance)
    {
        this.distance = distance;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setMaxSpeed(Double maxSpeed)
    {
        this.maxSpeed = maxSpeed;
    }

    public void setTimeMillis(long timeMillis)
    {
        this.timeMillis = timeMillis;
    }

    public void addDistance(double value)
    {
        this.distance += value;
    }

    public void addTime(long time) { this.timeMillis += time; }

    /**
     * The long division truncates before rounding, so 1999 ms gives 1 and 2500 ms gives 2.
     */
    public long getDurationSeconds()
    {
        return Math.round(timeMillis / 1000);
    }



    public static final Creator<Trace> CREATOR = new Creator<Trace>()
    {
        @Override
        public Trace createFromParcel(Parcel source)
        {
            return new Trace(source);
        }

        @Override
        public Trace[] newArray(int size)
        {
            return new Trace[size];
        }
    };

    public Trace(Parcel parcel)
    {
        this.id = parcel.readLong();
        this.timeMillis = parcel.readLong();
        // The date travels as epoch milliseconds. It is converted with toDateTime when written and
        // rebuilt with this constructor when read.
        this.date = new LocalDateTime(parcel.readLong());
        this.avgSpeed = parcel.readDouble();
        this.maxSpeed = parcel.readDouble();
        this.distance = parcel.readDouble();
    }

    @Override
    public int describeContents()
    {
        // No special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeLong(timeMillis);
        // Converting to an instant here matches the milliseconds constructor used when reading
        // back.
        dest.writeLong(date.toDateTime().getMillis());
        dest.writeDouble(avgSpeed);
        dest.writeDouble(maxSpeed);
        dest.writeDouble(distance);
    }

    /**
     * Leaves out the date; the fields follow the parcel order after id.
     */
    public String toString()
    {
        return id + " " + timeMillis + " " + avgSpeed + " " + maxSpeed + " " + distance;
    }
}
