/*
 * Exception for failed server requests that can carry a status code, which getMessage prefixes
 * when positive: code 404 with message "x" gives "[statusCode=404] x".
 */
package com.cyvenor;

/**
 * Internal class not to use by inheritance or composition
 */
final class ServerException extends Exception {

    /**
     * -1 marks an exception created without a status code; getMessage adds no prefix for it or for
     * 0.
     */
    private int statusCode = -1;

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    public ServerException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    protected int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        if (statusCode > 0) {
            return "[statusCode=" + statusCode + "] " + super.getMessage();
        }
        return super.getMessage();
    }
}
