/*
 * Carries one string constant through EventBus: ACTION messages ask ForegroundService to start or
 * stop capture, and STATUS messages report server and image results back.
 */
package com.brabevel.screentoweblibrary.data;

/**
 * EventBus message between the screens and ForegroundService; the screens switch on getMessage().
 */
public class BusMessages {
    /**
     * ForegroundService acts only on START and STOP; it posts the three STATUS values as sticky
     * events.
     */
    public static final String MESSAGE_ACTION_STREAMING_TRY_START = "MESSAGE_ACTION_STREAMING_TRY_START";
    public static final String MESSAGE_ACTION_STREAMING_START = "MESSAGE_ACTION_STREAMING_START";
    public static final String MESSAGE_ACTION_STREAMING_STOP = "MESSAGE_ACTION_STREAMING_STOP";
    public static final String MESSAGE_STATUS_HTTP_OK = "MESSAGE_STATUS_HTTP_OK";
    public static final String MESSAGE_STATUS_HTTP_ERROR_PORT_IN_USE = "MESSAGE_STATUS_HTTP_ERROR_PORT_IN_USE";
    public static final String MESSAGE_STATUS_IMAGE_GENERATOR_ERROR = "MESSAGE_STATUS_IMAGE_GENERATOR_ERROR";

    private final String mMessage;

    public BusMessages(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
