package com.meizu.media.music.data.bean;

/**
 * The envelope of every server answer: a code (200 = success), a message, the value and the date
 * code that the next request of the same data sends back.
 */
public class ResultModel<T> {
    private int code;
    private String message;
    private T value;
    private String lastDateCode;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getLastDateCode() {
        return lastDateCode;
    }

    public void setLastDateCode(String lastDateCode) {
        this.lastDateCode = lastDateCode;
    }
}
