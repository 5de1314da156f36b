package com.brabevel.screentoweblibrary.data;

/**
 * Posted by RecordStreamService once it is in the foreground: the capture may start.
 */
public class StartTrackBean {
    /**
     * The argument is not kept: only the posting of the event counts.
     */
    public StartTrackBean(boolean start) {
    }
}
