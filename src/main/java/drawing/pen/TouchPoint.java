/*
 * Mutable record of one touch sample: position, pressure, size, time and flags; set lets an
 * instance be reused without allocating.
 */
package drawing.pen;

import android.os.SystemClock;

public class TouchPoint {
    public float x, y;


    public float pressure;
    public float size;


    public long  timeMillis   ;
    public int   flags        ;


    public void set(float p_x,float p_y,float p_pressure,float p_size,long p_timeMillis,int p_flags  ){
        this.x      =  p_x      ;
        this.y      =  p_y      ;
        this.pressure       = p_pressure             ;
        this.size       = p_size             ;
        this.timeMillis      = p_timeMillis            ;
        this.flags      = p_flags            ;
    }

    public TouchPoint(float p_x,float p_y,float p_pressure,float p_size,long p_timeMillis,int p_flags  )
    {
        set( p_x  ,p_y ,p_pressure,p_size,p_timeMillis,p_flags );
    }
    public TouchPoint( TouchPoint tp)
    {
        this (tp.x ,tp.y,tp.pressure, tp.size , tp.timeMillis , tp.flags );
    }

    public TouchPoint()
    {
        // A blank point at the origin with flags 1. The time comes from
        // SystemClock.currentThreadTimeMillis, the calling thread's running time, not wall-clock
        // time.
        this (0   ,0,0, 0 , SystemClock.currentThreadTimeMillis() , 1);
    }
}
