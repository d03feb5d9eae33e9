/*
 * Stand-in for the outside xdataset5 library, which can't be had here (see README).
 */
package xdataset5.exception;

/**
 * 전문을 읽거나 쓰지 못했을 때 던지는 예외.
 */
public class XDataException extends Exception {

    public XDataException(String message, Throwable cause)
    {
        super(message, cause) ;
    }
}
