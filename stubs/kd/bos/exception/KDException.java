package kd.bos.exception;

/** Stand-in for the platform's business exception. */
public class KDException extends RuntimeException {
}
