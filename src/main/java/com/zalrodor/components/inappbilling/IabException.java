package com.zalrodor.components.inappbilling;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has
 * an associated IabResult (an error). To get the error that caused this exception, use
 * {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Never reassigned after construction; every constructor ends in the two-argument one that
     * sets it.
     */
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        // The exception message is the result's message, which already includes the response
        // description.
        super(r.getMessage(), cause);
        result = r;
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return result; }
}
