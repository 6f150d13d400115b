/*
 * A checked exception that carries only a detail message.
 */
package com.zalneno.smw.serveragent;

public class RequestInvalidException extends Exception {

    public RequestInvalidException(String detailMessage) {
        super(detailMessage);
    }

}
