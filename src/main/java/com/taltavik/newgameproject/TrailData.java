package com.taltavik.newgameproject;

/**
 * Template of a particle trail, one entry of the trail JSON that Trail.loadTrailJsonTable reads into
 * Trail.trailJsonDataTable. Each pair is the range from which createSingleTrail draws a random
 * value; state is the trail sprite (Trail.getState of the entry's file).
 */
public class TrailData {
    /**
     * A sprite state id, not a file name.
     */
    public int state;
    public boolean additive;
    /**
     * A pair with Min equal to Max yields that one value on every draw.
     */
    public float intervalMin, intervalMax;
    public float gravityMin, gravityMax;
    public float maxVelocityMin, maxVelocityMax;
    public int noOfTrailsMin, noOfTrailsMax;
    public float horizontalSpeedMin, horizontalSpeedMax;
    public float upwardVelocityMin, upwardVelocityMax;
    public float scaleMin, scaleMax;
    public int noOfParticlesMin, noOfParticlesMax;
    public int animationTimeMin, animationTimeMax;
}
