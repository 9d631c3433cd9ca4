/*
 * Keeps a bounded history of touch samples with the newest first, and each time a sample is added
 * it sends a weighted average to the listener. Position and time weights shrink by weightDecay per
 * older sample, and size and pressure weights shrink by sampleDecay. flush empties the history and
 * sends one average per removed sample.
 */
package biz.renvania.drawingx;

import java.util.LinkedList;

import drawing.pen.TouchPoint;

public class SmoothFilter{
	public static boolean breakOnMarker=true;

	public static interface SmoothListener{
        public void onSmoothed(TouchPoint point);
	}

	TouchPoint smoothed=new TouchPoint();
	LinkedList<TouchPoint> history=new LinkedList<TouchPoint>();
	int capacity;
	SmoothListener listener;
	private float weightDecay;
	private float sampleDecay;

	public SmoothFilter(int capacity, float weightDecay, float sampleDecay, SmoothListener listener){
		this.capacity=capacity;
		this.listener=listener;
		// A decay outside 0..1 falls back to 1, which gives every sample equal weight.
		this.weightDecay=(weightDecay>=0)&&(weightDecay<=1)?weightDecay:1;
		this.sampleDecay=(sampleDecay>=0)&&(sampleDecay<=1)?sampleDecay:1;
	}

	public void addSample(TouchPoint point){
		TouchPoint copy=new TouchPoint(point);
		push(copy);
	}

	protected void push(TouchPoint p){
		if(history.size()==capacity){
			history.removeLast();
		}
		// The newest sample goes at the head, so history.get(0) is the latest sample and supplies
		// the output flags.
		history.add(0, p);
        smoothed=smooth(smoothed);
		// The listener always receives the same point object, which the next call overwrites.
		listener.onSmoothed(smoothed);
	}

	public TouchPoint smooth(TouchPoint p){
		if(p==null){
            p=new TouchPoint();
		}
		float x=0, y=0, p2=0, s=0;
		long t=0;
		float wSum=0, sSum=0;
		float w=1, s2=1;
		for(TouchPoint sample : history){
			x+=sample.x*w;
			y+=sample.y*w;
			t+=Math.round(sample.timeMillis*(double)w);
			s+=sample.size*s2;
			p2+=sample.pressure*s2;
			wSum+=w;
			w=w*weightDecay;
			sSum+=s2;
			s2=s2*sampleDecay;
			if(breakOnMarker){
                // flag 2 ends the averaging window
                if(sample.flags==2){
					break;
				}
			}
		}
		// With weightDecay 0.5 and three samples, the weights are 1, 0.5 and 0.25, and they sum to
		// 1.75.
		p.x=x/wSum;
		p.y=y/wSum;
		p.size=s/sSum;
		p.pressure=p2/sSum;
		p.timeMillis=(long)(t/(double)wSum);
		p.flags=history.get(0).flags;
		return p;
	}

	public void flush(){
		while(history.size()>0){
			smoothed=smooth(smoothed);
			history.removeLast();
			listener.onSmoothed(smoothed);
		}
		history.clear();
	}
}
