package com.zalrodor.components.inappbilling;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the description of the response code. Otherwise
        // that description is appended in parentheses after the given text.
        if (message == null || message.trim().length() == 0) {
            message = IabHelper.getResponseDesc(response);
        } else {
            message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
        this.message = message;
    }
    public String getMessage() { return message; }
    public int getResponse() { return response; }
    /**
     * Only response code 0 is success. Every other code, negative ones included, counts as a
     * failure.
     */
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
