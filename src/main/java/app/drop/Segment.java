package app.drop;

/**
 * An amount that {@link DropController} adds to its height counter once its
 * elapsed time passes {@link #position}.
 */
public final class Segment {

    /** Elapsed time at which this segment is applied. */
    public float position;

    /** Amount added when the segment is applied. */
    public int length;
}
