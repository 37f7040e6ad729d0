/*
 * Stand-in for the video service's client SDK (not to be had here): one answer of the client.
 */
package com.velreren.tv.client;

public class Result<T> {
    /** 0 is success. */
    public int code;
    public T data;

    public Result(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
