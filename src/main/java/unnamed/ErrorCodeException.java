/*
 * Runtime exception that carries an integer error code, which is 0 when none is given.
 */
package unnamed;

public class ErrorCodeException extends RuntimeException {

    public int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorCodeException() {
        errorCode = 0;
    }

    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }
}
