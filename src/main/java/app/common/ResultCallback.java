package app.common;

/**
 * Result of one request: the response body on success, an error text on failure.
 */
public interface ResultCallback<T> {
    void onReqSuccess(T result);

    void onReqFailed(T error);
}
