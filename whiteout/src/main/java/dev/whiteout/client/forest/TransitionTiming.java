/*
 * Decides the overlay opacity each frame. begin starts a hold at full opacity, opacity both
 * records the destination's readiness and returns alpha, and the state resets itself when the fade
 * ends or the clock runs backwards.
 */
package dev.whiteout.client.forest;

public final class TransitionTiming {
    public static final long MIN_HOLD_MS = 0L;
    public static final long STABLE_MS = 16L;
    public static final long MAX_HOLD_MS = 1200L;
    public static final long FADE_MS = 60L;
    private long start,readySince=-1,fadeStart=-1;
    private int readyFrames; private boolean active;

    public void begin(long now){start=now;fadeStart=-1;readySince=-1;readyFrames=0;active=true;}
    public void reset(){active=false;fadeStart=readySince=-1;readyFrames=0;}
    public boolean active(){return active;}

    // Full opacity until the destination has been ready for a short while or the hold limit passes, then a linear fade.
    public float opacity(long now, boolean ready) {
        if(!active)return 0f;
        if(now<start){reset();return 0f;}
        if(fadeStart<0){
            // Readiness must be unbroken: one not-ready frame restarts the count and the start
            // time.
            if(ready){if(readySince<0)readySince=now;readyFrames++;}else{readySince=-1;readyFrames=0;}
            // With start 0 and ready frames at 100 and 116, the fade starts at 116, alpha is 0.5
            // at 146, and it reaches 0 at 176. Without readiness the fade starts at 1200 and ends
            // at 1260.
            if(now-start>=MAX_HOLD_MS)fadeStart=start+MAX_HOLD_MS;
            else if(readyFrames>=2&&now-readySince>=STABLE_MS)fadeStart=now;
        }
        if(fadeStart<0)return 1f;
        float alpha=1f-(now-fadeStart)/(float)FADE_MS;
        if(alpha<=0){reset();return 0f;}
        return Math.min(1f,alpha);
    }
}
