package com.quamevex.zhadui.data.bean;

/** A finished voice recording: its length in seconds and its file. */
public class Recorder {
    /**
     * Seconds, possibly fractional, e.g. 2.5.
     */
    public float time;
    public String filePath;

    public Recorder(float time, String filePath) {
        this.time = time;
        this.filePath = filePath;
    }
}
