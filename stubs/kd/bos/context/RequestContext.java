package kd.bos.context;

/** Stand-in for the platform's request context: one current context for each thread. */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    public static void copyAndSet(RequestContext requestContext) {
        CURRENT.set(requestContext);
    }
}
